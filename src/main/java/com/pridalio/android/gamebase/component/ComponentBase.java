package com.pridalio.android.gamebase.component;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseInternalReport;
import com.pridalio.android.gamebase.listener.LaunchingInfoUpdateListener;

/**
 * A module that GamebaseCore builds on each initialize(): it takes in the launching info, holds
 * the run's internal report and is released before the next run.
 */
public abstract class ComponentBase implements LaunchingInfoUpdateListener {
    /**
     * Null before setInternalReport and after release.
     */
    @Nullable
    private GamebaseInternalReport internalReport;

    public void setInternalReport(GamebaseInternalReport internalReport) {
        this.internalReport = internalReport;
    }

    /**
     * Drops the run's report; modules holding more override this.
     */
    public void release() {
        // Overrides call super.release(), or the report stays held into the next run.
        internalReport = null;
    }
}
