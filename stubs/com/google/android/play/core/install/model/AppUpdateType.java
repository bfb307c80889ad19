// Stand-in for the app-store update service (com.google.android.play.core 1.x), which no registry
// serves. No store is asked: there is no update unless a test calls StandInAppUpdateManager.setUpdate.
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int IMMEDIATE = 1;

    private AppUpdateType() {
    }
}
