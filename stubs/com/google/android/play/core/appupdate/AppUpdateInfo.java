// Stand-in for the app-store update service (com.google.android.play.core 1.x), which no registry
// serves. No store is asked: there is no update unless a test calls StandInAppUpdateManager.setUpdate.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public final class AppUpdateInfo {
    private final int updateAvailability;
    private final int installStatus;

    AppUpdateInfo(int updateAvailability, int installStatus) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    /** An available update may be installed either way. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return updateAvailability == UpdateAvailability.UPDATE_AVAILABLE;
    }

    public int installStatus() {
        return installStatus;
    }
}
