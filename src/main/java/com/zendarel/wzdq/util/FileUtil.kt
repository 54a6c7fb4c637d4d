package com.zendarel.wzdq.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import okhttp3.ResponseBody
import okio.Okio
import java.io.File

fun ResponseBody.writeToFile(path: String?): Boolean {
    return try {
        // Any failure, including a null path, yields false instead of throwing. The body is
        // appended, so a download resumed from the bytes on disk continues the file.
        val sink = Okio.buffer(Okio.appendingSink(File(path)))
        // The file and the body are closed also when the copy fails.
        use { sink.use { it.writeAll(source()) } }
        true
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
        false
    }

}


/**
 * 删除文件
 */
fun File.delete(){
    if(exists()){
        delete()
    }
}


/**
 * 根据文件路径判断文件是否是apk文件
 * @receiver File
 * @return Boolean
 */
fun File.isApkFile(): Boolean{
    return exists() && absolutePath.endsWith(".apk")
}

/**
 * 获取文件的扩展名
 */
fun String.extensionFromFilePath(): String {
    // Splits at the last dot: "wzdq-1.2.apk" gives "apk". A name starting with a dot gives "".
    val dotIndex = lastIndexOf(".")
    return if (dotIndex > 0) {
        substring(dotIndex + 1)
    } else {
        ""
    }
}

/**
 * 根据url获取文件名
 */
fun String.fileNameWithoutExtension(): String {
    // Uses the last slash and last dot: "/sdcard/wzdq/app.apk" gives "app", "app" gives "".
    val slashIndex = lastIndexOf("/")
    val dotIndex = lastIndexOf(".")
    return if (dotIndex > slashIndex) {
        substring(slashIndex + 1,dotIndex)
    } else {
        ""
    }
}


fun File.installApk(context: Context) {
    if(!exists()||name.extensionFromFilePath()!="apk"){
        return
    }
    val intent = Intent(Intent.ACTION_VIEW)
    // Needed when the context is not an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    val uri: Uri
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        uri = FileProvider.getUriForFile(context, context.packageName + ".fileProvider", this)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
    } else {
        intent.setDataAndType(Uri.parse("file://" + this.absolutePath),
                "application/vnd.android.package-archive")
    }
    context.startActivity(intent)
}

/**
 * 把文件夹中的文件与子文件夹都删掉，这样空文件夹也就都没有了
 */
fun File.deleteAll() {
    if (!exists() || !isDirectory)
        return
    // Children go first, because a directory that still has contents is not deleted.
    for (item in listFiles()) {
        if (item.isFile)
            item.delete()
        else if (item.isDirectory) {
            item.deleteAll()
        }
    }
    delete()
}


fun File.totalSize(): Long {
    var count = 0L
    try {
        // On a plain file this is null, and the resulting exception leaves the count at 0.
        val files = listFiles()
        for (index in files.indices) {
            if (files[index].isDirectory) {
                count += files[index].totalSize()
            } else {
                count += files[index].length()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return count
}
