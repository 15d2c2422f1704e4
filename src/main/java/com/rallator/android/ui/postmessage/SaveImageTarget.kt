/*
 * Receives the drawable Glide loaded for a grid cell and shows it in that cell's picture view. It
 * then saves it as a JPEG in the activity's app-specific image folder, which is cleared when the
 * screen is created. The file name is the prefix, an underscore and the MD5 hex of the item URL
 * plus ".jpg", so the same URL always maps to the same file and a reload overwrites it.
 */
package com.rallator.android.ui.postmessage

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.ImageUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.rallator.android.R
import com.rallator.android.bean.NineGridImageBean
import java.io.File

class SaveImageTarget(private val adapter: PostMessageActivity.PostMessageAdapter, private val helper: BaseViewHolder, private val item: NineGridImageBean) : com.bumptech.glide.request.target.SimpleTarget<Drawable>() {

    override fun onResourceReady(image: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
        val view: ImageView? = helper.getView(R.id.iv_picture)
        view?.setImageDrawable(image)
        val targetDir = adapter.activity.getExternalFilesDir(PostMessageActivity.IMAGE_DIR_NAME)
        val target = "${targetDir?.path}${File.separator}${PostMessageActivity.IMAGE_FILE_PREFIX}_${EncryptUtils.encryptMD5ToString(item.url)}${".jpg"}"
        // Saves the drawable as loaded with the adapter's 480 by 480 override, not the original
        // file.
        ImageUtils.save(ImageUtils.drawable2Bitmap(image), target, Bitmap.CompressFormat.JPEG)
    }

}
