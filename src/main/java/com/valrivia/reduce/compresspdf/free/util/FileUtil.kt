package com.valrivia.reduce.compresspdf.free.util

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FileUtil {
    /**
     * Copies the picked document into the app's cache under its display name, so the compress
     * dialog shows the name the user picked, and returns the copy.
     */
    @Throws(IOException::class)
    fun from(context: Context, uri: Uri): File {
        val file = File(context.cacheDir, getFileName(context, uri))
        context.contentResolver.openInputStream(uri)!!.use { input ->
            FileOutputStream(file).use { output -> input.copyTo(output) }
        }
        return file
    }

    /**
     * Reads OpenableColumns.DISPLAY_NAME; without one, the last segment of the Uri is used.
     */
    private fun getFileName(context: Context, uri: Uri): String {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0)
            }
        }
        return uri.lastPathSegment!!
    }
}
