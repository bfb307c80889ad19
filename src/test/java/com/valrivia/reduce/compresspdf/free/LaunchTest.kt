/*
 * Tests SplashActivity: its timed hand-off to MainActivity and the in-app update check it runs on
 * launch. StandInAppUpdateManager.setUpdate sets the update availability and install status the
 * update manager reports. setUp sets "no update", and tests change it before calling launch.
 * launch builds and sets up the splash, and waitSplash runs the main looper 2500 ms ahead so timed
 * work can fire.
 */
package com.valrivia.reduce.compresspdf.free

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.StandInAppUpdateManager
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.valrivia.reduce.compresspdf.free.AppStart.Companion.prepareDevice
import com.valrivia.reduce.compresspdf.free.AppStart.Companion.settle
import com.valrivia.reduce.compresspdf.free.activity.MainActivity
import com.valrivia.reduce.compresspdf.free.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before
    fun setUp() {
        prepareDevice()
        // Set before each test so every launch starts with no update offered unless a test says
        // otherwise.
        StandInAppUpdateManager.setUpdate(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.UNKNOWN)
    }

    private fun launch(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun waitSplash() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))

    @Test
    fun splashGoesOnToTheHomeTiles() {
        val splash = launch()
        // Nothing starts at 2400 ms; by 2500 ms MainActivity has started and the splash is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        // Built with the splash's own intent, as the system would.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val grid = main.findViewById<RecyclerView>(R.id.recyclerview)
        val icon = { i: Int -> grid.getChildAt(i).findViewById<ImageView>(R.id.ivMenu).drawable }
        // Waits until four tiles exist with their icons loaded, or until settle's rounds run out;
        // the next line then fails if icons are still missing.
        settle { grid.childCount == 4 && (0..3).all { icon(it) != null } }
        assertTrue((0..3).all { icon(it) != null })
        val names = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.tvMenu).text.toString() }
        assertEquals(listOf("Compressed PDFs", "Share App", "More Apps", "Privacy Policy"), names)
    }

    @Test
    fun anAvailableUpdateRunsTheImmediateFlow() {
        StandInAppUpdateManager.setUpdate(UpdateAvailability.UPDATE_AVAILABLE, InstallStatus.UNKNOWN)
        val accepted = launch()
        // With an update available, the immediate flow is started for a result with request code
        // 12, and the same intent sits in the plain started queue.
        val flow = shadowOf(accepted).nextStartedActivityForResult
        assertEquals(12, flow.requestCode)
        assertEquals(flow.intent, shadowOf(accepted).nextStartedActivity)
        waitSplash()
        // While the flow is unanswered, the splash does not move on even after its delay.
        assertNull(shadowOf(accepted).nextStartedActivity)
        // RESULT_OK lets the splash go on to MainActivity after the delay.
        shadowOf(accepted).receiveResult(flow.intent, Activity.RESULT_OK, null)
        waitSplash()
        assertEquals(MainActivity::class.java.name, shadowOf(accepted).nextStartedActivity.component!!.className)

        val cancelled = launch()
        // RESULT_CANCELED finishes the splash without starting anything.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        shadowOf(cancelled).nextStartedActivity
        waitSplash()
        assertTrue(cancelled.isFinishing)
        assertNull(shadowOf(cancelled).nextStartedActivity)

        val failed = launch()
        // Any other result code also lets the splash go on to MainActivity.
        shadowOf(failed).receiveResult(shadowOf(failed).nextStartedActivityForResult.intent, 1, null)
        shadowOf(failed).nextStartedActivity
        waitSplash()
        assertEquals(MainActivity::class.java.name, shadowOf(failed).nextStartedActivity.component!!.className)
    }

    @Test
    fun aDownloadedUpdateIsCompletedOnResume() {
        // An already downloaded update: after launch, the manager reports INSTALLED, showing the
        // splash completed it, and the splash still goes on.
        StandInAppUpdateManager.setUpdate(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.DOWNLOADED)
        val splash = launch()
        var status = -1
        AppUpdateManagerFactory.create(RuntimeEnvironment.getApplication()).appUpdateInfo
            .addOnSuccessListener { status = it.installStatus() }
        assertEquals(InstallStatus.INSTALLED, status)
        waitSplash()
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
    }
}
