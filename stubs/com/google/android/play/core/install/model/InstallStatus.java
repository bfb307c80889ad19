// Stand-in for the app-store update service (com.google.android.play.core 1.x), which no registry
// serves. No store is asked: there is no update unless a test calls StandInAppUpdateManager.setUpdate.
package com.google.android.play.core.install.model;

public final class InstallStatus {
    public static final int UNKNOWN = 0;
    public static final int INSTALLED = 4;
    public static final int DOWNLOADED = 11;

    private InstallStatus() {
    }
}
