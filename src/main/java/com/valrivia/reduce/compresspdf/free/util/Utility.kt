/*
 * Stateless helpers for date text, network status, storage permission and the public output
 * folder. The folder is Downloads plus ConfigPath.foldername. ConfigPath writes there directly
 * below Android 10.
 */
package com.valrivia.reduce.compresspdf.free.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.app.ActivityCompat
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Utility {

    fun formatDate(lastModified: Long): String {

        // The pattern uses fixed English month names in the default time zone. For example, 0
        // gives "01 Jan, 1970 12:00 AM" when the zone is UTC.
        val sdf = SimpleDateFormat("dd MMM, yyyy h:mm a", Locale.ENGLISH)
        return sdf.format(Date(lastModified))
    }

    fun isConnected(mContext: Context): Boolean {
        try {
            val cm = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            // A null active network gives false, and so does any exception caught below.
            return networkInfo != null && networkInfo.isAvailable && networkInfo.isConnected
        } catch (e: Exception) {
            Log.e("Connectivity Exception", e.message + "")
        }

        return false
    }

    /**
     * Below M, permissions are granted at install, so the method returns true without checking.
     */
    fun isReadWriteStoragePermissionGranted(activity: Activity, code: Int): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Returns false right after asking, so the caller has to continue from the
                // permission result that carries this code.
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), code)
                false
            } else {
                true
            }
        } else {
            return true
        }
    }

    fun saveFileFolder(): File {
        // The result of mkdirs is not checked, so the returned folder may still not exist.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/" + ConfigPath.foldername)
        if (!file.exists()) {
            file.mkdirs()
        }

        return file
    }
}
