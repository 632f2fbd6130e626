// Interim: holds the place of GamebaseInternalReport.kt's reportFuncError while that file is left out of the build (it needs GamebaseCore); delete this file when GamebaseInternalReport.kt comes in.
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;

public final class GamebaseInternalReportKt {
    /**
     * No internal report exists before GamebaseCore builds one, so the error is only logged.
     */
    public static void reportFuncError(String funcName, String errorLog, GamebaseException gbException) {
        Logger.w("GamebaseInternalReport", funcName + ": " + errorLog + " (" + gbException + ")");
    }
}
