/*
 * Loads images into an ImageView with Glide and converts bitmaps to and from Base64. When
 * SpManager.isGraphFreeModeOn() is true and the flag argument stays true, loadImage does nothing,
 * while loadImageWithDefault shows the default drawable. convertToString shrinks the bitmap and
 * JPEG-compresses it before encoding, and convertToBitmap only decodes.
 */
package com.zendarel.wzdq.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.support.v4.app.ActivityCompat
import android.util.Base64
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zendarel.wzdq.manager.SpManager
import java.io.ByteArrayOutputStream

fun ImageView.loadImage(url: String?, showCircle: Boolean = false, showDependsonGraphFreeMode: Boolean = true){
    if (SpManager.isGraphFreeModeOn() && showDependsonGraphFreeMode){
        return
    }
    if (showCircle){
        val requestOptions = RequestOptions.circleCropTransform()
        Glide.with(context).load(url).apply(requestOptions).into(this)
    }else{
        Glide.with(context).load(url).into(this)
    }
}

fun ImageView.loadImageWithDefault(url: String?, defaultImageId: Int, showDependsonGraphFreeMode: Boolean = true, width:Int = -1, height:Int = -1){
    if (SpManager.isGraphFreeModeOn() && showDependsonGraphFreeMode){
        this.setImageDrawable(ActivityCompat.getDrawable(context, defaultImageId))
        return
    }
    val requestOptions = RequestOptions()
    // -1 means no explicit size override
    if (width != -1 && height != -1){
        // The override applies only when both sizes are given, so one dimension on its own is
        // ignored.
        requestOptions.override(width, height)
    }
    // The same drawable shows while the image loads and replaces it if the load fails.
    requestOptions.placeholder(defaultImageId)
    requestOptions.error(defaultImageId)
    Glide.with(context).load(url).apply(requestOptions).into(this)
}

fun Bitmap.compressByRatio(widthRatio: Float, heightRatio: Float): Bitmap {
    val matrix = Matrix()
    matrix.postScale(widthRatio, heightRatio)
    // Scales the whole bitmap without filtering; for example, a 1000x800 bitmap at 0.3 becomes
    // 300x240.
    val bitmapCompress = Bitmap.createBitmap(this, 0, 0, this.width, this.height, matrix, false)
    return bitmapCompress
}

fun Bitmap.convertToString(): String {
    //缩放图片的尺寸
    val scaleBitmap = this.compressByRatio(0.3f, 0.3f)
    //压缩
    val bos = ByteArrayOutputStream()
    // Quality 40 favours a small Base64 string over image detail.
    scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos)//参数100表示不压缩
    val bytes = bos.toByteArray()
    return Base64.encodeToString(bytes, Base64.DEFAULT)
}

fun String.convertToBitmap():Bitmap {
    val bytes = Base64.decode(this, Base64.DEFAULT)
    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    return bitmap
}
