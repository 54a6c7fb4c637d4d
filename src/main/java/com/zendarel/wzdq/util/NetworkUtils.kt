/*
 * Top-level extension helpers on Context, Activity, Fragment, ViewGroup, String and Int cover
 * several jobs: starting activities, showing or hiding the system bars, reading app and device
 * info, checking permissions, showing toasts, reading screen metrics and network state,
 * snapshotting views and picking random indices. No state is shared between them. The show and
 * hide bar helpers all go through setFlag and clearFlag. The top-aligned toasts size and place
 * themselves with dp2px and screenHeight.
 */
package com.zendarel.wzdq.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.zendarel.wzdq.R
import com.zendarel.wzdq.manager.SpManager
import java.nio.charset.Charset
import java.util.Random

/**
 * A requestCode of -1 means no result is wanted. Any other code starts the activity for a result,
 * but only when the receiver is an Activity.
 */
inline fun <reified T : Activity> Context.goto(params: Bundle? = null, requestCode: Int = -1) {
    val intent = Intent(this, T::class.java)
    if (params != null) {
        intent.putExtras(params)
    }
    // A non-Activity context has no task of its own, so the intent must open a new one.
    if (this !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    when {
        requestCode == -1 -> startActivity(intent)
        // When a non-Activity context is given a requestCode, the else branch starts the activity
        // normally and no result comes back.
        this is Activity -> startActivityForResult(intent, requestCode)
        else -> startActivity(intent)
    }
}

@RequiresApi(21)
inline fun <reified T : Activity> Activity.gotoWithTransition(params: Bundle? = null, vararg pairs: Pair<View, String>, requestCode: Int = -1) {
    val intent = Intent(this, T::class.java)
    if (params != null) {
        intent.putExtras(params)
    }
    // 状态栏和导航栏背景也参与共享元素转场
    val statusBar: View? = findViewById(android.R.id.statusBarBackground)
    // Either bar background view may be absent, for example when the bar is hidden. A null view is
    // skipped so that makeSceneTransitionAnimation gets no null shared element.
    val navigationBar: View? = findViewById(android.R.id.navigationBarBackground)
    val pairList: MutableList<Pair<View, String>> = mutableListOf()
    if (statusBar != null) pairList.add(Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME))
    if (navigationBar != null) pairList.add(Pair.create(navigationBar, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME))
    // The caller's pairs come first and the system bar pairs are appended after them.
    val options = ActivityOptions.makeSceneTransitionAnimation(this, *pairs, *(pairList.toTypedArray()))
    if (requestCode == -1) startActivity(intent, options.toBundle()) else startActivityForResult(intent, requestCode, options.toBundle())
}

fun Context.getStatusBarHeight() = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"))

/**
 * If the platform dimen is missing (id 0), or the device reports no navigation bar, the height is
 * 0 rather than a size read from resources.
 */
fun Context.getNavigationBarHeight() = resources.getIdentifier("navigation_bar_height", "dimen", "android").let {
    when (it > 0 && hasNavigationBar()) {
        true -> resources.getDimensionPixelSize(it)
        else -> 0
    }
}

fun Context.hasNavigationBar(): Boolean {
    // The platform's own config_showNavigationBar flag is the default answer. A missing resource
    // counts as no bar.
    var result = resources.getIdentifier("config_showNavigationBar", "bool", "android").let {
        when {
            it > 0 -> resources.getBoolean(it)
            else -> false
        }
    }
    // 系统属性 qemu.hw.mainkeys 可覆盖上面的配置
    try {
        // SystemProperties is a hidden platform class, so it is reached by reflection. Any failure
        // in the lookup or the call falls through to the empty catch and keeps the resource-based
        // result.
        val systemPropertiesClass = Class.forName("android.os.SystemProperties")
        val m = systemPropertiesClass.getMethod("get", String::class.java)
        val navBarOverride = m.invoke(systemPropertiesClass, "qemu.hw.mainkeys") as String
        // "1" forces false and "0" forces true. Any other value, including an empty one, keeps the
        // earlier result.
        result = when {
            "1" == navBarOverride -> false
            "0" == navBarOverride -> true
            else -> result
        }
    } catch (e: Exception) {
    }
    return result
}

/**
 * Only FULLSCREEN is cleared. The LAYOUT_FULLSCREEN, LAYOUT_STABLE and IMMERSIVE_STICKY bits set
 * by hideStatusBar stay on, so the content layout does not jump when the bar returns.
 */
fun Activity.showStatusBar() = clearFlag(View.SYSTEM_UI_FLAG_FULLSCREEN)

/**
 * Like showStatusBar, only the HIDE_NAVIGATION bit is removed and the layout flags set by
 * hideNavBar stay in place.
 */
fun Activity.showNavBar() = clearFlag(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

fun Activity.hideStatusBar() = setFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN)

fun Activity.hideNavBar() = setFlag(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

/**
 * ORs the flag into the decor view's current visibility bits, so flags that are already set are
 * kept. Below KitKat the call does nothing.
 */
fun Activity.setFlag(flag: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        val decorView = window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or flag
    }
}

/**
 * ANDs with the inverted flag, which clears exactly those bits and leaves all others unchanged.
 */
fun Activity.clearFlag(flag: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        val decorView = window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility and flag.inv()
    }
}

fun Context.getPackageName(): String = packageName

fun Context.getAppVersionName(): String = try {
    packageManager.getPackageInfo(packageName, 0)
} catch (e: PackageManager.NameNotFoundException) {
    e.printStackTrace()
    null
}!!.versionName

fun Context.getAppVersionCode(): Int = try {
    packageManager.getPackageInfo(packageName, 0)
} catch (e: PackageManager.NameNotFoundException) {
    e.printStackTrace()
    null
}!!.versionCode

@SuppressLint("MissingPermission")
fun Context.getImei(): String {
    return try {
        // When deviceId is null, or reading it throws SecurityException because the phone-state
        // permission is missing, the value from SpManager.getUUID() is returned instead.
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (tm.deviceId == null) {
            SpManager.getUUID()
        } else {
            tm.deviceId
        }
    } catch (e: SecurityException) {
        SpManager.getUUID()
    }

}

/**
 * 返回是否已经全部获取到相应权限，如果存在未能获取的权限，返回false，可以通过requestTheSameTime参数确定是否需要在不能获取到权限时立即发起权限请求
 *
 * @param permissions        需要请求权限的权限集
 * @param requestCode        请求标识
 * @param requestTheSameTime 如果权限不能完全获取到，是否需要发起权限请求
 */
fun Activity.checkPermissions(permissions: Array<String>, requestCode: Int, requestTheSameTime: Boolean = true): Boolean {
    // Only the permissions not yet granted are collected and requested. An empty array therefore
    // returns true and makes no request. The outcome arrives later in onRequestPermissionsResult
    // under requestCode.
    val permissionNotGranted = permissions.filterNot {
        ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
    }
    if (permissionNotGranted.isEmpty()) {
        return true
    } else {
        if (requestTheSameTime) {
            ActivityCompat.requestPermissions(this, permissionNotGranted.toTypedArray(), requestCode)
        }
        return false
    }
}

/**
 * 返回是否已经全部获取到相应权限，如果存在未能获取的权限，返回false，可以通过requestTheSameTime参数确定是否需要在不能获取到权限时立即发起权限请求
 *
 * @param permissions        需要请求权限的权限集
 * @param requestCode        请求标识
 * @param requestTheSameTime 如果权限不能完全获取到，是否需要发起权限请求
 */
fun Fragment.checkPermissions(permissions: Array<String>, requestCode: Int, requestTheSameTime: Boolean = true): Boolean {
    // This is the same check as the Activity version, but the request goes through the Fragment's
    // own requestPermissions, so the result is delivered to the Fragment's
    // onRequestPermissionsResult.
    val permissionNotGranted = permissions.filterNot {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
    if (permissionNotGranted.isEmpty()) {
        return true
    } else {
        if (requestTheSameTime) {
            requestPermissions(permissionNotGranted.toTypedArray(), requestCode)
        }
        return false
    }
}

/**
 * Toast相关方法
 */
fun Context.toast(message: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

fun Context.toast(messageResId: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, this.resources.getString(messageResId), duration).show()
}

/**
 * Toast显示在顶部，距顶部为屏幕高度的五分之一
 */
fun Context.toastOnTop(message: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    // A TextView built here replaces the Toast's default view, giving the toast a custom
    // background, white text and padding.
    Toast(this).apply {
        setDuration(duration)
        view = TextView(this@toastOnTop).apply {
            text = message
            background = ContextCompat.getDrawable(this@toastOnTop, R.drawable.bg_toast_common)
            setTextColor(ContextCompat.getColor(this@toastOnTop, R.color.white))
            setPadding(dp2px(10f), dp2px(3f), dp2px(10f), dp2px(3f))
        }
        // The y offset is measured from the top edge, for example 1920 / 5 = 384 px on a screen
        // 1920 px tall.
        setGravity(Gravity.TOP, 0, screenHeight() / 5)
    }.show()
}

fun Context.toastOnTop(messageResId: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast(this).apply {
        setDuration(duration)
        // Same as the CharSequence overload, except that the text is first resolved from the
        // string resource.
        view = TextView(this@toastOnTop).apply {
            text = this@toastOnTop.resources.getString(messageResId)
            background = ContextCompat.getDrawable(this@toastOnTop, R.drawable.bg_toast_common)
            setTextColor(ContextCompat.getColor(this@toastOnTop, R.color.white))
            setPadding(dp2px(10f), dp2px(3f), dp2px(10f), dp2px(3f))
        }
        setGravity(Gravity.TOP, 0, screenHeight() / 5)
    }.show()
}

/**
 * 屏幕相关
 */
fun Context.screenWidth(): Int {
    // Reads the metrics of the default display through WindowManager, so the result is in physical
    // pixels.
    val metric = DisplayMetrics()
    (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metric)
    return metric.widthPixels
}

fun Context.screenHeight(): Int {
    val metric = DisplayMetrics()
    (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metric)
    return metric.heightPixels
}

/**
 * 单位换算，dp值转px
 */
fun Context.dp2px(dpValue: Float): Int {
    val scale = resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density 2.75
    // gives 27.5 + 0.5 = 28.0, which becomes 28 px.
    return (dpValue * scale + 0.5f).toInt()
}

/**
 * 单位换算，sp转px
 */
fun Context.sp2px(spValue: Float): Int {
    // scaledDensity includes the user's font-size setting, so the same sp value can map to more
    // pixels than dp2px would give.
    val scale = resources.displayMetrics.scaledDensity
    return (spValue * scale + 0.5f).toInt()
}

/**
 * 网络相关
 */
fun Context.netAvailable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connectivityManager.activeNetworkInfo
    // activeNetworkInfo is null when there is no default network, which yields false.
    return networkInfo != null && networkInfo.isAvailable
}

fun Context.wifiAvailable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connectivityManager.activeNetworkInfo
    // Only the type of the active network is checked, so this returns true for a Wi-Fi network
    // whatever its connection state.
    return networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI
}

/**
 * 截屏
 */
@Suppress("DEPRECATION")
fun ViewGroup.screenShot(): Bitmap? {
    // Measuring with UNSPECIFIED lets the group take its full content size rather than the size of
    // its parent.
    measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    // Bitmap.createBitmap rejects a zero width or height, so an empty view returns null instead.
    if (measuredWidth == 0 || measuredHeight == 0) {
        return null
    }
    kingLogE("do screenShot", "width is $measuredWidth, height is $measuredHeight")
    // ARGB_4444 stores 2 bytes per pixel, about half the memory of ARGB_8888. The view is then
    // drawn directly into the new bitmap.
    return Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_4444).also {
        draw(Canvas(it))
    }
}

/**
 * 从加密字符串拿到字符串内容
 *
 * @return 解密后的字符串，为空或解密失败时返回空字符串
 */
fun String?.getEncryptedString(isNews: Boolean = false): String {
    if (this == null) return ""
    // No decoder for these strings is part of this build: every one counts as failing to decrypt.
    val bytes: ByteArray? = null
    // A null input, or no decrypted bytes, gives "".
    return bytes?.let { String(it, Charset.forName("UTF-8")) } ?: ""
}

/** The string, or "" for null. */
fun String?.toSafeString(): String = this ?: ""

/**
 * Returns min(this, count) distinct values in [0, this), in the order they were drawn. For
 * example, 5.getRandomCount(3) might give [4, 0, 2]. When this or count is 0 or less, the loop
 * never runs and the list is empty.
 */
fun Int.getRandomCount(count: Int): List<Int> {
    val result = mutableListOf<Int>()
    while (result.size < Math.min(this, count)) {
        val index = Random().nextInt(this)
        // Duplicates are thrown away and drawn again, so the loop keeps going until enough unique
        // indices have been found.
        if (!result.contains(index)) {
            result.add(index)
        }
    }
    return result
}
