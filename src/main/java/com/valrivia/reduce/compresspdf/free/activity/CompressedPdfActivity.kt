/*
 * Lists every non-empty PDF found under the folder from Utility.saveFileFolder, newest first, and
 * lets the user open, share, rename or delete one through a dialog for each item. Scanning needs
 * storage read permission: fn_permission either scans at once or asks for it, and
 * onRequestPermissionsResult finishes the scan after a grant. getfile fills the companion
 * fileList, and setAdapter sorts that list and binds it to the RecyclerView. For rename and
 * delete, onitemclick first stores the chosen index in selectPos; the action then replaces
 * fileList with an empty list, rescans and rebinds, so the view follows the disk.
 */
package com.valrivia.reduce.compresspdf.free.activity

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdView
import com.valrivia.reduce.compresspdf.free.R
import com.valrivia.reduce.compresspdf.free.adapter.CompressedPdfListAdapter
import com.valrivia.reduce.compresspdf.free.util.RewardCallBack
import com.valrivia.reduce.compresspdf.free.util.Utility
import com.valrivia.reduce.compresspdf.free.util.fbutil
import java.io.File
import java.util.Collections

class CompressedPdfActivity : AppCompatActivity() {
    private var dir: File? = null
    var adapter: CompressedPdfListAdapter? = null
    /**
     * Index into fileList of the item picked for rename or delete. onitemclick writes it before
     * opening the rename dialog or the delete prompt, and renameFile and deleteFiles read it
     * afterwards.
     */
    private var selectPos = 0
    var boolean_permission = false
    private var adView: AdView? = null



    companion object {
        /**
         * Because it lives in the companion, one list is shared by every instance of this activity
         * for the life of the process. getfile only appends to it, so callers that want a fresh
         * scan assign a new ArrayList first.
         */
        var fileList: ArrayList<File>? = ArrayList()
        /**
         * Passed to requestPermissions and matched again in onRequestPermissionsResult to
         * recognise the answer.
         */
        var REQUEST_PERMISSIONS = 1
    }
    private var rcview: RecyclerView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compressed_pdf)


        try {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.setTitle("Compressed PDF List")
            setSupportActionBar(toolbar)
            if (supportActionBar != null) {
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                supportActionBar!!.setHomeButtonEnabled(true)
            }
            val txt_path = findViewById<TextView>(R.id.path)
            rcview = findViewById<RecyclerView>(R.id.rcview)
            rcview!!.setLayoutManager(LinearLayoutManager(this))
            // dir must be set before fn_permission, which may scan it straight away.
            dir = Utility.saveFileFolder()
            fn_permission()
            txt_path.setText(dir!!.path + "/")
            adView = fbutil.loadbanner90(this)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Walks dir depth first, recursing into subfolders, and appends each file whose name ends in
     * ".pdf" and whose length is above zero. The suffix check is case-sensitive, so "scan.PDF" is
     * left out. A file is also skipped when a listed entry already has the same name, even in
     * another folder, so "a/x.pdf" and "b/x.pdf" yield one entry, whichever is met first. A null
     * from listFiles adds nothing.
     */
    fun getfile(dir: File?) {
        try {
            val listFile = dir!!.listFiles()
            if (listFile != null && listFile.size > 0) {
                for (file in listFile) {
                    if (file.isDirectory) {
                        getfile(file)
                    } else {
                        var booleanpdf = false
                        if (file.name.endsWith(".pdf")) {
                            // The flag ends true only if the break fires; with an empty fileList
                            // the loop never runs and the file is added.
                            for (i in fileList!!.indices) {
                                if (fileList!![i].name == file.name) {
                                    booleanpdf = true
                                    break
                                } else {
                                    booleanpdf = false
                                }
                            }
                            if (!booleanpdf) {
                                if (file.length() > 0) {
                                    fileList!!.add(file)
                                }
                            }
                        }
                    } }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * If the permission is already held, this scans and binds at once. Otherwise it starts the
     * system request, whose answer arrives in onRequestPermissionsResult.
     */
    private fun fn_permission() {
        try {
            if ((ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED)
            ) {
                // True after an earlier denial, so the hint toast appears before the request is
                // repeated.
                if ((ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ))
                ) {
                    Toast.makeText(applicationContext, "Please allow the permission", Toast.LENGTH_LONG).show()
                }
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    REQUEST_PERMISSIONS
                )
            } else {
                boolean_permission = true
                getfile(dir)
                setAdapter()
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }
    private fun setAdapter(){
        try {
            if (fileList!= null && fileList!!.size > 0) {
                // Sorts oldest first by lastModified, and the reverse on the next line makes it
                // newest first: times 100, 300, 200 become 100, 200, 300 and then 300, 200, 100.
                fileList!!.sortWith { file1, file2 ->
                    java.lang.Long.valueOf(
                        file1.lastModified()
                    ).compareTo(file2.lastModified())
                }
                Collections.reverse(fileList)
                adapter = CompressedPdfListAdapter(this, fileList)
                rcview!!.setAdapter(adapter)
            } else {
               // With an empty list, any adapter set earlier is removed, so deleting the last file
               // empties the view.
               rcview!!.setAdapter(null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSIONS) {
            // After a grant this scans and binds directly, without setAdapter, so this pass keeps
            // the order in which getfile built the list.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                boolean_permission = true
                getfile(dir)
                if (fileList != null && fileList!!.size > 0) {
                    adapter = CompressedPdfListAdapter(this, fileList)
                    rcview!!.setAdapter(adapter)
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
    private fun openPdf(file: File?){
        val pdfIntent = Intent(Intent.ACTION_VIEW)
        pdfIntent.setDataAndType(Uri.fromFile(file), "application/pdf")
        pdfIntent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        try {
            startActivity(pdfIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(applicationContext, "No Application can found", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Shows a rename dialog prefilled with the current name. It cannot be cancelled by back or by
     * an outside touch, so only Cancel, or a rename that goes through, closes it. OK sends
     * non-empty text to renameFile.
     */
    private fun renameFileDialog(file: File?){
        try {
            val rename = Dialog(this)
            rename.requestWindowFeature(Window.FEATURE_NO_TITLE)
            rename.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            rename.setContentView(R.layout.rename)
            rename.setCancelable(false)
            val edt_rename = rename.findViewById<EditText>(R.id.edt_rename)
            edt_rename.setText(file!!.name)
            val cancel = rename.findViewById<AppCompatButton>(R.id.cancel)
            val ok = rename.findViewById<AppCompatButton>(R.id.ok)
            cancel.setOnClickListener { rename.dismiss() }
            ok.setOnClickListener {
                if (edt_rename.text.length > 0) {
                    renameFile(edt_rename.text.toString(), rename)
                } else {
                    Toast.makeText(this, "Please enter file name", Toast.LENGTH_SHORT).show()
                }
            }
            rename.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            rename.show()
            edt_rename.requestFocus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun renameFile(str: String, pd: Dialog){
        try {
            val origfile = fileList!![selectPos]
            val path = origfile.parent
            // Removes every ".pdf" in the text, then appends one at the end: "report" and
            // "report.pdf" both give "report.pdf", while "my.pdf notes" gives "my notes.pdf".
            val strname = str.replace(".pdf", "") + ".pdf"
            val updatedfile = File(path, strname)
            // When the target name is taken, the user is asked to confirm. "No" keeps the rename
            // dialog open so another name can be tried.
            if (updatedfile.exists()) {
                AlertDialog.Builder(this)
                    .setMessage("File name is already exist,You want to overwrite it?")
                    .setPositiveButton("Yes") { dialog, which ->
                        origfile.renameTo(updatedfile)
                        // A fresh list is needed before the rescan, since getfile only appends and
                        // would keep the entry under the old name.
                        fileList = ArrayList()
                        getfile(dir)
                        setAdapter()
                        pd.dismiss()
                    }
                    .setNegativeButton("No") { dialog, which -> }
                    .show()
            } else {
                origfile.renameTo(updatedfile)
                fileList = ArrayList()
                getfile(dir)
                setAdapter()
                pd.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Deletes the file at selectPos, then rebuilds the list from disk and rebinds it. selectPos
     * must still point into fileList as it stood when the item was chosen.
     */
    fun deleteFiles(){
        try {
            val file =  fileList!![selectPos]
            file.delete()
            fileList = ArrayList()
            getfile(dir)
            setAdapter()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed()
        return true
    }

    /**
     * Builds the action dialog for the row at position, showing its name and its modified time.
     * position is captured by each listener and looked up in fileList only when tapped, and every
     * action dismisses the dialog first.
     */
    fun onitemclick(position:Int) {
        try {
            val pdfdialog = Dialog(this)
            pdfdialog.setContentView(R.layout.pdf_dialog)
            val window = pdfdialog.window
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent)
            }
            val tvPdfName = pdfdialog.findViewById<TextView>(R.id.tvPdfName)
            val tvPdfDateTime =
                pdfdialog.findViewById<TextView>(R.id.tvPdfDateTime)
            val llOpen = pdfdialog.findViewById<LinearLayout>(R.id.llOpen)
            val llShare = pdfdialog.findViewById<LinearLayout>(R.id.llShare)
            val llRename = pdfdialog.findViewById<LinearLayout>(R.id.llRename)
            val llDelete = pdfdialog.findViewById<LinearLayout>(R.id.llDelete)
            tvPdfName.text = fileList!![position].name
            tvPdfDateTime.text =
                Utility.formatDate(fileList!![position].lastModified())
            llOpen.setOnClickListener { view: View? ->
                pdfdialog.dismiss()
                openPdf(fileList!![position])
            }
            llShare.setOnClickListener { view: View? ->
                pdfdialog.dismiss()
                val share = Intent()
                // Sends a list holding just this one file's Uri, typed as PDF.
                share.action = Intent.ACTION_SEND_MULTIPLE
                share.putExtra(Intent.EXTRA_SUBJECT, "Here are some pdf files.")
                share.type = "application/pdf"
                val files = ArrayList<Uri>()
                val path = fileList!![position].path
                files.add(Uri.fromFile(File(path)))
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files)
                startActivity(share)
            }
            llRename.setOnClickListener { view: View? ->
                pdfdialog.dismiss()
                selectPos=position
                renameFileDialog(fileList!![selectPos])
            }
            llDelete.setOnClickListener { view: View? ->
                pdfdialog.dismiss()
                selectPos=position
                AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to delete this file?")
                    .setPositiveButton("yes") { dialogInterface, i -> fbutil.showFullFB(this,object: RewardCallBack{
                        override fun callback() {
                            deleteFiles()
                        }
                    }) }
                    .setNegativeButton("no") { dialogInterface, i -> }
                    .show()
            }


            pdfdialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Releases the banner from onCreate before the activity is torn down; adView stays null if
        // onCreate failed before loading it.
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }
}
