package com.pridalio.android.gamebase.webview.uploader

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Process
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import java.io.File

/**
 * Answers a web page's file input: files picked in a chooser (request 38601), or a photo taken
 * with the camera (request 38602), asking for the camera permission first (request 10) when the
 * app declares it and it is not granted.
 */
class FileUploader internal constructor(
    private val capture: Boolean,
    private val onDone: () -> Unit,
    private val onMessage: (String) -> Unit
) {
    /**
     * The page's callback while a chooser, camera or permission request is open. It is null once
     * answered or released.
     */
    private var callback: ValueCallback<Array<Uri>>? = null
    private var cacheDir: File? = null

    fun showFileChooser(activity: Activity, callback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?) {
        this.callback = callback
        // Without capture, the page's own accept types shape the chooser intent. With no params,
        // any openable file is offered.
        if (!capture) {
            val intent = params?.createIntent()
                ?: Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
            activity.startActivityForResult(intent, REQUEST_FILE)
        } else if (needsCameraPermission(activity)) {
            // Capture waits for the permission answer, which arrives in
            // onRequestPermissionsResult.
            activity.requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_PERMISSION)
        } else {
            startCapture(activity)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: ValueCallback<Array<Uri>>) {
        // Any result other than RESULT_OK, a cancel included, answers the page with null.
        val result = when {
            resultCode != Activity.RESULT_OK -> null
            // A capture gives at most one file. For a pick, clip data (several files) wins over
            // the single data URI.
            requestCode == REQUEST_CAPTURE -> saveCapture(data)?.let { arrayOf(it) }
            else -> data?.clipData?.let { clip -> Array(clip.itemCount) { clip.getItemAt(it).uri } }
                ?: data?.data?.let { arrayOf(it) }
        }
        // The page is answered on every path, even with null, and the stored callback is then
        // cleared.
        finish(callback, result)
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty grant array, as when the request is interrupted, counts as a denial.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            startCapture(activity)
        } else {
            onMessage("The camera permission was denied.")
            callback?.let { finish(it, null) }
        }
    }

    /**
     * Closes a chooser or camera still open for this uploader; the page gets no answer.
     */
    fun release(activity: Activity) {
        // Only activities started from this one with these request codes are closed. If none is
        // open, nothing happens.
        activity.finishActivity(REQUEST_FILE)
        activity.finishActivity(REQUEST_CAPTURE)
        callback = null
    }

    /**
     * Only an app that declares CAMERA must hold the grant before starting the camera intent. An
     * app that does not declare it starts the intent without asking.
     */
    private fun needsCameraPermission(activity: Activity): Boolean {
        val requested = activity.packageManager
            .getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        return requested?.contains(Manifest.permission.CAMERA) == true &&
            activity.checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED
    }

    private fun startCapture(activity: Activity) {
        // Kept for saveCapture, which runs after the camera returns.
        cacheDir = activity.cacheDir
        activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE)
    }

    /**
     * The camera app hands back a small picture in the "data" extra; it is saved as a JPEG file
     * that the web view can read.
     */
    private fun saveCapture(data: Intent?): Uri? {
        @Suppress("DEPRECATION")
        val bitmap = data?.extras?.get("data") as? Bitmap ?: return null
        // With no cache folder (capture never started), nothing is saved and the page gets null.
        // The millisecond stamp keeps files of separate captures apart.
        val file = File(cacheDir ?: return null, "gamebase_capture_${System.currentTimeMillis()}.jpg")
        // JPEG quality 90 of 100. use closes the stream even if compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    private fun finish(callback: ValueCallback<Array<Uri>>, result: Array<Uri>?) {
        callback.onReceiveValue(result)
        this.callback = null
        onDone()
    }

    companion object {
        private const val REQUEST_FILE = 38601
        private const val REQUEST_CAPTURE = 38602
        private const val REQUEST_PERMISSION = 10
    }
}
