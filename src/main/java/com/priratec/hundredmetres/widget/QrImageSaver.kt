package com.priratec.hundredmetres.widget

import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.renvafen.utils.ToastUtils

/**
 * Saves a QR code image (customer service, invitation) from its URL into the phone's gallery.
 */
object QrImageSaver {

    /** Loads the image, inserts it into the gallery and toasts the outcome; a null URL toasts failure. */
    @JvmStatic
    fun saveQrImage(context: Context?, url: String?) {
        if (context == null) return
        if (url.isNullOrEmpty()) {
            ToastUtils.show(context, "保存失败，请重试")
            return
        }
        Glide.with(context).load(url).asBitmap().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                val uri = MediaStore.Images.Media.insertImage(context.contentResolver, resource,
                        "qr_" + System.currentTimeMillis(), null)
                ToastUtils.show(context, if (uri != null) "已保存到相册" else "保存失败，请重试")
            }

            override fun onLoadFailed(e: Exception?, errorDrawable: android.graphics.drawable.Drawable?) {
                ToastUtils.show(context, "保存失败，请重试")
            }
        })
    }
}
