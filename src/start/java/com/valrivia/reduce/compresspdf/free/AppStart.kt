package com.valrivia.reduce.compresspdf.free

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import device.MediaStoreProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Starts the app under Robolectric as a device would: `mvn -q test -Dtest=AppStart`. It launches
 * the launcher activity that the manifest names, lets it go on to the next screen, prints which
 * screen that is and saves a picture of it as target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        prepareDevice()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        val next = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
            .setup().get()
        settle()
        println("Reached: ${screen.javaClass.simpleName}")
        val root = screen.window.decorView
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        File("target").mkdirs()
        FileOutputStream("target/start.png").use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved: target/start.png")
    }

    companion object {
        /**
         * What a device has: shared storage that holds the public folders, its MediaStore, and the
         * storage permissions that the user granted.
         */
        @JvmStatic
        fun prepareDevice() {
            val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            ShadowEnvironment.setExternalStorageDirectory(downloads.parentFile!!.toPath())
            Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }

        /** Lets background work (image loading, AsyncTasks) finish and the main thread catch up. */
        @JvmStatic
        fun settle(done: () -> Boolean = { false }) {
            repeat(40) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                if (done()) return
                Thread.sleep(50)
            }
        }
    }
}
