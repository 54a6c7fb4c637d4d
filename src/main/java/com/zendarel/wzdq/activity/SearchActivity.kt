/*
 * Runs the search screen, which returns a URL to the caller as its result. As the input changes, a
 * TextWatcher sets the button's tag to "empty", "url" or "keyword". It also asks
 * SearchSuggestionPresenter for suggestions, and the presenter answers through the
 * getSearchSuggestion callbacks. Those callbacks fill a suggestion list and a header of up to five
 * recommendations. The header is built from matches in the SearchRecommendBean table. A history
 * list is read from the SearchBean table, newest first, and supports deleting one entry or all of
 * them. Choosing a keyword or link calls toSearchKeyword or toUrl. Each builds the result intent,
 * finishes with a fade and saves the entry to history unless incognito mode is on.
 */
package com.zendarel.wzdq.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.zendarel.wzdq.R
import com.zendarel.wzdq.activity.base.BaseActivity
import com.zendarel.wzdq.adapter.SearchKeywordAdapter
import com.zendarel.wzdq.adapter.base.CommonRecyclerAdapter
import com.zendarel.wzdq.app.WzdqApp
import com.zendarel.wzdq.db.DaoSessionProvider
import com.zendarel.wzdq.db.bean.SearchBean
import com.zendarel.wzdq.db.bean.SearchRecommendBean
import com.zendarel.wzdq.db.dao.SearchBeanDao
import com.zendarel.wzdq.db.dao.SearchRecommendBeanDao
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.presenter.SearchSuggestionContract
import com.zendarel.wzdq.presenter.SearchSuggestionPresenter
import com.zendarel.wzdq.util.autoAddScheme
import com.zendarel.wzdq.util.dp2px
import com.zendarel.wzdq.util.loadImage
import com.zendarel.wzdq.util.screenWidth
import com.zendarel.wzdq.widget.CommonDialog
import kotlinx.android.synthetic.main.activity_search.*
import java.net.URLEncoder
import net.telsario.greendao.extensions.dbDeleteAll
import net.telsario.greendao.extensions.dbSaveOrUpdate
import net.telsario.greendao.extensions.dbQueryBuilder
import net.telsario.greendao.extensions.dbDelete

class SearchActivity : BaseActivity(), View.OnClickListener, SearchSuggestionContract.View {

    /**
     * Created lazily on the first long-press and reused for every later history menu.
     */
    private var mMenuPopup: PopupWindow? = null
    private var mMenuPopupContentView: View? = null

    /**
     * Callbacks from the history item popup: delete the pressed entry, and react when the popup
     * closes.
     */
    interface HistoryMenuClickListener {
        fun onDeleteClick()
        fun onDismiss()
    }

    /**
     * Footer shown under the history list only while the list has entries; clicking it asks
     * whether to clear all history.
     */
    private var mClearHistoryFooterView: View? = null

    /**
     * Header container of the suggestion list; it is emptied and refilled with recommendation rows
     * for each suggestion result.
     */
    private var mSearchSuggestionHeader: FrameLayout? = null

    private var mSearchKeywordAdapter: SearchKeywordAdapter? = null
    private var mSearchSuggestionAdapter: SearchKeywordAdapter? = null
    private var mSearchKeywordList = ArrayList<String>()
    private var mSearchSuggestionList = ArrayList<String>()

    /**
     * Built on the first footer click and reused afterwards.
     */
    private var mClearHistoryDialog: CommonDialog? = null

    /**
     * True between a suggestion request starting and its success or failure, so that touching the
     * still-empty suggestion list does not close the screen.
     */
    private var isGettingSearchSuggestion = false

    /**
     * The presenter reports back to this activity through the SearchSuggestionContract.View
     * methods below.
     */
    private val presenter = SearchSuggestionPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition()
            //在预绘制时，才执行动画的下一步
            val decor = window.decorView
            decor.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The listener removes itself so the postponed transition starts only once;
                    // returning true lets this first frame draw.
                    decor.viewTreeObserver.removeOnPreDrawListener(this)
                    startPostponedEnterTransition()
                    return true
                }
            })
        }

        setSupportActionBar(toolbar)
        // initView must run first: it creates the adapters and attaches the TextWatcher. The
        // setText below then updates the button and requests suggestions, and
        // initHistorySearchData can fill the history adapter.
        initView()
        initData()
        val extras = intent.extras
        if (extras != null && extras.containsKey("text")) {
            val text = extras.getString("text")
            searchInput.setText(text)
        }
        initHistorySearchData()
    }

    private fun initView() {
        updateSearchIcon()

        searchBtn.setOnClickListener(this)
        clearInput.setOnClickListener(this)

        mClearHistoryFooterView = layoutInflater.inflate(R.layout.view_clear, null)
        // Fixed 50 dp row height, since the view is inflated without a parent that would supply
        // layout params.
        mClearHistoryFooterView!!.layoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(50f))
        mClearHistoryFooterView!!.setOnClickListener {
            if (mClearHistoryDialog == null) {
                mClearHistoryDialog = CommonDialog(this, true, resources.getString(R.string.clearHistorySearchConfirm))
                mClearHistoryDialog!!.setBtnClickCallback(object : CommonDialog.BtnClickCallback {
                    override fun onConfirmBtnClick(dialog: Dialog) {
                        val dbSession = DaoSessionProvider.getDaoSession()!!
                        // The footer is removed and the table emptied before the adapter is
                        // cleared, so the list shows no footer under zero entries.
                        mSearchKeywordAdapter?.removeFooterView()
                        dbSession.searchBeanDao.dbDeleteAll()
                        mSearchKeywordAdapter?.clear()
                        mSearchKeywordAdapter?.notifyDataSetChanged()

                        dialog.dismiss()
                    }

                    override fun onCancelBtnClick(dialog: Dialog) {
                        dialog.dismiss()
                    }

                })
            }
            mClearHistoryDialog!!.show()
            // The confirm label is set each time the dialog is shown.
            mClearHistoryDialog!!.setConfirmBtnText(resources.getString(R.string.clear))

        }

        // Initial state matches empty input, so the button just closes the screen until text is
        // typed.
        searchBtn.tag = "empty"

        searchInput.setOnKeyListener(onKeyListener)

        searchInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only input counts as empty. The suggestion header is cleared here,
                // but the suggestion list itself is only hidden.
                if (this@SearchActivity.searchInput.text.toString().trim().isEmpty()) {
                    if (mSearchSuggestionHeader != null) {
                        mSearchSuggestionHeader!!.removeAllViews()
                    }
                    this@SearchActivity.searchBtn.text = resources.getString(R.string.cancel)
                    this@SearchActivity.searchBtn.tag = "empty"
                    this@SearchActivity.searchSuggestionList.visibility = View.GONE
                    this@SearchActivity.clearInput.visibility = View.GONE
                } else if (Patterns.WEB_URL.matcher(this@SearchActivity.searchInput.text.toString()).matches()) {
                    this@SearchActivity.searchBtn.text = resources.getString(R.string.gotoWeb)
                    this@SearchActivity.searchBtn.tag = "url"

                    presenter.getSearchSuggestion(this@SearchActivity.searchInput.text.toString())

                    this@SearchActivity.searchSuggestionList.visibility = View.VISIBLE
                    this@SearchActivity.clearInput.visibility = View.VISIBLE
                } else {
                    this@SearchActivity.searchBtn.text = resources.getString(R.string.search)
                    this@SearchActivity.searchBtn.tag = "keyword"

                    presenter.getSearchSuggestion(this@SearchActivity.searchInput.text.toString())

                    this@SearchActivity.searchSuggestionList.visibility = View.VISIBLE
                    this@SearchActivity.clearInput.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })


        val layoutManager = LinearLayoutManager(this)
        historySearchList.layoutManager = layoutManager
        mSearchKeywordAdapter = SearchKeywordAdapter(this, mSearchKeywordList)
        historySearchList.adapter = mSearchKeywordAdapter
        mSearchKeywordAdapter?.setOnItemClickListener(object : CommonRecyclerAdapter.OnItemClickListener<String> {
            override fun onItemClick(position: Int, data: String) {
                if (Patterns.WEB_URL.matcher(data).matches()) {
                    // 是链接
                    toUrl(data)
                } else {
                    // 搜索关键字
                    toSearchKeyword(data)
                }
            }

            override fun onItemLongClick(position: Int, data: String) {
                // The pressed row's view anchors the popup below it.
                val vh = historySearchList.findViewHolderForLayoutPosition(position)
                showHistoryMenu(vh.itemView, object : HistoryMenuClickListener {
                    override fun onDeleteClick() {
                        deleteSearchHistory(data)
                        if (mSearchKeywordAdapter != null) {
                            mSearchKeywordAdapter!!.removeItem(data)
                            // After removing the last entry, the clear-all footer goes too.
                            if (mSearchKeywordAdapter!!.mDatas.isEmpty()) {
                                mSearchKeywordAdapter!!.removeFooterView()
                            }
                        }
                    }

                    override fun onDismiss() {
                        historySearchList.setEnableTouch(true)
                    }
                })
                // List touches stay disabled while the popup is open; the popup's onDismiss turns
                // them back on.
                historySearchList.setEnableTouch(false)
            }
        })
        // Putting a keyword into the input leaves the cursor at its end and starts a new
        // suggestion request through the TextWatcher.
        mSearchKeywordAdapter?.setOnKeywordClickListener(object : SearchKeywordAdapter.OnKeywordClickListener {
            override fun onKeywordClick(key: String) {
                searchInput.setText(key)
                searchInput.setSelection(searchInput.text.length)
            }
        })

        // With no history, any touch on the list area closes the screen; returning false lets the
        // event continue.
        historySearchList.setOnTouchListener { v, event ->
            if (mSearchKeywordAdapter != null && mSearchKeywordAdapter!!.mDatas.isEmpty()) {
                toFinish()
            }
            false
        }

        val searchSuggestionLayoutManager = LinearLayoutManager(this)
        searchSuggestionList.layoutManager = searchSuggestionLayoutManager
        mSearchSuggestionAdapter = SearchKeywordAdapter(this, mSearchSuggestionList)
        searchSuggestionList.adapter = mSearchSuggestionAdapter
        mSearchSuggestionAdapter?.setOnItemClickListener(object : CommonRecyclerAdapter.OnItemClickListener<String> {
            override fun onItemClick(position: Int, data: String) {
                if (Patterns.WEB_URL.matcher(data).matches()) {
                    // 是链接
                    toUrl(data)
                } else {
                    // 搜索关键字
                    toSearchKeyword(data)
                }
            }

            override fun onItemLongClick(position: Int, data: String) {}

        })
        mSearchSuggestionAdapter?.setOnKeywordClickListener(object : SearchKeywordAdapter.OnKeywordClickListener {
            override fun onKeywordClick(key: String) {
                searchInput.setText(key)
                searchInput.setSelection(searchInput.text.length)
            }
        })
        // This closes with a plain finish(), without the fade transition used by toFinish.
        searchSuggestionList.setOnTouchListener { v, event ->
            if (!isGettingSearchSuggestion
                    && mSearchSuggestionAdapter != null
                    && mSearchSuggestionAdapter!!.mDatas.isEmpty()) {
                finish()
            }
            false
        }

        mSearchSuggestionHeader = FrameLayout(this)
        // The header is attached once; later results only swap its child views.
        mSearchSuggestionAdapter?.setHeaderView(mSearchSuggestionHeader)
    }

    private fun initData() {
    }


    private fun updateSearchIcon() {
        // Picks the input's leading icon from the stored search template, falling back to a
        // generic search icon for unknown or custom templates.
        val searchIcon = when (SpManager.getSearchUrl()) {
            "https://m.baidu.com/s?from={key}&word={keyword}" -> // baidu
                ActivityCompat.getDrawable(this, R.drawable.icon_se_baidu)
            "https://wap.sogou.com/web/sl?keyword={keyword}&bid={key}" -> // sougou
                ActivityCompat.getDrawable(this, R.drawable.icon_se_sougou)
            "https://yz.m.sm.cn/s?from={key}&q={keyword}" -> // shenma
                ActivityCompat.getDrawable(this, R.drawable.icon_se_shenma)
            "http://m.so.com/s?q={keyword}&src=home&srcg={key}&nav=0" -> // 360
                ActivityCompat.getDrawable(this, R.drawable.icon_se_360)
            else -> ActivityCompat.getDrawable(this, R.drawable.icon_drawable_search)
        }!!
        // setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set to
        // its intrinsic size first.
        searchIcon.setBounds(0, 0, searchIcon.intrinsicWidth, searchIcon.intrinsicHeight)
        searchInput.setCompoundDrawables(
                searchIcon,
                null,
                null,
                null
        )
    }

    private fun initHistorySearchData() {
        val dbSession = DaoSessionProvider.getDaoSession()!!
        // Newest entries come first because the query sorts by the timestamp saved in
        // toSearchKeyword and toUrl.
        val historyList = dbSession.searchBeanDao
                .dbQueryBuilder()
                .orderDesc(SearchBeanDao.Properties.Timestamp)
                .build()
                .list()

        val stringList = ArrayList<String>()
        for (item in historyList) {
            stringList.add(item.keyword)
        }

        // The adapter is cleared first so that repeated calls do not append duplicates.
        mSearchKeywordAdapter?.clear()
        mSearchKeywordAdapter?.addMoreDatas(stringList)

        if (stringList.isNotEmpty()) {
            mSearchKeywordAdapter?.setFooterView(mClearHistoryFooterView)
        }
    }

    private fun deleteSearchHistory(keyword: String) {
        val dbSession = DaoSessionProvider.getDaoSession()!!
        val searchBeanDao = dbSession.searchBeanDao
        // Every row whose keyword equals the text exactly is deleted, so duplicate rows for one
        // keyword all go.
        val queryList = dbSession.searchBeanDao
                .dbQueryBuilder()
                .where(SearchBeanDao.Properties.Keyword
                        .eq(keyword))
                .build()
                .list()

        searchBeanDao.dbDelete(queryList)
    }

    private fun toFinish() {
        finish()
        overridePendingTransition(R.anim.activity_enter_alpha_anim, R.anim.activity_exit_alpha_anim)
    }

    private fun toSearchKeyword(keyword: String) {
        var url = ""
        // A stored template takes priority. Otherwise engine 2, 3 or 4 selects its template, and
        // any other value falls back to the default one.
        when {
            SpManager.getSearchUrl().isNotEmpty() -> url = SpManager.getSearchUrl()
            SpManager.getSearchEngine() == 2 -> url = "https://wap.sogou.com/web/sl?keyword={keyword}&bid={key}"
            SpManager.getSearchEngine() == 3 -> url = "https://yz.m.sm.cn/s?from={key}&q={keyword}"
            SpManager.getSearchEngine() == 4 -> url = "http://m.so.com/s?q={keyword}&src=home&srcg={key}&nav=0"
            else -> url = "https://m.baidu.com/s?from={key}&word={keyword}"
        }

        // A custom template that matches none of the four known ones gets an empty key, so its
        // {key} placeholder is replaced with nothing.
        var key = when (url) {
            "https://m.baidu.com/s?from={key}&word={keyword}" -> SpManager.getBaiduKey()
            "https://wap.sogou.com/web/sl?keyword={keyword}&bid={key}" -> SpManager.getSougouKey()
            "https://yz.m.sm.cn/s?from={key}&q={keyword}" -> SpManager.getShenmaKey()
            "http://m.so.com/s?q={keyword}&src=home&srcg={key}&nav=0" -> SpManager.get360Key()
            else -> ""
        }
        url = url.replace("{key}", key)
        // The keyword is URL-encoded as UTF-8; for example "a b&c" becomes "a+b%26c" before it is
        // placed into the template.
        url = url.replace("{keyword}", URLEncoder.encode(keyword, "UTF-8"))
        val bundle = Bundle()
        bundle.putString(getString(R.string.ga_action), getString(R.string.ga_event_search_top_click))
        bundle.putString(getString(R.string.ga_tag), "(" + keyword + ")")
        WzdqApp.mFirebaseAnalytics?.logEvent(getString(R.string.ga_category_search_keyword), bundle)

        val intent = Intent()
        intent.putExtra("url", url)
        // The caller receives the finished URL under the extra "url".
        setResult(Activity.RESULT_OK, intent)
        toFinish()

        // Saving happens after finish() has been requested, which is allowed because finish() only
        // schedules the activity's close.
        if (!SpManager.isIncognitoModeOn()) {
            // 保存到数据库
            val dbSession = DaoSessionProvider.getDaoSession()!!
            val searchBean = SearchBean()
            searchBean.keyword = keyword
            // The wall-clock time supplies the ordering used by the newest-first history query.
            searchBean.timestamp = System.currentTimeMillis()
            dbSession.searchBeanDao.dbSaveOrUpdate(searchBean)
        }
    }

    private fun toUrl(url: String) {
        val bundle = Bundle()
        // Only analytics and history differ from the keyword path; the URL goes into the result
        // after the scheme step below.
        bundle.putString(getString(R.string.ga_action), "(" + url + ")")
        WzdqApp.mFirebaseAnalytics?.logEvent(getString(R.string.ga_category_search_website), bundle)

        val intent = Intent()
        // The link gets a scheme from autoAddScheme for the caller. History stores it exactly as
        // entered.
        intent.putExtra("url", url.autoAddScheme())
        setResult(Activity.RESULT_OK, intent)
        toFinish()

        if (!SpManager.isIncognitoModeOn()) {
            // 保存到数据库
            val dbSession = DaoSessionProvider.getDaoSession()!!
            val searchBean = SearchBean()
            searchBean.keyword = url
            searchBean.timestamp = System.currentTimeMillis()
            dbSession.searchBeanDao.dbSaveOrUpdate(searchBean)
        }
    }

    fun showHistoryMenu(targetView: View?, listener: HistoryMenuClickListener) {
        if (mMenuPopup == null) {
            mMenuPopupContentView = layoutInflater.inflate(R.layout.popup_web_history_menu, null)
            // Fixed popup size of 100 by 60 dp; the same size is used for the x offset below.
            mMenuPopup = PopupWindow(
                    mMenuPopupContentView,
                    dp2px(100f),
                    dp2px(60f)
            )
            // A background drawable is set together with focusable and outside-touchable, so that
            // touches outside the popup close it.
            mMenuPopup!!.setBackgroundDrawable(ColorDrawable())
            mMenuPopup!!.isFocusable = true
            mMenuPopup!!.isOutsideTouchable = true
            mMenuPopup!!.update()

        }

        // The click handler is rebound on every show so that delete acts on the entry pressed this
        // time, not the first one.
        mMenuPopupContentView!!.findViewById<TextView>(R.id.deleteBookmark).setOnClickListener {
            listener.onDeleteClick()
            mMenuPopup!!.dismiss()
        }

        // The x offset is counted from the anchor's left edge. With a 1080 px screen and 100 dp =
        // 300 px, it is (1080 - 300) / 2 = 390, centring the popup when the row starts at the
        // screen edge.
        mMenuPopup!!.showAsDropDown(
                targetView,
                (screenWidth() - dp2px(100f)) / 2,
                5
        )
        // Replaces the previous dismiss listener, so only the current entry's onDismiss re-enables
        // list touches.
        mMenuPopup!!.setOnDismissListener(HistoryMenuDismissListener(listener))
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // Emptying the input fires the TextWatcher, which puts the screen back into the
            // "empty" state.
            R.id.clearInput -> searchInput.setText("")
            R.id.searchBtn -> buttonClick()
        }
    }

    private fun buttonClick() {
        // Dispatches on the tag the TextWatcher last set. The URL path trims the text, while the
        // keyword path uses it as typed.
        if (searchBtn.tag == "keyword") {
            toSearchKeyword(searchInput.text.toString())
        } else if (searchBtn.tag == "url") {
            toUrl(searchInput.text.toString().trim())
        } else if (searchBtn.tag == "empty") {
            toFinish()
        }
    }

    private val onKeyListener = View.OnKeyListener { v, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            buttonClick()
            true
        } else {
            false
        }
    }

    override fun getSearchSuggestionStart() {
        // Old suggestions are cleared when a request starts, so that a result from this request is
        // appended to an empty list.
        mSearchSuggestionAdapter?.clear()
        isGettingSearchSuggestion = true
    }

    override fun getSearchSuggestionSuccess(data: List<String>) {
        val dbSession = DaoSessionProvider.getDaoSession()!!
        // The recommendation query uses the input as it is now, not the text the request was sent
        // for.
        val currentInput = searchInput.text.toString()
        val list = dbSession.searchRecommendBeanDao.dbQueryBuilder()
                .whereOr(SearchRecommendBeanDao.Properties.Name.like("%$currentInput%"),
                        SearchRecommendBeanDao.Properties.Hosts.like("%$currentInput%"),
                        SearchRecommendBeanDao.Properties.Pinyin.like("%$currentInput%"))
                .build().list()

        val recommendList = mutableListOf<SearchRecommendBean>()
        // Five or fewer database matches are all shown, in query order.
        if (list.size <= 5) {
            recommendList.addAll(list)
        } else {
            // 结果超过5条时，按命中的字段数逐级筛选
            var oneFieldMatches = list.filter {
                it.hosts.any { host ->
                    host.contains(currentInput)
                } || it.name.contains(currentInput) || it.pinyin.contains(currentInput)
            }
            // For example, with 8 database matches of which 3 pass the one-field check, those 3
            // come first. They are followed by the first 2 of the other 5.
            if (oneFieldMatches.size <= 5) {
                if (oneFieldMatches.size < 5) {
                    recommendList.addAll(oneFieldMatches)
                    list.removeAll(oneFieldMatches)
                    recommendList.addAll(list.subList(0, 5 - oneFieldMatches.size))
                } else {
                    recommendList.addAll(oneFieldMatches)
                }
            } else {
                // Reached when more than 5 entries match at least one field; entries matching two
                // of the three fields rank first.
                var twoFieldMatches = list.filter {
                    var inHosts = it.hosts.any { host -> host.contains(currentInput) }
                    var inName = it.name.contains(currentInput)
                    var inPinyin = it.pinyin.contains(currentInput)
                    (inHosts && inName) || (inHosts && inPinyin) || (inName && inPinyin)
                }
                // For example, with 7 one-field and 2 two-field matches, the header gets those 2
                // plus the first 3 remaining one-field entries. Exactly 5 two-field matches are
                // taken as they are.
                if (twoFieldMatches.size <= 5) {
                    if (twoFieldMatches.size < 5) {
                        recommendList.addAll(twoFieldMatches)
                        val restList = oneFieldMatches.toMutableList()
                        restList.removeAll(twoFieldMatches)
                        // Every two-field match is also a one-field match, so restList holds the
                        // remaining one-field entries. It has more than 5 - twoFieldMatches.size of them
                        // because oneFieldMatches has over 5.
                        recommendList.addAll(restList.subList(0, 5 - twoFieldMatches.size))
                    } else {
                        recommendList.addAll(twoFieldMatches)
                    }
                } else {
                    // Reached when more than 5 entries match two fields, so the remainder of
                    // twoFieldMatches can always fill up to 5.
                    var threeFieldMatches = list.filter {
                        it.hosts.any { host -> host.contains(currentInput) }
                                && it.name.contains(currentInput)
                                && it.pinyin.contains(currentInput)
                    }
                    // With 2 three-field matches, the first 3 of the other two-field matches are
                    // added. With 5 or more three-field matches, only the first 5 are kept.
                    if (threeFieldMatches.size < 5) {
                        recommendList.addAll(threeFieldMatches)
                        val restList = twoFieldMatches.toMutableList()
                        restList.removeAll(threeFieldMatches)
                        recommendList.addAll(restList.subList(0, 5 - threeFieldMatches.size))
                    } else {
                        recommendList.addAll(threeFieldMatches.subList(0, 5))
                    }
                }
            }
        }

        if (mSearchSuggestionAdapter != null) {
            // The previous recommendation rows are removed before the new ones are added; with no
            // matches the header stays empty.
            mSearchSuggestionHeader?.removeAllViews()
            val headerView = generateDynamicHeader(recommendList)
            if (headerView != null) {
                mSearchSuggestionHeader?.addView(headerView)
            }
        }

        // Presenter suggestions go below the header in the order they were received.
        mSearchSuggestionAdapter?.addMoreDatas(data)
        isGettingSearchSuggestion = false
    }

    /**
     * 动态生成mSearchSuggestionHeader
     */
    private fun generateDynamicHeader(list: List<SearchRecommendBean>): View? {
        // Builds one row per recommendation in a vertical container. It returns null for an empty
        // list, so the caller adds nothing.
        if (list.isNotEmpty()) {
            val container = LinearLayout(this)
            container.orientation = LinearLayout.VERTICAL
            for (bean in list) {
                val item = LayoutInflater.from(this).inflate(R.layout.item_search_recommend_header, null)
                val faviconView = item.findViewById<ImageView>(R.id.faviconView)
                faviconView.loadImage(bean.logo)
                item.findViewById<TextView>(R.id.titleView).text = bean.name
                item.findViewById<TextView>(R.id.urlView).text = bean.displayurl
                // The row's tag holds the display URL, which the click handler reads back and
                // opens through toUrl.
                item.tag = bean.displayurl
                item.setOnClickListener { v -> toUrl(v.tag.toString()) }
                container.addView(item)
            }
            return container
        }
        return null
    }

    override fun getSearchSuggestionFail(status: String, msg: String) {
        // On failure only the loading flag is reset; the list stays empty, so a later touch on it
        // closes the screen.
        isGettingSearchSuggestion = false
    }

    override fun onBackPressed() {
        // Back closes with the fade transition and sets no result, so the caller gets
        // RESULT_CANCELED.
        toFinish()
    }
}
