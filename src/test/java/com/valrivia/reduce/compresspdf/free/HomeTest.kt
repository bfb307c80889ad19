/*
 * Tests MainActivity's home behaviour outside compression: where each tile leads when selected
 * through onitemclick, exiting with two back presses, clearing a reward flag kept in the
 * activity's preferences, and the uncaught-exception handler that the application class installs.
 * Each test builds its own MainActivity after prepareDevice.
 */
package com.valrivia.reduce.compresspdf.free

import android.content.Intent
import android.os.Looper
import com.valrivia.reduce.compresspdf.free.AppStart.Companion.prepareDevice
import com.valrivia.reduce.compresspdf.free.activity.CompressedPdfActivity
import com.valrivia.reduce.compresspdf.free.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun setUp() = prepareDevice()

    @Test
    fun eachTileOpensItsPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selects a tile by position and pops the start it caused; the callers' !! fails when none
        // was made.
        val started = { pos: Int -> main.onitemclick(pos); shadowOf(main).nextStartedActivity }

        assertEquals(CompressedPdfActivity::class.java.name, started(0).component!!.className)

        // Tile 1 wraps a plain-text ACTION_SEND in a chooser. Its subject is the app name, and its
        // text holds a recommendation with the store listing for this package.
        val chooser = started(1)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertEquals(main.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(
            "Let me recommend you this application\n\nhttps://play.google.com/store/apps/details?id=com.valrivia.reduce.compresspdf.free"))

        // Tiles 2 and 3 open web pages with ACTION_VIEW.
        val more = started(2)
        assertEquals(Intent.ACTION_VIEW, more.action)
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Apps", more.dataString)
        assertEquals("https://developer.example/policy/privacy_policy_pc.html", started(3).dataString)
    }

    @Test
    fun backTwiceWithinThreeSecondsExits() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first press only toasts. After 3000 ms the window has passed, so the next press
        // again only toasts, and a press right after it finishes the activity.
        main.onBackPressed()
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aRewardFlagIsClearedAfter24Hours() {
        // Two rounds. A flag set 24 h and 1 s ago (86_400_000 + 1000 ms) must be cleared; one set
        // 23 h and 1 s ago must be kept.
        for ((hoursAgo, cleared) in listOf(24L to true, 23L to false)) {
            // Only created, so the flag and time are stored before start and resume; the checks
            // run after resume.
            val controller = Robolectric.buildActivity(MainActivity::class.java).create()
            // The activity's own private preferences, where the flag and its time are kept.
            val prefs = controller.get().getPreferences(0)
            val time = System.currentTimeMillis() - hoursAgo * 3_600_000 - 1000
            prefs.edit().putBoolean(controller.get().getString(R.string.rewardVideoshown), true)
                .putLong(controller.get().getString(R.string.rewardVideoshowntime), time).commit()
            controller.start().resume()
            assertEquals(!cleared, prefs.getBoolean(controller.get().getString(R.string.rewardVideoshown), false))
            // Clearing also resets the time to 0; the default -1 would show a missing key.
            assertEquals(if (cleared) 0 else time, prefs.getLong(controller.get().getString(R.string.rewardVideoshowntime), -1))
        }
    }

    @Test
    fun anUncaughtExceptionIsLoggedNewestFirstThenPassedOn() {
        val passedOn = ArrayList<String?>()
        // Installed before the application's onCreate, so the app's handler can pass crashes on to
        // this one, which records their messages.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn.add(e.message) }
        // Running onCreate again installs the application's handler over the test's.
        RuntimeEnvironment.getApplication().onCreate()
        // Each crash runs on its own thread, and join waits until the handler has run.
        val crash = { message: String ->
            val thread = Thread { throw IllegalStateException(message) }
            thread.start()
            thread.join()
        }
        crash("first crash")
        crash("second crash")
        // The log in MyApplicationClass.data lists the newest crash first, so "second crash"
        // appears before "first crash".
        val log = MyApplicationClass.data!!
        assertTrue(log.contains("IllegalStateException: second crash"))
        assertTrue(log.indexOf("second crash") < log.indexOf("first crash"))
        // Both crashes reach the earlier handler, in the order they happened.
        assertEquals(listOf("first crash", "second crash"), passedOn)
    }
}
