/*
 * Builds a collapsible grid of website links for one category: a title cell, then one cell per
 * site with a non-empty URL, packed left to right into rows that wrap once the screen width minus
 * side margins is used up. Each row is a vertical LinearLayout holding one horizontal
 * LinearLayout, appended to itemBox. Only the first row starts at full height. Tapping the title
 * expands or collapses every later row and logs an analytics event. Tapping a site passes its name
 * and URL to the WebsiteController, so clicks do nothing until setWebsiteController is called.
 */
package com.zendarel.wzdq.widget

import android.content.Context
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.zendarel.wzdq.R
import com.zendarel.wzdq.app.WzdqApp
import com.zendarel.wzdq.util.dp2px
import com.zendarel.wzdq.util.screenWidth
import com.zendarel.wzdq.util.toSafeString
import com.zendarel.wzdq.util.toggleAnim
import com.zendarel.wzdq.db.bean.WebsiteCategoryBean
import kotlinx.android.synthetic.main.view_website_category_item.view.itemBox

/**
 * 网址分类条目
 */

class WebsiteCategoryItemView constructor(context : Context?, websiteCategoryBean : WebsiteCategoryBean) : FrameLayout(context) {
    /**
     * Each cell is one fifth of the usable width, so a full row holds five cells.
     */
    private val itemCountPerRow = 5
    /**
     * Total horizontal margin in pixels, split as half-padding on each side and subtracted from
     * screen width when sizing cells and rows.
     */
    private var leftRightMargin = 0
    private var expanded = false                                    // 是否在展开状态

    private var mWebsiteCategoryBean : WebsiteCategoryBean? = null
    private var mWebsiteController : WebsiteController? = null

    init {
        // A null context throws here, though the constructor accepts one.
        leftRightMargin = context!!.dp2px(20f)
        mWebsiteCategoryBean = websiteCategoryBean

        initView(context)
        initData(websiteCategoryBean)
    }

    private fun initView(context : Context) {
        inflate(context, R.layout.view_website_category_item,this)
        setPadding(leftRightMargin /2,0,leftRightMargin /2,0)
    }

    private fun initData(bean: WebsiteCategoryBean) {
        // The title is added first, so it always lands in the first row, which addItem creates as
        // a title row at full height.
        addItem("[ ${bean.categoryName} ]",bean.categoryUrl,true)
        for (i in 0 until bean.lstWebSite.size) {
            val name = bean.lstWebSite[i].webName.toSafeString()
            val url = bean.lstWebSite[i].webUrl.toSafeString()

            // Sites whose URL is empty are skipped, while an empty name is still shown.
            if (url.isNotEmpty()) addItem(name,url,false)
        }
    }

    // 生成竖向分隔线
    private fun generateLinearDividers(): View {
        val result = View(context)
        result.layoutParams = LinearLayout.LayoutParams(1,context.dp2px(16f))
        result.setBackgroundColor(ActivityCompat.getColor(context,R.color.dividerColor))
        return result
    }

    // 添加1个网址
    private fun addItem(name : String, url : String, isTitle : Boolean) {
        // Only the very first call finds no row and creates the visible title row.
        if (getCurrentRowIndex() < 0) addRow(true)

        val currentRow = ((itemBox.getChildAt(getCurrentRowIndex()) as LinearLayout).getChildAt(0) as LinearLayout)
        // Measuring with unspecified specs makes the row's measured width the sum of its
        // children's widths.
        currentRow.measure(0,0)
        val item = generateItem(name,url,isTitle)
        // At its slot's width, as the row lays it out
        item.measure(MeasureSpec.makeMeasureSpec(item.layoutParams.width, MeasureSpec.EXACTLY), 0)
        val allWidth = currentRow.measuredWidth + item.measuredWidth
        // The row must be non-empty to wrap, so an oversized item still goes into a fresh row and
        // the recursion ends after one step. Example: 1080px screen with 60px margin gives 1020px
        // usable and 204px cells; a sixth cell makes 1224 > 1020, so a new row starts.
        if (allWidth > context.screenWidth() - leftRightMargin && currentRow.childCount != 0){
            addRow(false)
            // The retry now sees the new, empty row as current and adds the item there.
            addItem(name,url,isTitle)
        } else {
            currentRow.addView(item)
            // 若为标题,则需新增项目后面添加分隔线
            if (isTitle) currentRow.addView(generateLinearDividers())
        }
    }

    // 新增行
    private fun addRow(isTitle : Boolean) {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.VERTICAL

        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.gravity = Gravity.CENTER_VERTICAL

        val split = View(context)
        split.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1)
        split.setBackgroundColor(ActivityCompat.getColor(context,R.color.dividerColor))

        row.addView(linearLayout)
        itemBox.addView(row)

        // Rows other than the title row start collapsed at height zero, matching expanded = false.
        if (!isTitle) {
            val param = row.layoutParams
            param.height = 0
            row.layoutParams = param
        }
    }

    // 生成网址子项
    private fun generateItem(textStr : String, url : String, isTitle: Boolean) : LinearLayout {
        val result = LinearLayout(context)
        result.gravity = Gravity.CENTER
        val resultWidth = if (isTitle) {
            (context.screenWidth() - leftRightMargin) / itemCountPerRow - 1   // 因为分隔线占1个单位
        } else {
            (context.screenWidth() - leftRightMargin) / itemCountPerRow
        }
        result.layoutParams = LinearLayout.LayoutParams(resultWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        val textView = TextView(context)
        result.addView(textView)
        textView.text = textStr
        textView.setPadding(0,textView.context.dp2px(8f),0,textView.context.dp2px(8f))
        if (isTitle) {
            textView.textSize = 15f
            textView.setTextColor(ActivityCompat.getColor(textView.context,R.color.green))
            textView.setOnClickListener {
                stretchRow()

                val bundle = Bundle()
                bundle.putString(textView.resources.getString(R.string.ga_action), textStr)
                WzdqApp.mFirebaseAnalytics?.logEvent(textView.resources.getString(R.string.ga_category_website_category), bundle)
            }
        } else {
            textView.textSize = 15f
            textView.setTextColor(ActivityCompat.getColorStateList(textView.context,R.color.textcolor_common_gray_alpha))
            textView.setOnClickListener {
                // 跳转至网址页面
                mWebsiteController?.onToWebsite(textStr,url)
            }
        }
        return result
    }

    // 展开或收缩网址
    private fun stretchRow() {
        val size = itemBox.childCount
        // The loop starts at 1, so the title row always stays visible.
        for (i in 1 until size) {
            val row = itemBox.getChildAt(i)
            // Each row animates toward the new state, opening when currently collapsed and closing
            // otherwise.
            row.toggleAnim(!expanded)
        }
        expanded = !expanded
    }

    private fun getCurrentRowIndex() : Int {
        // Gives the index of the last row, or -1 while itemBox is empty.
        return if (itemBox.childCount == 0) -1 else itemBox.childCount - 1
    }

    fun setWebsiteController(controller : WebsiteController) {
        mWebsiteController = controller
    }

    /**
     * 网址分类网址控制器
     */

    interface WebsiteController{
        fun onToWebsite(name : String,url: String)
    }

}
