/*
 * Lets the user pick a web font size level on a slider and previews that size. The level stored in
 * SpManager places the thumb at start. Each slider change writes the new level back and then
 * rescales the preview from the stored level, so the preview always shows what SpManager holds.
 */
package com.zendarel.wzdq.activity

import android.os.Bundle
import android.view.MenuItem

import com.zendarel.wzdq.R
import com.zendarel.wzdq.activity.base.BaseActivity
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.widget.FontSliderBar
import kotlinx.android.synthetic.main.activity_font_size_set.*

class FontSizeSetActivity : BaseActivity() {

    // Base size in sp for the preview. It stays 0 until onCreate sets it, so setPreviewTextSize
    // must not run before that assignment.
    var defaultTextSize: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_font_size_set)

        toolbar.title = ""
        setSupportActionBar(toolbar)
        defaultTextSize = 16
        initView()
    }

    private fun initView() {
        fontSliderBar.setThumbIndex(SpManager.getWebFontSizeLevel())
        setPreviewTextSize()
        fontSliderBar.setOnSliderBarChangeListener(object : FontSliderBar.OnSliderBarChangeListener {
            override fun onIndexChanged(rangeBar: FontSliderBar, thumbIndex: Int) {
                SpManager.setWebFontSizeLevel(thumbIndex)
                setPreviewTextSize()
            }
        })
    }

    // Levels 0..4 scale the preview from half to double the default size
    private fun setPreviewTextSize() {
        // Example: level 1 gives 16 × 0.75 = 12; a level outside 0..4 leaves the preview size as
        // it was.
        when (SpManager.getWebFontSizeLevel()) {
            0 -> previewText.textSize = defaultTextSize * 0.5f

            1 -> previewText.textSize = defaultTextSize * 0.75f

            2 -> previewText.textSize = defaultTextSize * 1f

            3 -> previewText.textSize = defaultTextSize * 1.5f

            4 -> previewText.textSize = defaultTextSize * 2f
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
