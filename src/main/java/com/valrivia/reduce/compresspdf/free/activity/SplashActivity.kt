/*
 * Shows a splash layout while asking Google Play whether an immediate in-app update is available,
 * then moves on to MainActivity after a fixed delay. requestUpdate runs once from onCreate and
 * either starts the immediate update flow or calls proceedtonext. The flow's outcome comes back
 * through onActivityResult under MY_REQUEST_CODE. onResume checks again each time the screen
 * returns, finishing a downloaded update or reopening an immediate flow that is already running.
 * Each path that reaches the main screen goes through proceedtonext, which also finishes this
 * activity.
 */
package com.valrivia.reduce.compresspdf.free.activity

import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.google.android.play.core.tasks.Task
import com.valrivia.reduce.compresspdf.free.R

class SplashActivity : AppCompatActivity() {

    /**
     * Request code shared by both startUpdateFlowForResult calls; onActivityResult ignores results
     * that carry any other code.
     */
    private val MY_REQUEST_CODE = 12

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        try {
            requestUpdate()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true only when the recorded installer package is one of the two listed; a null
     * installer gives false.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun isFromPlay(): Boolean {
        val validInstallers: List<String> =
            ArrayList(listOf("com.android.vending", "com.google.android.feedback"))
        // API 30 and later read the installer from getInstallSourceInfo, which can throw
        // NameNotFoundException, hence the @Throws; older versions use getInstallerPackageName.
        val installer =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) packageManager.getInstallSourceInfo(
                packageName
            ).installingPackageName else packageManager.getInstallerPackageName(packageName)
        return installer != null && validInstallers.contains(installer)
    }

    private fun requestUpdate() {
        try {
            val appUpdateManager = AppUpdateManagerFactory.create(this)
            // Task that resolves to the current update info.
            val appUpdateInfoTask: Task<AppUpdateInfo?> = appUpdateManager.appUpdateInfo
            // The update flow starts only when an update is available and the immediate type is
            // allowed. In every other case, or when the lookup or the flow's start fails (see the
            // failure listener), the splash moves on to MainActivity.
            appUpdateInfoTask.addOnSuccessListener { result: AppUpdateInfo? ->
                if (result!!.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && result.isUpdateTypeAllowed(
                        AppUpdateType.IMMEDIATE
                    )
                ) {
                    try {
                        // The flow takes over the screen, and its result arrives in
                        // onActivityResult with MY_REQUEST_CODE, which decides whether to
                        // continue.
                        appUpdateManager.startUpdateFlowForResult(
                            result,
                            AppUpdateType.IMMEDIATE,
                            this@SplashActivity,
                            MY_REQUEST_CODE
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        e.printStackTrace()
                        // If the flow cannot be launched, the app continues without updating.
                        proceedtonext()
                    }
                } else {
                    proceedtonext()
                }
            }
            appUpdateInfoTask.addOnFailureListener { e: Exception? -> proceedtonext() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (requestCode == MY_REQUEST_CODE) {
                when (resultCode) {
                    // A completed update continues to the main screen. A cancelled update closes
                    // the app without opening MainActivity. A failed update also continues to the
                    // main screen.
                    RESULT_OK -> {
                        proceedtonext()
                    }

                    RESULT_CANCELED -> {
                        finish()
                    }

                    else -> {
                        proceedtonext()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onResume() {
        super.onResume()
        try {
            val appUpdateManager = AppUpdateManagerFactory.create(this)
            // Runs on every resume, including the return from the update screen, so an update that
            // finished downloading or an immediate flow that is still running is picked up here.
            appUpdateManager.appUpdateInfo.addOnSuccessListener(OnSuccessListener { appUpdateInfo: AppUpdateInfo? ->
                if (appUpdateInfo!!.installStatus() == InstallStatus.DOWNLOADED) {
                    // Installs the update that has already been downloaded, then schedules the
                    // move to MainActivity as the other paths do.
                    appUpdateManager.completeUpdate()
                    proceedtonext()
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    try {
                        // An immediate update that is already running is reopened, so the user
                        // returns to it instead of the splash; a launch failure here is only
                        // logged and does not move on.
                        appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            this@SplashActivity,
                            MY_REQUEST_CODE
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun proceedtonext() {
        try {
            // Each call waits 2500 ms on the current thread's looper, then opens MainActivity and
            // finishes the splash so that Back does not return to it.
            Handler().postDelayed({
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            }, 2500)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
