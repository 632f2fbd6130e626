package com.pridalio.android.gamebase.loading

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import com.pridalio.android.gamebase.util.runCallback

/**
 * A spinning progress dialog over an activity. It may be called from any thread: the dialog is
 * handled on the main thread. A delayed show appears only if no hide() or dismiss() comes first.
 */
class LoadingIndicator {
    private val handler = Handler(Looper.getMainLooper())
    private var dialog: Dialog? = null
    private var pendingShow: Runnable? = null

    /**
     * Not cancelable, dimmed, and shown at once.
     */
    fun show(activity: Activity) = show(activity, false, true, 0)

    /**
     * @param cancelable whether the back key closes the indicator
     * @param dimBehind whether the activity behind is dimmed
     * @param delayMillis how long to wait before the indicator appears
     */
    fun show(activity: Activity, cancelable: Boolean, dimBehind: Boolean, delayMillis: Int) = runCallback {
        // Drops an earlier delayed show, so only the latest show() call takes effect.
        cancelPendingShow()
        val show = Runnable {
            // Once it runs, the show is no longer pending, so nothing is left to cancel.
            pendingShow = null
            showNow(activity, cancelable, dimBehind)
        }
        // A delay of zero or less shows the indicator at once, within this call.
        if (delayMillis > 0) {
            pendingShow = show
            handler.postDelayed(show, delayMillis.toLong())
        } else {
            show.run()
        }
    }

    /**
     * Hides the indicator; the next show() over the same activity shows it again.
     */
    fun hide() = runCallback {
        cancelPendingShow()
        dialog?.hide()
    }

    /**
     * Closes the indicator and lets its dialog go.
     */
    fun dismiss() = runCallback {
        cancelPendingShow()
        dialog?.dismiss()
        // Cleared so the next show() builds a new dialog instead of reusing a dismissed one.
        dialog = null
    }

    private fun cancelPendingShow() {
        pendingShow?.let { handler.removeCallbacks(it) }
        pendingShow = null
    }

    private fun showNow(activity: Activity, cancelable: Boolean, dimBehind: Boolean) {
        // Showing a dialog over a finishing activity can fail, so nothing is shown.
        if (activity.isFinishing) {
            return
        }
        // The dialog is reused only for the same activity; over another activity a new one
        // replaces it.
        val current = dialog?.takeIf { it.ownerActivity === activity } ?: Dialog(activity).also {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            it.setContentView(ProgressBar(activity))
            it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setOwnerActivity(activity)
            // The old dialog belongs to another activity, so it is closed before it is replaced.
            dialog?.dismiss()
            dialog = it
        }
        // Applied on every call, since a reused dialog keeps the settings of the previous show().
        current.setCancelable(cancelable)
        if (dimBehind) {
            current.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        } else {
            current.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        current.show()
    }
}
