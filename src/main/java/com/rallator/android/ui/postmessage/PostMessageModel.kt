/*
 * Holds the chosen picture paths and the post outcome, and runs a two-step post:
 * uploadImagesAndPost shows a loading dialog, copies each picture's cached JPEG under an
 * index-suffixed name and uploads the copies as one multipart map. When the upload callback yields
 * a non-blank message, that string goes to postTopic as the image reference, which sends the topic
 * and sets postResult to true. Closing the dialog is left to the action objects handed to
 * RetrofitUtil.dealHttp.
 */
package com.rallator.android.ui.postmessage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.rallator.android.base.BaseActivity
import com.rallator.android.bean.ErrorRes
import com.rallator.android.bean.request.PostTopicRequest
import com.rallator.android.customview.LoadingDialogs
import com.rallator.android.http.NetworkModule
import com.rallator.android.http.RetrofitUtil
import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File
import java.util.TreeMap

class PostMessageModel : ViewModel() {

	//图片地址列表
	var pictures: MutableLiveData<ArrayList<String>>? = null
		get() {
			// Built on first read with an empty list, so pictures?.value is non-null unless a
			// caller stores null.
			if (field == null) {
				field = MutableLiveData()
				field?.value = ArrayList()
			}
			return field
		}

	var postResult: MutableLiveData<Boolean>? = null
		get() {
			// Unlike pictures, no initial value is set, so it stays null until a post completes.
			if (field == null) {
				field = MutableLiveData()
			}
			return field
		}

	fun uploadImagesAndPost(
		context: BaseActivity,
		title: String,
		content: String
	) {
		LoadingDialogs.show(context)

		//上传图片
		val imgMap = TreeMap<String, RequestBody>(FileNameComparator)
		pictures?.value!!.forEachIndexed { index, localPath ->
			val imageDirPath =
				context.getExternalFilesDir("postmessageimg")?.path + File.separator
			// Expects a JPEG already cached under the MD5 of the local path; the picture at index
			// 2 is copied to postmessage_<md5>_2.jpg, so the same picture added twice gives two
			// parts.
			val originImgPath =
				imageDirPath + "postmessage_${EncryptUtils.encryptMD5ToString(localPath)}.jpg"
			val originFile = File(originImgPath)
			val newImgName =
				"postmessage_${EncryptUtils.encryptMD5ToString(localPath)}_$index.jpg"
			FileUtils.copy(originFile, File(imageDirPath + newImgName))
			val destFile = File(imageDirPath + newImgName)
			// A picture whose copy is missing is skipped, and the upload goes ahead with the
			// others.
			if (destFile.exists()) {
				val body = RequestBody.create(
					MediaType.parse("multipart/form-data"),
					destFile
				)
				// The key closes the part name's quote and adds a filename attribute, so each part
				// is sent as a file named after destFile.
				imgMap["file\"; filename=\"${destFile.name}"] = body
			}
		}
		RetrofitUtil.dealHttp(
			context,
			NetworkModule.getIoApiService().uploadImage(imgMap),
			NoOpAction,
			ErrorDismissAction
		) { errorRes: ErrorRes? ->
			if (errorRes != null) {
				// The reply's message is reused as the image string for the topic; if it is null
				// or blank, no topic is sent.
				val topicImgs = errorRes.message
				if (!topicImgs.isNullOrBlank()) {
					postTopic(context, title, content, errorRes.message!!)
				}
			}
		}
	}

	fun postTopic(
		context: CoroutineScope,
		title: String,
		content: String,
		message: String
	) {
		// Arguments are positional: content, the uploaded image string, the fixed value "common",
		// then title.
		val postTopicRequest =
			PostTopicRequest(
				content,
				message,
				"common",
				title
			)
		RetrofitUtil.dealHttp(
			context,
			NetworkModule.getApiService().postTopic(
				postTopicRequest
			),
			DismissLoadingAction
		) {
			// This is the only write to postResult, and it only ever stores true.
			postResult?.value = true
		}
	}

}
