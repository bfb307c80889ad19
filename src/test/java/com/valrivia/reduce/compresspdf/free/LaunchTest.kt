package com.valrivia.reduce.compresspdf.free

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrivia.reduce.compresspdf.free.AppStart.Companion.prepareDevice
import com.valrivia.reduce.compresspdf.free.AppStart.Companion.settle
import com.valrivia.reduce.compresspdf.free.activity.MainActivity
import com.valrivia.reduce.compresspdf.free.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before
    fun setUp() = prepareDevice()

    @Test
    fun splashGoesOnToTheHomeTiles() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val grid = main.findViewById<RecyclerView>(R.id.recyclerview)
        settle { grid.childCount == 4 && (0..3).all { grid.getChildAt(it).findViewById<ImageView>(R.id.ivMenu).drawable != null } }
        val names = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.tvMenu).text.toString() }
        assertEquals(listOf("Compressed PDFs", "Share App", "More Apps", "Privacy Policy"), names)
    }
}
