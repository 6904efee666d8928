/*
 * Creates the record directory and saves a remote image into the public Download folder. saveImage
 * shows a one-item dialog; choosing the item makes Glide load imageUrl as a bitmap tied to the
 * activity. Once it is ready, SaveImageTask writes it as a JPEG off the main thread, asks the
 * media scanner to index it, and shows the outcome as a toast.
 */
package com.allevio.module_common_business.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.support.v7.app.AlertDialog
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.allevio.module_common_business.config.CommonConfig

import java.io.File
import java.io.FileOutputStream

class FileUtils {

    companion object {
        fun initPath() {
            // mkdirs also creates any missing parent folders.
            val f = File( CommonConfig.RECORD_DIR)
            if (!f.exists()) {
                f.mkdirs()
            }
        }

        /**
         * 保存图片
         */
        fun saveImage(activity: Activity, imageUrl: String) {
            val builder = AlertDialog.Builder(activity)
            builder.setItems(arrayOf("保存图片"), object : DialogInterface.OnClickListener {
                // which is ignored because the dialog lists a single item.
                override fun onClick(dialog: DialogInterface, which: Int) {
                    Glide.with(activity).asBitmap()
                        .load(imageUrl)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                SaveImageTask(activity).execute(resource)
                            }
                        })
                }
            })
            builder.show()
        }
    }

    internal class SaveImageTask(private val context: Context) :
        AsyncTask<Bitmap, Void, String>() {

        //后台执行，比较耗时的操作都可以放在这里。注意这里不能直接操作UI。
        override fun doInBackground(vararg params: Bitmap): String {
            // Stays the failure message unless every step below completes, including when an
            // exception is caught.
            var result = "保存失败"
            try {
                val sdcard = Environment.getExternalStorageDirectory().toString()

                val file = File("$sdcard/Download")
                if (!file.exists()) {
                    file.mkdirs()
                }

                // Naming by the current millisecond time keeps successive saves from sharing a
                // name unless they fall in the same millisecond.
                val imageFile = File(file.absolutePath, "${System.currentTimeMillis()}.jpg")
                FileOutputStream(imageFile).use { fos ->
                val image = params[0]
                image.compress(Bitmap.CompressFormat.JPEG, 100, fos)

                // Flushed, and closed by use, before the scan request, so the scanner reads the
                // complete file.
                fos.flush()
                }

                val uri = Uri.fromFile(imageFile)
                //发送广播通知更新图库，这样系统图库可以找到这张图片
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
                result = "图片成功保存至${file.absolutePath}目录"
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }


        //当后台操作结束时，此方法将会被调用，计算结果将做为参数传递到此方法中，直接将结果显示到UI组件上
        override fun onPostExecute(result: String) {
            // Runs on the main thread, so the toast can be shown here with the message built in
            // doInBackground.
            Toast.makeText(context, result, Toast.LENGTH_SHORT).show()
        }
    }
}
