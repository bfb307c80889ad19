package com.valrivia.reduce.compresspdf.free

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrivia.reduce.compresspdf.free.AppStart.Companion.settle
import org.robolectric.Robolectric

/** Opens a file list screen as a user would, and lets its loading finish. */
fun <T : Activity> openList(type: Class<T>, intent: Intent = Intent()): T {
    val activity = Robolectric.buildActivity(type, intent).setup().get()
    settle()
    return activity
}

/** The file names in the rows that a file list screen shows. */
fun shown(activity: Activity): List<String> {
    val list = activity.findViewById<RecyclerView>(R.id.rcview)
    settle()
    return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.filename).text.toString() }
}
