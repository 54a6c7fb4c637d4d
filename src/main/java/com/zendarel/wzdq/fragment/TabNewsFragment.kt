/*
 * Shows one news category as a list, with pull-to-refresh adding newer items at the top and a
 * scroll near the bottom adding older items at the end. Requests go through NewsPresenter, and its
 * getNewsStart, getNewsSuccess and getNewsFail callbacks report back here. getNewsData stores the
 * request's index in requestIndex, and getNewsSuccess uses that index's sign to choose between
 * prepending and appending. The success handler then advances the matching counter and keeps the
 * returned keys for the next request. The isLoading flag stops a new page from being requested
 * while one is still pending.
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
import com.zendarel.wzdq.util.autoAddScheme
import com.zendarel.wzdq.util.dealEmptyView
import com.zendarel.wzdq.util.removeEmptyView
import com.zendarel.wzdq.db.bean.NewsRetBean
import com.zendarel.wzdq.presenter.NewsContract
import com.zendarel.wzdq.presenter.NewsPresenter
import kotlinx.android.synthetic.main.fragment_tab_list.*

class TabNewsFragment : BaseTabFragment(), SwipeRefreshLayout.OnRefreshListener, NewsContract.View {

    companion object {
        /**
         * This is the intended way to build the fragment, because getNewsData dereferences
         * categoryName with !! and throws if it was never set.
         */
        fun newInstance(categoryName: String): TabNewsFragment {
            val fragment = TabNewsFragment()
            fragment.categoryName = categoryName
            return fragment
        }
    }

    //缓存的根布局，重复创建视图时复用
    private var rootView: View? = null
    var categoryName: String? = null
    private var newsRetBean: NewsRetBean? = null
    private var newsAdapter: NewsAdapter? = null
    private var presenter: NewsPresenter? = null

    //当前是否正在加载新闻列表
    private var isLoading: Boolean = false
    //最近一次请求返回的新闻列表
    private var newsList: MutableList<NewsRetBean.NewsListBean> = mutableListOf()
    //下拉刷新索引
    private var pullIndex: Int = -1
    //当前加载索引
    private var loadMoreIndex: Int = 1
    //最近一次请求的索引，负数为下拉刷新，正数为加载更多
    private var requestIndex: Int = 1
    private var pageSize = 20

    //当前列表加载截止ID，用于ID的截断实现列表数据增量加载
    private var startKey: String = ""
    private var newKey: String = ""

    // Inflates the layout only once and reuses it afterwards. The cached root must be detached
    // from its previous parent before it is returned, because Android does not let a view that
    // already has a parent be added again.
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater!!.inflate(R.layout.fragment_tab_list, null)
        }
        (rootView!!.parent as? ViewGroup)?.removeView(rootView)
        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        presenter = NewsPresenter(this)

        swipeRefreshLayout.setColorSchemeResources(R.color.mainColor)
        swipeRefreshLayout.setOnRefreshListener(this)

        val layoutManager = LinearLayoutManager(context)
        commonList.layoutManager = layoutManager
        commonList.isNestedScrollingEnabled = false
        // When the view is recreated, the new adapter wraps the old adapter's data list, so items
        // already shown stay in the list. On first creation it wraps the empty newsList.
        newsAdapter = NewsAdapter(context, newsAdapter?.datas ?: this.newsList)
        commonList.adapter = newsAdapter

        newsAdapter?.setOnItemClickListener(object : CommonRecyclerAdapter.OnItemClickListener<NewsRetBean.NewsListBean> {
            override fun onItemClick(position: Int, data: NewsRetBean.NewsListBean) {
                val bundle = Bundle()
                // The article address is passed to NewsWebActivity under the "url" key.
                bundle.putString("url", data.originalUrl.autoAddScheme())
                val intent = Intent(activity, NewsWebActivity::class.java)
                intent.putExtras(bundle)
                activity.startActivity(intent)
            }

            override fun onItemLongClick(position: Int, data: NewsRetBean.NewsListBean) {
            }
        })

        //滚到底部自动加载
        // The kept list still has its last view's listener
        commonList.clearOnScrollListeners()
        commonList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    // Loads more when the last fully visible item is within five of the end. For
                    // example, with 20 items, position 15 or later triggers a load, unless a
                    // request is already pending.
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // 判断是否滚动到底部
                        if ((recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition() >= newsAdapter!!.itemCount - 5 && !isLoading) {
                            //加载更多功能的代码
                            this@TabNewsFragment.getNewsData(loadMoreIndex, startKey, newKey)
                        }
                    }
                }
            }
        })

        //初始加载新闻列表
        swipeRefreshLayout.isRefreshing = true
        // A recreated view goes on after the kept list's last page
        getNewsData(loadMoreIndex, startKey, newKey)

        swipeRefreshLayout?.let { it.dealEmptyView() }
    }

    override fun showFullScreen(fullScreen: Boolean) {
        swipeRefreshLayout?.setNeedNestedScroll(!fullScreen)
        commonList?.isNestedScrollingEnabled = fullScreen
    }

    override fun windowPause() {
    }

    // Sets the in-flight flag that the scroll listener and onRefresh check before starting a
    // request.
    override fun getNewsStart() {
        isLoading = true
    }

    override fun getNewsSuccess(newsRetBean: NewsRetBean) {
        this.newsRetBean = newsRetBean
        // Holds only the page from this reply, not everything shown so far.
        this.newsList = newsRetBean.newsList

        // The sign of the last request index picks the branch. Pull refresh sends -1, -2, … and
        // load-more sends 1, 2, …. The initial load uses loadMoreIndex 1, so its results are
        // appended.
        if (requestIndex < 0) {
            //下拉刷新，加到最前面
            if (newsAdapter?.datas?.isEmpty() == false) {
                // Shows the new-item count only when the list already has items. The "{number}"
                // placeholder becomes the page size, for example 20.
                newsAdapter?.showTopToastHeader(resources.getString(R.string.findSomeNewData).replace("{number}", "" + this.newsList.size))
            }
            newsAdapter?.addNewDatas(this.newsList)
            //回到列表顶部
            commonList?.scrollToPosition(0)
            // The next pull sends -2, then -3, and so on.
            pullIndex--
        } else if (requestIndex > 0) {
            //上拉加载，加到最后面
            newsAdapter?.addMoreDatas(this.newsList)
            // The first load uses index 1 and is appended, so the next load-more sends 2.
            loadMoreIndex++
        }

        // A key is overwritten only when the reply carries a non-empty one, so an empty key keeps
        // the previous cursor.
        if (!newsRetBean.endKey.isNullOrEmpty()) startKey = newsRetBean.endKey
        if (!newsRetBean.newkey.isNullOrEmpty()) newKey = newsRetBean.newkey

        swipeRefreshLayout?.isRefreshing = false
        isLoading = false

        swipeRefreshLayout?.let { it.removeEmptyView() }
    }

    // Nothing else changes on failure: the indexes and keys stay the same, so the next pull or
    // scroll repeats the same request.
    override fun getNewsFail(status: String, msg: String) {
        swipeRefreshLayout?.isRefreshing = false
        isLoading = false
    }

    // requestIndex must be set before the call, because getNewsSuccess reads it to decide where
    // the reply's items go.
    private fun getNewsData(index: Int, startKey: String, newKey: String) {
        requestIndex = index
        presenter?.getNews(categoryName!!, startKey, newKey, requestIndex, pageSize)
    }

    override fun onRefresh() {
        // A page on its way keeps its direction; its reply stops the spinner
        if (isLoading) return
        getNewsData(pullIndex, startKey, newKey)
    }
}
