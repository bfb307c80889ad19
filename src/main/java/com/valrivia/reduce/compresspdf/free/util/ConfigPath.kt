package com.valrivia.reduce.compresspdf.free.util

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream

object ConfigPath {
    @JvmStatic
    fun getoutputPath(pdffile: File, mContext: Context, filename: String): String? {
        val uri = getOutUri(pdffile, mContext, filename)
        // A FileProvider uri has no DATA column, so below Android 10 the path is the file's own.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) getRealPathFromURI(mContext, uri) else File(Utility.saveFileFolder(), filename).absolutePath
    }

    internal val foldername = "VALRIVIA"


    /**
     * Copies downloadedFile into Downloads/VALRIVIA under filename. On Android 10 and up this
     * goes through a new MediaStore entry. Below that, it uses a FileProvider URI to the folder
     * from Utility.saveFileFolder. When the insert returns null, nothing is copied and null is
     * returned.
     */
    private fun getOutUri(downloadedFile: File, context: Context, filename: String): Uri? {
        val is_q = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        val resolver = context.contentResolver
        var uri: Uri? = null
        if (is_q) {
            val contentValues = ContentValues()
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + foldername)
            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
        } else {
            // The authority must match a provider declared as packageName + ".provider", or
            // getUriForFile throws.
            uri = FileProvider.getUriForFile(context, context.packageName + ".provider", File(Utility.saveFileFolder(), filename))
        }

        if (uri != null) {
            resolver.openOutputStream(uri).use { os ->
                val bytes = ByteArray(1024)
                var bytesRead: Int
                val input = BufferedInputStream(FileInputStream(downloadedFile.absoluteFile))
                while (input.read(bytes, 0, bytes.size).also { bytesRead = it } != -1) {
                    os?.write(bytes, 0, bytesRead)
                }
                os?.flush()
                input.close()
            }
        }

        return uri

    }


    /**
     * Reads the DATA column of the first row. This throws when contentUri is null, the query
     * returns null, or the column is absent. The cursor is closed on every path.
     */
    fun getRealPathFromURI(context: Context, contentUri: Uri?): String? {
        var cursor: Cursor? = null
        return try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            val cr = context.contentResolver
            cursor = cr.query(contentUri!!, proj, null, null, null)
            val column_index: Int = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            cursor.getString(column_index)
        } finally {
            cursor?.close()
        }
    }


}
