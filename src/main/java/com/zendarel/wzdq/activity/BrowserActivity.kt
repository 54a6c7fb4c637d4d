package com.zendarel.wzdq.activity

import android.support.v7.app.AppCompatActivity

/** The launcher: the browser's tabs and home page. */
class BrowserActivity : AppCompatActivity()
