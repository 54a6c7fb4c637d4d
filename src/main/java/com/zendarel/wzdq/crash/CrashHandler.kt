/*
 * Catches uncaught exceptions across the app, stores a JSON crash report and schedules a restart.
 * init must run first: it keeps the context and the previous default handler, then installs this
 * handler. On a crash, uncaughtException passes the throwable to dealException. That method saves
 * the report through SpManager and calls reStartApp, which uses AlarmManager to schedule
 * BrowserActivity about 800 ms ahead and then ends the process.
 */
package com.zendarel.wzdq.crash

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.zendarel.wzdq.activity.BrowserActivity
import com.zendarel.wzdq.app.WzdqApp.Companion.instance
import com.zendarel.wzdq.data.BugData
import com.zendarel.wzdq.manager.SpManager
import com.zendarel.wzdq.net.GsonProvider
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.Thread.UncaughtExceptionHandler

class CrashHandler : UncaughtExceptionHandler {

    /** 系统默认的异常处理器  */
    private var defaultHandler: UncaughtExceptionHandler? = null

    /** 程序的Context对象  */
    private var context: Context? = null

    /**
     * 初始化
     */
    fun init(context: Context) {
        this.context = context
        // The previous handler is kept so a crash this handler does not process can be passed back
        // to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * 保存崩溃日志并重启应用
     *
     * @param context
     * @param ex
     */
    private fun dealException(context: Context, ex: Throwable?): Boolean {
        return if (ex == null) {
            false
        } else {
            saveCrashData(context, ex)
            reStartApp()
            true
        }
    }

    /** 重新启动应用  */
    private fun reStartApp() {

        val restartIntent = Intent(instance, BrowserActivity::class.java)
        // NEW_TASK is needed to start an activity from a context that is not an activity.
        restartIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val restartPendIntent = PendingIntent.getActivity(
                instance, 0, restartIntent,
                PendingIntent.FLAG_ONE_SHOT)
        val mgr = instance.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        mgr.set(AlarmManager.RTC,
                System.currentTimeMillis() + 800, restartPendIntent)
        // The restart relies on the alarm set above, because exit ends the process at this call.
        System.exit(0)
        System.gc()
    }

    /**
     * 保存崩溃日志
     *
     * @param context
     * @param ex
     */
    private fun saveCrashData(context: Context, ex: Throwable) {
        //程序包管理操作管理类
        val pm = context.packageManager;
        val info = pm.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            val versionName = info.versionName

            val os = Build.VERSION.RELEASE
            val model = Build.MODEL
            // 获得错误信息
            val writer = StringWriter()
            val pw = PrintWriter(writer)
            ex.printStackTrace(pw)
            var cause: Throwable? = ex.cause
            // 把异常原因信息写入writer中
            cause?.printStackTrace(pw)
            cause = cause?.cause
            pw.close()// 记得关闭
            val result = writer.toString()
            // The report holds the package name, version name, OS release, device model and stack
            // trace text, serialized to JSON for storage.
            val bugData = BugData(context.packageName, versionName, os + "", model, result)
            val json = GsonProvider.gson.toJson(bugData)
            SpManager.saveCrashLog(json)

        }
    }

    override fun uncaughtException(thread: Thread?, ex: Throwable?) {
        // context must already have been set by init. dealException returns false only for a null
        // throwable, so a real crash takes the else branch.
        if (!dealException(context!!, ex!!) && defaultHandler != null) {
            //如果自定义的没有处理的话就让系统去处理  =》将异常交给默认的异常处理器处理
            defaultHandler!!.uncaughtException(thread, ex)
        } else {
            // 退出程序
            System.exit(1)
        }
    }
}
