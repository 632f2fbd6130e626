/*
 * Names the release stages alpha, beta and real and checks a string against them. Each
 * single-stage check ignores case, so "BETA" passes isBeta.
 */
package com.pridalio.android.gamebase.core;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.util.Utility;

public final class ReleaseStage {
    public static final String STAGE_ALPHA = "alpha";
    public static final String STAGE_BETA  = "beta";
    public static final String STAGE_REAL  = "real";

    /**
     * Delegates to Utility.containsFieldValue with this class's name, and does not use the
     * equalsIgnoreCase comparisons below.
     */
    public static boolean isStageName(@NonNull String stageName) {
        return Utility.containsFieldValue(ReleaseStage.class.getName(), stageName);
    }

    public static boolean isAlpha(@NonNull String value) {
        return value.equalsIgnoreCase(STAGE_ALPHA);
    }

    public static boolean isBeta(@NonNull String value) {
        return value.equalsIgnoreCase(STAGE_BETA);
    }

    public static boolean isReal(@NonNull String value) {
        return value.equalsIgnoreCase(STAGE_REAL);
    }
}
