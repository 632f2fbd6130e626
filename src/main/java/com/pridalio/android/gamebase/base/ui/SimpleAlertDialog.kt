/*
 * Shows a two-button AlertDialog through runCallback, which runs the whole build-and-show block.
 */
package com.pridalio.android.gamebase.base.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.pridalio.android.gamebase.util.runCallback

/**
 * Declared as an object, so it keeps no state between calls.
 */
object SimpleAlertDialog {
    /**
     * Shows a two-button alert over the activity, on the main thread; nothing shows over an
     * activity that is finishing.
     */
    @JvmStatic
    fun show(
        activity: Activity,
        themeResId: Int,
        title: String?,
        message: String?,
        positiveText: String?,
        positiveListener: DialogInterface.OnClickListener?,
        negativeText: String?,
        negativeListener: DialogInterface.OnClickListener?,
        cancelListener: DialogInterface.OnCancelListener?,
        cancelable: Boolean
    ) = runCallback {
        // Checked inside the block, when it runs, so an activity that began finishing after show
        // was called is also skipped.
        if (!activity.isFinishing) {
            // A themeResId of 0 makes the builder use the activity's default alert dialog theme.
            AlertDialog.Builder(activity, themeResId)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setOnCancelListener(cancelListener)
                .setCancelable(cancelable)
                .show()
        }
    }
}
