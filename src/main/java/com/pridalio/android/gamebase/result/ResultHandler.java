/*
 * Keeps one pending close callback between the customer-service button and the result of the page
 * it opens. That callback fires only if the host activity forwards its onActivityResult here, and
 * at most once per press.
 */
package com.pridalio.android.gamebase.result;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.util.StringUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shows the ban popup. Its customer-service button opens the CS page for a result; the popup
 * counts as closed when that page returns.
 */
public class ResultHandler {
    /**
     * onActivityResult matches only this request code; other results are ignored.
     */
    static final int REQUEST_CODE_CUSTOMER_SERVICE = 0x7B01;

    private Runnable pendingOnClosed;

    public void showBanInfo(final Activity activity, final BanInfo banInfo, final Runnable onClosed) {
        DateFormat format = DateFormat.getDateTimeInstance();
        // Begin and end dates go through new Date as epoch milliseconds and print in the default
        // locale's date-time format; the CS info line is added only when it is non-empty.
        String message = banInfo.getMessage()
                + "\n\nUser ID: " + banInfo.getUserId()
                + "\n" + format.format(new Date(banInfo.getBeginDate())) + " ~ " + format.format(new Date(banInfo.getEndDate()))
                + (StringUtils.isEmpty(banInfo.getCsInfo()) ? "" : "\n" + banInfo.getCsInfo());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Banned")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onClosed.run());
        if (!StringUtils.isEmpty(banInfo.getCsUrl())) {
            builder.setNeutralButton("Customer Service", (dialog, which) -> {
                pendingOnClosed = onClosed;
                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(banInfo.getCsUrl())), REQUEST_CODE_CUSTOMER_SERVICE);
            });
        }
        builder.show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CUSTOMER_SERVICE && pendingOnClosed != null) {
            // The callback is cleared before it runs, so a repeated result does nothing; any
            // resultCode, cancel included, counts as closed.
            Runnable onClosed = pendingOnClosed;
            pendingOnClosed = null;
            onClosed.run();
        }
    }
}
