/*
 * Asks the user to install or update a store service before purchase. It checks whether one
 * specific package is present and picks the dialog text from that. It then shows a dialog whose
 * buttons either open a download page or report cancellation to the listener.
 */
@file:JvmName("ServiceInstaller")

package com.pridalio.android.gamebase.purchase.toastiap.installer

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.safedk.android.utils.Logger

/**
 * An interface to install or update the purchase application or service after display the dialog.
 *
 * Note that this is only effective with the One Store.
 *
 * @param activity An activity to display dialog.
 * @param listener A listener to notify the result of task.
 */
internal fun installOrUpdate(activity: Activity, listener: InstallFinishedListener) {
    // If the package is present, the update wording is shown; otherwise the install wording. Both
    // use the same dialog and listener.
    if (isStoreAppInstalled(activity)) {
        showInstallDialog(activity, "원스토어 서비스 업데이트 후 구매가 가능합니다.\n원스토어 서비스를 업데이트하시겠습니까?", "업데이트", listener)
    } else {
        showInstallDialog(activity, "원스토어 서비스 설치 후 구매가 가능합니다.\n원스토어 서비스를 설치하시겠습니까?", "설치", listener)
    }
}

/**
 * Returns false both when no package manager is available and when the lookup throws because the
 * package is missing.
 */
private fun isStoreAppInstalled(context: Context): Boolean {
    return context.applicationContext.packageManager?.let {
        try {
            it.getPackageInfo("com.skt.skaf.OA00018282", 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        }
    } ?: false
}

private fun showInstallDialog(
    activity: Activity,
    message: String,
    positiveMessage: String,
    installFinishedListener: InstallFinishedListener
) {
    // setCancelable(false) stops dismissal by back press, so the user must press a button and one
    // of the two handlers runs.
    AlertDialog.Builder(activity)
        .setMessage(message)
        .setPositiveButton(positiveMessage) { _: DialogInterface?, _: Int ->
            onInstallClicked(
                activity,
                installFinishedListener
            )
        }
        .setNegativeButton("취소") { _: DialogInterface?, _: Int -> onCancelClicked(installFinishedListener) }
        .setCancelable(false)
        .show()
}

/**
 * Any exception from building or launching the view intent is turned into a result for the
 * listener.
 */
private fun onInstallClicked(activity: Activity, installFinishedListener: InstallFinishedListener) {
    try {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("http://m.onestore.co.kr/mobilepoc/etc/downloadGuide.omp")
        }
        startActivitySafely(activity, intent)
    } catch (e: Exception) {
        installFinishedListener.onInstallFinished(InstallResult.fromException(e))
    }
}

private fun onCancelClicked(installFinishedListener: InstallFinishedListener) =
    installFinishedListener.onInstallFinished(InstallResult.canceled())

/**
 * Logs the call, returns quietly for a null intent, then starts the activity; launch exceptions
 * propagate to the caller.
 */
public fun startActivitySafely(activity: Activity, intent: Intent?) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
    intent ?: return
    activity.startActivity(intent)
}
