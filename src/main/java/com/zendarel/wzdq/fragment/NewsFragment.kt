/*
 * Shows one news category as a paged list in a tab, fetching pages through NewsPresenter and
 * handing them to NewsAdapter. onViewCreated wires the list and asks for the first page. A scroll
 * listener asks for the next page when the list settles near its end, and pull-to-refresh asks
 * with a negative index instead. getNewsStart sets mIsLoading and getNewsSuccess or getNewsFail
 * clears it, and both scroll and refresh check that flag. The reply's endKey and newkey are stored
 * and sent with the next request, and onRefreshCallback hears when loading starts and stops.
 */
package com.zendarel.wzdq.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zendarel.wzdq.R
import com.zendarel.wzdq.activity.NewsWebActivity
import com.zendarel.wzdq.adapter.NewsAdapter
import com.zendarel.wzdq.adapter.base.CommonRecyclerAdapter
import com.zendarel.wzdq.db.bean.NewsRetBean
import com.zendarel.wzdq.presenter.NewsContract
import com.zendarel.wzdq.presenter.NewsPresenter
import com.zendarel.wzdq.util.autoAddScheme
import com.zendarel.wzdq.util.dealEmptyView
import com.zendarel.wzdq.util.removeEmptyView
import com.zendarel.wzdq.widget.NestedRefreshLayout
import java.util.ArrayList

class NewsFragment : BaseTabFragment(), SwipeRefreshLayout.OnRefreshListener,NewsContract.View {

    /**
     * Inflated once and kept across view recreation, so the same list and its adapter data
     * survive.
     */
    private var mView: View? = null
    var categoryName: String? = null
    var onRefreshCallback:OnRefreshCallback? = null

    /**
     * APP新闻实体类（一级实体类）
     */
    private var mNewsRetBean:NewsRetBean? = null
    /**
     * APP新闻适配器
     */
    private var mNewsAdapter: NewsAdapter? = null
    /**
     * Presenter
     */
    private var presenter: NewsPresenter? = null
    /**
     * 是否正在加载
     */
    private var mIsLoading: Boolean = false
    /**
     * APP新闻实体List（二级实体类）
     */
    private var mNewsListBeanList: MutableList<NewsRetBean.NewsListBean> = ArrayList()
    /**
     * 下拉刷新的页码
     */
    private var mPullIndex: Int = -1
    /**
     * 本次请求的方向：小于0为下拉刷新，大于0为加载更多
     */
    private var mRequestIndex: Int = 1
    /**
     * 加载更多的页码
     */
    private var mLoadMoreIndex: Int = 1
    /**
     * 每页数量
     */
    private var mPageSize: Int = 20
    /**
     * 当前分页开始位置
     */
    private var mStartKey: String = ""

    /**
     * Holds the last non-empty newkey from a reply; it is sent with every later request.
     */
    private var mNewKey: String = ""
    companion object {
            /**
             * categoryName must be set before any request, since getNewsData reads it with !!.
             */
            fun newInstance(categoryName:String, onRefreshCallback: OnRefreshCallback):NewsFragment{
                var newsFragment = NewsFragment()
                newsFragment.categoryName = categoryName
                newsFragment.onRefreshCallback = onRefreshCallback
                return newsFragment
            }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The kept view may still hang under its old container, and a View can have only one
        // parent, so it is detached before it is returned.
        if (mView == null){
            mView = inflater!!.inflate(R.layout.fragment_tab_list, null)
        }
        (mView!!.parent as? ViewGroup)?.removeView(mView)
        return mView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        presenter = NewsPresenter(this)
        view!!.findViewById<NestedRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.mainColor)
        view.findViewById<NestedRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        view.findViewById<RecyclerView>(R.id.commonList).layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<RecyclerView>(R.id.commonList).isNestedScrollingEnabled = false
        // A recreated view reuses the old adapter's data, so items already loaded stay visible; on
        // the first creation the list is still empty.
        mNewsAdapter = NewsAdapter(requireContext(), mNewsAdapter?.datas ?: mNewsListBeanList)
        view.findViewById<RecyclerView>(R.id.commonList).adapter = mNewsAdapter
        mNewsAdapter?.setOnItemClickListener(object : CommonRecyclerAdapter.OnItemClickListener<NewsRetBean.NewsListBean> {
            override fun onItemClick(position: Int, data: NewsRetBean.NewsListBean) {
                val bundle = Bundle()
                // NewsWebActivity reads the article address from the "url" extra.
                bundle.putString("url",data.originalUrl.autoAddScheme())
                val intent = Intent(requireActivity(), NewsWebActivity::class.java)
                intent.putExtras(bundle)
                requireActivity().startActivity(intent)
            }

            override fun onItemLongClick(position: Int, data: NewsRetBean.NewsListBean) {
            }

        })
        //分页滚动
        // The kept list still has its last view's listener
        view.findViewById<RecyclerView>(R.id.commonList).clearOnScrollListeners()
        view.findViewById<RecyclerView>(R.id.commonList)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                            //获取最后一个完全可见view的位置
                            val lastItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                            // This only runs when scrolling stops. With 40 items, a request fires
                            // once the last fully visible position is 35 or more.
                            if (lastItemPosition >= mNewsAdapter!!.itemCount - 5) {
                                if (!mIsLoading) {
                                    // mLoadMoreIndex is positive, so the reply is appended rather
                                    // than put on top.
                                    getNewsData(mLoadMoreIndex, mStartKey, mNewKey)
                                }
                            }
                        }
                    }
                }
            })
        //直接刷新(刷新第一次)
        view.findViewById<NestedRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        //获取APP新闻数据
        // A recreated view goes on after the kept list's last page
        getNewsData(mLoadMoreIndex,mStartKey,mNewKey)
        view.findViewById<NestedRefreshLayout>(R.id.swipeRefreshLayout)?.let { it.dealEmptyView() }
    }

    override fun showFullScreen(fullScreen: Boolean) {
        // Nested scrolling moves between the two views: with fullScreen true the refresh layout
        // stops taking it and the list starts.
        view?.findViewById<NestedRefreshLayout>(R.id.swipeRefreshLayout)?.setNeedNestedScroll(!fullScreen)
        view?.findViewById<RecyclerView>(R.id.commonList)?.setNestedScrollingEnabled(fullScreen)
    }

    override fun windowPause() {
    }

    override fun getNewsStart() {
        mIsLoading = true
        onRefreshCallback?.onRefresh()
    }

    override fun getNewsSuccess(newsRetBean: NewsRetBean) {
        mNewsRetBean = newsRetBean
        // This field now holds only the page just received, not the whole list.
        mNewsListBeanList = newsRetBean.newsList
        when {
            // The branch follows mRequestIndex from the latest getNewsData call. A value of zero
            // matches neither branch, so only the keys get updated.
            mRequestIndex < 0 -> {
                //下拉刷新
                if (mNewsAdapter != null && mNewsAdapter!!.datas.isNotEmpty()) {
                    // The toast shows only when items were already on screen. For example, 12 new
                    // items turn {number} into 12.
                    mNewsAdapter?.showTopToastHeader(resources.getString(R.string.findSomeNewData).replace("{number}", "" + mNewsListBeanList.size))
                }
                mNewsAdapter?.addNewDatas(mNewsListBeanList)
                view?.findViewById<RecyclerView>(R.id.commonList)?.scrollToPosition(0)

                // Each successful refresh moves the index down (-1, -2, -3, ...), so the next pull
                // sends a lower value.
                mPullIndex--
            }
            mRequestIndex > 0 -> {
                //普通加载分页数据
                mNewsAdapter?.addMoreDatas(mNewsListBeanList)
                // The page number only advances on success.
                mLoadMoreIndex++//下一页
            }
        }
        val endKey = newsRetBean.endKey
        // A null or empty key keeps the old one, so paging goes on from the last point the server
        // returned.
        if (!endKey.isNullOrEmpty()) {
            mStartKey = endKey
        }
        val newkey = newsRetBean.newkey
        if (!newkey.isNullOrEmpty()) {
            mNewKey = newkey
        }
        view?.findViewById<NestedRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        mIsLoading = false
        view?.findViewById<NestedRefreshLayout>(R.id.swipeRefreshLayout)?.let { it.removeEmptyView() }
        onRefreshCallback?.onStopRefresh()
    }

    /**
     * A failure leaves the indexes and keys as they were. The next scroll or pull repeats the same
     * request.
     */
    override fun getNewsFail(status: String, msg: String) {
        view?.findViewById<NestedRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        mIsLoading = false
        onRefreshCallback?.onStopRefresh()
    }

    /**
     * （数据）获取新闻列表数据
     *
     * @param index Integer 索引号
     */
    private fun getNewsData(index: Int,startKey:String,newKey:String) {
        // getNewsSuccess reads the direction from here, and each call overwrites it.
        mRequestIndex = index//APP请求状态
        presenter?.getNews(categoryName!!,startKey,newKey,mRequestIndex,mPageSize)
    }

    override fun onRefresh() {
        // Refresh passes the current keys with the negative refresh index, not with the page
        // number.
        // A page on its way keeps its direction; its reply stops the spinner
        if (mIsLoading) return
        getNewsData(mPullIndex,mStartKey,mNewKey)
    }

    fun refreshData(){
        // view!! needs the view to exist. The spinner is switched on here before onRefresh, which
        // may return at once while a load is running.
        view!!.findViewById<RecyclerView>(R.id.commonList).scrollToPosition(0)
        view?.findViewById<NestedRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
        onRefresh()
    }

    /**
     * onRefresh fires from getNewsStart for each request; onStopRefresh fires after either a
     * success or a failure.
     */
    interface OnRefreshCallback{
        fun onRefresh()
        fun onStopRefresh()
    }
}
