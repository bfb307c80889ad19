// Stand-in for the app-store update service (com.google.android.play.core 1.x), which no registry
// serves. No store is asked: there is no update unless a test calls StandInAppUpdateManager.setUpdate.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.tasks.Task;

public interface AppUpdateManager {
    Task<AppUpdateInfo> getAppUpdateInfo();

    boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException;

    Task<Void> completeUpdate();
}
