package com.zendarel.wzdq.activity.base

import android.support.v7.app.AppCompatActivity

/** The supertype of the app's own screens. */
open class BaseActivity : AppCompatActivity()
