/*
 * Finds PDF files on the device through MediaStore, shows them in a list the user can filter by
 * typing and sort from a menu, and returns the tapped file to the calling activity. onCreate runs
 * init, which builds the RecyclerView over the companion fileList and calls fn_permission. Once
 * storage permission is granted, now or later in onRequestPermissionsResult, GetFilesTask queries
 * MediaStore on a background thread, adding into fileList. Its onPostExecute then sorts the list
 * newest first and binds a fresh adapter. onitemclick hands the chosen File back as the "pdf"
 * extra with RESULT_OK and finishes.
 */
package com.valrivia.reduce.compresspdf.free.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.AdView
import com.valrivia.reduce.compresspdf.free.R
import com.valrivia.reduce.compresspdf.free.adapter.PdfListAdapter
import com.valrivia.reduce.compresspdf.free.util.Utility
import com.valrivia.reduce.compresspdf.free.util.fbutil

import java.io.File
import java.util.Collections

class PdfSearchActivity : AppCompatActivity() {
    private var search: EditText? = null
    private var rcview: RecyclerView? = null
    private var tvnorecord: TextView? = null
    private var toolbar: Toolbar? = null
    /**
     * Set to true once storage permission is known to be granted, whether at start or from the
     * permission callback.
     */
    var boolean_permission = false
    /**
     * Reset to 0 each time a load finishes and a fresh adapter is bound.
     */
    var sortindex = 0
    private var pdfAdapter: PdfListAdapter? = null
    private var adView: AdView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_search)
        try {
            init()
            // Keeps the keyboard closed at start, even though the search field gets focus at the
            // end of init.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            adView = fbutil.loadbanner90(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init() {
        try {
            toolbar = findViewById(R.id.toolbar)
            setSupportActionBar(toolbar)
            if (supportActionBar != null) {
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                supportActionBar!!.setHomeButtonEnabled(true)
            }
            rcview = findViewById(R.id.rcview)
            search = findViewById(R.id.search)
            tvnorecord = findViewById(R.id.tvnorecord)
            rcview!!.layoutManager = LinearLayoutManager(this)
            // Replaces the shared companion list with an empty one, so every new activity instance
            // starts from an empty list before the query fills it.
            fileList = ArrayList()
            pdfAdapter = PdfListAdapter(this, fileList)
            rcview!!.adapter = pdfAdapter
            fn_permission()
            search!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                    // Passes the whole current text to the adapter's filter on every change.
                    pdfAdapter!!.filter.filter(charSequence)
                }

                override fun afterTextChanged(editable: Editable) {}
            })
            search!!.requestFocus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Makes the toolbar's up arrow act like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    // Find files from device
    fun queryFilesFromDevice(
        uri: Uri?,
        projection: Array<String>?,
        selection: String?,
        context: Context
    ) {
        try {
            val cr = context.contentResolver
            // Only the first two projection columns are read below, so the projection must list
            // the path first and the size second.
            val c = cr.query(uri!!, projection, selection, null, null)
            if (c != null) {
                while (c.moveToNext()) {
                    val path = c.getString(0)
                    val size = c.getLong(1)
                    // Entries whose reported size is zero or less are skipped.
                    if (size > 0) {
                        fileList.add(File(path))
                    }
                }
                c.close()
            }
        } catch (e: Exception) {
            // On a failed query the list keeps whatever was added before the error.
            e.printStackTrace()
        }
    }

    private fun fn_permission() {
        // The same request code is matched in onRequestPermissionsResult when the answer arrives
        // later.
        if (Utility.isReadWriteStoragePermissionGranted(this, REQUEST_PERMISSIONS)) {
            boolean_permission = true
            GetFilesTask().execute()
            if (fileList.size > 0) {
                Collections.sort(
                    fileList
                ) { f1, f2 ->
                    java.lang.Long.compare(f1.lastModified(), f2.lastModified())
                }
                Collections.reverse(fileList)
                pdfAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Shows a progress dialog on the main thread, runs the MediaStore query on a worker thread,
     * then updates the views on the main thread in onPostExecute.
     */
    private inner class GetFilesTask : AsyncTask<Void, Void, Void?>() {
        var dialog: ProgressDialog? = null
        override fun onPreExecute() {
            super.onPreExecute()
            dialog = ProgressDialog(this@PdfSearchActivity)
            dialog!!.setMessage("Please wait...")
            dialog!!.show()
        }

        // Set up a desired set of columns to return for each file
        override fun doInBackground(vararg voids: Void): Void? {
            val columns = arrayOf(
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.MIME_TYPE
            )
            // "external" selects the content URI for all files on shared external storage, not
            // only media files.
            val providerUri = MediaStore.Files.getContentUri("external")
            queryFilesFromDevice(
                providerUri,
                columns,
                "_data LIKE '%.pdf'",
                this@PdfSearchActivity
            )
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                dialog!!.dismiss()
                if (fileList.size > 0) {
                    // Sorts ascending by modification time and then reverses, giving newest first.
                    // For example, times 100, 300 and 200 sort to 100, 200, 300 and reverse to
                    // 300, 200, 100.
                    Collections.sort(
                        fileList
                    ) { f2, f3 ->
                        java.lang.Long.compare(
                            f2.lastModified(), f3.lastModified()
                        )
                    }
                    Collections.reverse(fileList)
                    // A new adapter is bound, so the list shows the sorted data even when a filter
                    // was already applied to the old one.
                    pdfAdapter = PdfListAdapter(this@PdfSearchActivity, fileList)
                    rcview!!.adapter = pdfAdapter
                    sortindex = 0
                    tvnorecord!!.setVisibility(View.GONE)
                } else {
                    // The empty-state text is shown when the query added no files.
                    tvnorecord!!.setVisibility(View.VISIBLE)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // The callback needs both the first and the second result to be granted before it
            // loads files.
            REQUEST_PERMISSIONS -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                boolean_permission = true
                GetFilesTask().execute()
                if (fileList.size > 0) {
                    Collections.sort(
                        fileList
                    ) { f2, f3 ->
                        java.lang.Long.compare(
                            f2.lastModified(), f3.lastModified()
                        )
                    }
                    Collections.reverse(fileList)
                    pdfAdapter!!.notifyDataSetChanged()
                }
            } else {
                Toast.makeText(
                    applicationContext,
                    "Please allow the permission",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    fun onitemclick(file: File?) {
        try {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            val intent = Intent()
            // File is Serializable, so this uses the Serializable overload of putExtra. The caller
            // reads the same "pdf" key.
            intent.putExtra("pdf", file)
            setResult(RESULT_OK, intent)
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.sort_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Swaps the overflow icon for a sort icon, so the overflow menu from sort_menu reads as
        // sort options.
        toolbar?.overflowIcon = resources.getDrawable(R.drawable.ic_sort)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Items 1 to 6 sort in place by name, modification time or size, first ascending and
            // then descending. Lists with fewer than two files are left alone.
            R.id.menu_1 -> if (fileList.size > 1) {
                fileList.sortBy { file -> file.name }
            }
            R.id.menu_2 -> if (fileList.size > 1) {
                fileList.sortByDescending { file -> file.name }
            }
            R.id.menu_3 -> if (fileList.size > 1) {
                fileList.sortBy { file -> file.lastModified() }
            }
            R.id.menu_4 -> if (fileList.size > 1) {
                fileList.sortByDescending { file -> file.lastModified() }
            }
            R.id.menu_5 -> if (fileList.size > 1) {
                fileList.sortBy { file -> file.length() }
            }
            R.id.menu_6 -> if (fileList.size > 1) {
                fileList.sortByDescending { file -> file.length() }
            }
        }
        // Runs for every menu item, including ones that did not sort.
        pdfAdapter?.notifyDataSetChanged()
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Frees the banner created in onCreate when the activity goes away.
        if (adView != null) adView!!.destroy()
        super.onDestroy()
    }

    companion object {
        /**
         * Request code passed to the permission helper and matched in onRequestPermissionsResult.
         */
        var REQUEST_PERMISSIONS = 1
        /**
         * Lives in the companion object, so the adapter and the background task share this one
         * list. It outlives any single activity instance until init replaces it.
         */
        var fileList = ArrayList<File>()
    }
}
