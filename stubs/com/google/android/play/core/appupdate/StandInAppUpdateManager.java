// Stand-in for the app-store update service (com.google.android.play.core 1.x), which no registry
// serves. No store is asked: there is no update unless a test calls StandInAppUpdateManager.setUpdate.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

/** The update state of this process, as the store would report it. */
public final class StandInAppUpdateManager implements AppUpdateManager {
    private static AppUpdateInfo state = new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.UNKNOWN);

    /** For tests only: what the store reports from now on. */
    public static void setUpdate(int updateAvailability, int installStatus) {
        state = new AppUpdateInfo(updateAvailability, installStatus);
    }

    @Override
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(state);
    }

    /** The flow is the store's page of the app, started for the caller's result. */
    @Override
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode) {
        Uri page = Uri.parse("market://details?id=" + activity.getPackageName());
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, page), requestCode);
        return true;
    }

    /** Installs the downloaded update: afterwards there is none left. */
    @Override
    public Task<Void> completeUpdate() {
        setUpdate(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.INSTALLED);
        return new Task<>(null);
    }
}
