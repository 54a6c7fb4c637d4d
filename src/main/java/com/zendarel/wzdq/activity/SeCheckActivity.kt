/*
 * Lets the user pick one of four search engines and shows which one is active. Each box click
 * saves that engine's URL template in SpManager and then recolours all four labels.
 * highlightSelectedEngine finds the active engine first by an exact match on the stored URL, and
 * only when no URL is stored by the stored engine index. The matching label gets the main color
 * and the others a translucent grey.
 */
package com.zendarel.wzdq.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.MenuItem
import android.view.View

import com.zendarel.wzdq.R
import com.zendarel.wzdq.activity.base.BaseActivity
import com.zendarel.wzdq.manager.SpManager
import kotlinx.android.synthetic.main.activity_se_check.*

class SeCheckActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_se_check)
        // The labels are coloured from the stored settings as soon as the layout is set, before
        // any click.
        setSupportActionBar(toolbar)
        initData()
        highlightSelectedEngine()
    }

    // Only wires the four boxes to onClick; the labels are coloured separately afterwards.
    private fun initData() {
        se_baiduBox.setOnClickListener(this)
        se_sougouBox.setOnClickListener(this)
        se_shenmaBox.setOnClickListener(this)
        se_360Box.setOnClickListener(this)
    }

    // Highlights the selected engine; with no stored URL the engine index decides
    private fun highlightSelectedEngine() {
        // Example: with an empty URL and engine index 0, no label is highlighted, while index 5 or
        // more highlights Baidu just as index 1 does. A stored URL that matches none of the four
        // templates also leaves all four labels grey.
        se_baiduText.setTextColor(if (SpManager.getSearchUrl() == "https://m.baidu.com/s?from={key}&word={keyword}"
                || (SpManager.getSearchUrl().isEmpty() && (SpManager.getSearchEngine() == 1 || SpManager.getSearchEngine() > 4)))
            ActivityCompat.getColor(this, R.color.mainColor)
        else Color.parseColor("#663C3C3C"))
        se_sougouText.setTextColor(if (SpManager.getSearchUrl() == "https://wap.sogou.com/web/sl?keyword={keyword}&bid={key}"
                || (SpManager.getSearchUrl().isEmpty() && SpManager.getSearchEngine() == 2))
            ActivityCompat.getColor(this, R.color.mainColor)
        else Color.parseColor("#663C3C3C"))
        se_shenmaText.setTextColor(if (SpManager.getSearchUrl() == "https://yz.m.sm.cn/s?from={key}&q={keyword}"
                || (SpManager.getSearchUrl().isEmpty() && SpManager.getSearchEngine() == 3))
            ActivityCompat.getColor(this, R.color.mainColor)
        else Color.parseColor("#663C3C3C"))

        se_360Text.setTextColor(if (SpManager.getSearchUrl() == "http://m.so.com/s?q={keyword}&src=home&srcg={key}&nav=0"
                || (SpManager.getSearchUrl().isEmpty() && SpManager.getSearchEngine() == 4))
            ActivityCompat.getColor(this, R.color.mainColor)
        else Color.parseColor("#663C3C3C"))
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.se_baiduBox -> {
                // A stored URL overrides the engine index. highlightSelectedEngine() recolours all
                // four texts, so only the chosen engine stays highlighted.
                SpManager.setSearchUrl("https://m.baidu.com/s?from={key}&word={keyword}")
                highlightSelectedEngine()
            }
            R.id.se_sougouBox -> {
                SpManager.setSearchUrl("https://wap.sogou.com/web/sl?keyword={keyword}&bid={key}")
                highlightSelectedEngine()
            }
            R.id.se_shenmaBox -> {
                SpManager.setSearchUrl("https://yz.m.sm.cn/s?from={key}&q={keyword}")
                highlightSelectedEngine()
            }
            R.id.se_360Box -> {
                SpManager.setSearchUrl("http://m.so.com/s?q={keyword}&src=home&srcg={key}&nav=0")
                highlightSelectedEngine()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> finish()
        }
        // Home closes the screen, but the return value still comes from super for every item.
        return super.onOptionsItemSelected(item)
    }

}
