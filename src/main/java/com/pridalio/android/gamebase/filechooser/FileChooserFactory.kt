package com.pridalio.android.gamebase.filechooser

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.webkit.WebChromeClient
import com.pridalio.android.gamebase.webview.uploader.FileUploader

object FileChooserFactory {
    /**
     * An uploader that takes a photo with the camera when the page asks for an image capture and
     * a camera app is there, or else lets the user pick files.
     *
     * @param onDone called when the chooser has answered the page (with files or none)
     * @param onMessage shows a message to the user
     */
    @JvmStatic
    fun create(
        activity: Activity,
        params: WebChromeClient.FileChooserParams?,
        onDone: () -> Unit,
        onMessage: (String) -> Unit
    ): FileUploader {
        val capture = params != null && params.isCaptureEnabled &&
            params.acceptTypes.any { it.startsWith("image/") } &&
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(activity.packageManager) != null
        return FileUploader(capture, onDone, onMessage)
    }
}
