/*
 * Runs the main screen of a PDF compression app: a two-column menu grid, a floating button that
 * opens a bottom sheet when Utility.isReadWriteStoragePermissionGranted returns true, and the path
 * from a chosen PDF to a compressed copy. A PDF arrives in onActivityResult, either as a File from
 * PdfSearchActivity or as a picked Uri turned into a File by FileUtil.from. openpdfCompressDialog
 * then asks for an output name and a level, and compressFile checks for encryption, going through
 * showpasswordProtectedDialog when needed. CompressPdfAsync re-encodes every image off the main
 * thread. The level is kept in checkindex, written by setcheckbox and read by the quality getter,
 * so the dialog's radio buttons must be bound before setcheckbox runs.
 */
package com.valrivia.reduce.compresspdf.free.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.itextpdf.text.exceptions.BadPasswordException
import com.itextpdf.text.pdf.PRStream
import com.itextpdf.text.pdf.PdfName
import com.itextpdf.text.pdf.PdfNumber
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.PdfStamper
import com.itextpdf.text.pdf.PdfStream
import com.itextpdf.text.pdf.parser.PdfImageObject
import com.valrivia.reduce.compresspdf.free.R
import com.valrivia.reduce.compresspdf.free.adapter.HomeAdapter
import com.valrivia.reduce.compresspdf.free.util.BottomSheetDialog
import com.valrivia.reduce.compresspdf.free.util.ConfigPath
import com.valrivia.reduce.compresspdf.free.util.FileUtil
import com.valrivia.reduce.compresspdf.free.util.RewardCallBack
import com.valrivia.reduce.compresspdf.free.util.Utility
import com.valrivia.reduce.compresspdf.free.util.fbutil

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

class MainActivity : AppCompatActivity() {
    /**
     * Set to this in onCreate. The OK listener in openpdfCompressDialog dereferences it with !!,
     * so it must be set before any compress dialog opens.
     */
    private var mContext: Context? = null
    private var adView: AdView? = null
    /**
     * Holds what fbutil.showFullFB returns after a successful compression, so that onDestroy can
     * destroy it.
     */
    private var interstitial: InterstitialAd? = null
    /**
     * True for 3000 ms after the first back press. A second press inside that window finishes the
     * activity.
     */
    private var doubleBackToExitPressedOnce = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        try {
            setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
            mContext = this
            // Menu labels come from a string array. The icons below are added in the same order as
            // the positions 0 to 3 that onitemclick handles.
            val name = ArrayList(
                listOf(
                    *resources.getStringArray(
                        R.array.menu_name
                    )
                )
            )
            val img = ArrayList<Int>()
            img.add(R.drawable.list)
            img.add(R.drawable.share)
            img.add(R.drawable.ic_baseline_more_24)
            img.add(R.drawable.ic_lock)
            val recyclerview = findViewById<RecyclerView>(R.id.recyclerview)
            val adapter = HomeAdapter(mContext, name, img)
            recyclerview.setHasFixedSize(true)
            // Two columns, so the four entries form a 2x2 grid.
            recyclerview.setLayoutManager(GridLayoutManager(this, 2))
            recyclerview.setAdapter(adapter)
            val floatingActionButton = findViewById<FloatingActionButton>(R.id.fab)
            floatingActionButton.setOnClickListener(View.OnClickListener {
                // If the helper returns false, nothing more happens on this click.
                // REQUEST_PERMISSIONS is passed so that any permission request it makes carries
                // that code.
                if (Utility.isReadWriteStoragePermissionGranted(this, REQUEST_PERMISSIONS)) {
                    val modalBottomSheet = BottomSheetDialog()
                    // Both null checks guard the window access. When either is null, the sheet is
                    // shown with its default background.
                    if (modalBottomSheet.dialog != null && modalBottomSheet.dialog!!.window != null) modalBottomSheet.dialog!!
                        .window!!
                        .setBackgroundDrawableResource(
                            android.R
                                .color.transparent
                        )


                    modalBottomSheet.show(supportFragmentManager, "ModalBottomSheet")
                }
            })

            // This inner try catches any Exception. A failure while collecting device details
            // therefore still lets the banner below load.
            try {
                val sdkVersion = Build.VERSION.SDK_INT
                // getPackageInfo for this package's own name. Any exception it throws is caught
                // just below.
                val versionName = packageManager.getPackageInfo(
                    packageName,
                    0
                ).versionName
                val appName = resources.getString(R.string.app_name)
                // Device and app details are collected into one text; any failure leaves
                // deviceDetails empty.
                deviceDetails = """
                                                                    OS Version: $sdkVersion
                                                                    Model: $deviceName
                                                                    App Version: $versionName
                                                                    App Name: $appName
                                                                    """.trimIndent()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Kept in adView so that onDestroy can release it.
            adView = fbutil.loadbanner90(this)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Compression level chosen in the dialog: 0 is high, 1 is medium and any other value is easy.
     * The quality getter turns it into a JPEG quality.
     */
    private var checkindex = 0
    /**
     * These three are rebound each time openpdfCompressDialog builds a new dialog, and setcheckbox
     * needs them to be non-null.
     */
    private var easy: AppCompatRadioButton? = null
    private var medium: AppCompatRadioButton? = null
    private var high: AppCompatRadioButton? = null
    fun allDocClick() {
        // The GETPDF branch of onActivityResult reads the result, expecting a File in the "pdf"
        // extra.
        val i = Intent(this, PdfSearchActivity::class.java)
        startActivityForResult(i, GETPDF)
    }

    fun fileManagerClick() {
        // On API levels below KITKAT this method does nothing. On newer levels the system document
        // picker returns a Uri under PICK_PDF_FILE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "application/pdf"
            startActivityForResult(intent, PICK_PDF_FILE)
        }
    }

    override fun onDestroy() {
        try {
            // Ad objects are released before super.onDestroy. Exceptions are printed so that
            // super.onDestroy still runs.
            if (adView != null) adView!!.destroy()
            if (interstitial != null) interstitial!!.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * If the model already starts with the manufacturer, ignoring case, only the model is used.
     * For example, manufacturer "acme" with model "acme X1" gives "Acme X1", while model "Z9"
     * gives "Acme Z9". Returns null if anything throws.
     */
    val deviceName: String?
        get() {
            try {
                val manufacturer = Build.MANUFACTURER
                val model = Build.MODEL
                return if (model.lowercase(Locale.getDefault())
                        .startsWith(manufacturer.lowercase(Locale.getDefault()))
                ) {
                    capitalize(model)
                } else {
                    capitalize(manufacturer) + " " + model
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

    /**
     * Upper-cases only the first character, so "abc" gives "Abc". A string that already starts
     * with an uppercase letter is returned as is, null or empty input gives "", and null is
     * returned only when an exception occurs.
     */
    private fun capitalize(s: String?): String? {
        try {
            if (s == null || s.length == 0) {
                return ""
            }
            var first = s[0]
            if (Character.isUpperCase(first)) {
                return s
            } else {
                return first.uppercaseChar().toString() + s.substring(1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun onResume() {
        super.onResume()
        val prefs = getPreferences(MODE_PRIVATE)
        // A stored time of 0 means no reward time was recorded, so no reset is checked.
        val restoredTime = prefs.getLong(getString(R.string.rewardVideoshowntime), 0)
        if (restoredTime != 0L) {
            val diff = System.currentTimeMillis() - restoredTime
            // Integer division by 3,600,000 ms truncates to whole hours. A stamp 25 hours old
            // gives 25 and resets the reward flag, while one 23.9 hours old gives 23 and keeps it.
            val hours = (diff / (1000 * 60 * 60)).toInt()
            if (hours >= 24) {
                val editor = prefs.edit()
                editor.putBoolean(getString(R.string.rewardVideoshown), false)
                // The time is zeroed together with the flag, so later resumes skip the check until
                // a new time is stored.
                editor.putLong(getString(R.string.rewardVideoshowntime), 0)
                editor.apply()
            }
        }
    }

    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }
        doubleBackToExitPressedOnce = true
        Toast.makeText(applicationContext, "Press again to exit", Toast.LENGTH_SHORT).show()
        // A Handler built with no argument posts to the looper of the calling thread, here the
        // main thread, so the flag is cleared on the UI thread.
        Handler().postDelayed(
            { doubleBackToExitPressedOnce = false },
            3000
        )
    }

    private fun share() {
        try {
            val i = Intent(Intent.ACTION_SEND)
            i.type = "text/plain"
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // trimIndent drops the blank first and last lines and the shared leading whitespace,
            // leaving the recommendation text and the store link.
            var body = "\n                "
            body += "\nLet me recommend you this application\n\n"
            body += "https://play.google.com/store/apps/details?id=com.valrivia.reduce.compresspdf.free\n                \n                \n                "
            i.putExtra(Intent.EXTRA_TEXT, body.trimIndent())
            startActivity(Intent.createChooser(i, "choose one"))
        } catch (ignored: Exception) {
            Toast.makeText(applicationContext, "No Application can found", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        // The GETPDF branch also requires RESULT_OK. The PICK_PDF_FILE branch below only requires
        // that resultData is non-null.
        if (resultCode == RESULT_OK && requestCode == GETPDF) {
            if (resultData != null) {
                // If the extra is missing, the cast yields null, and openpdfCompressDialog shows
                // its "not available" toast.
                val pdf = resultData.getSerializableExtra("pdf") as File?
                openpdfCompressDialog(pdf)
            }
        } else if (resultData != null) {
            if (requestCode == PICK_PDF_FILE) {
                val uri = resultData.data

                if (uri != null) {
                    try {
                        // The picked Uri is turned into a File first. Any exception from that step
                        // or from opening the dialog becomes the same toast.
                        val f = FileUtil.from(this, uri)
                        openpdfCompressDialog(f)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(this, "Pdf content is not available", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * Null or zero-length files are rejected with a toast. The dialog is non-cancelable, so only
     * its Cancel and OK buttons close it.
     */
    private fun openpdfCompressDialog(pdf: File?) {
        try {
            if (pdf == null || pdf.length() == 0L) {
                Toast.makeText(this, "Pdf content is not available", Toast.LENGTH_LONG).show()
                return
            }

            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            if (dialog.window != null) dialog.window!!.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.pdf_open_dialog)
            val filename = dialog.findViewById<EditText>(R.id.edt_filename)
            // The radio buttons are bound into fields first, because setcheckbox uses them with
            // !!.
            easy = dialog.findViewById<AppCompatRadioButton>(R.id.easy)
            medium = dialog.findViewById<AppCompatRadioButton>(R.id.medium)
            high = dialog.findViewById<AppCompatRadioButton>(R.id.high)
            val cancel = dialog.findViewById<AppCompatButton>(R.id.cancel)
            val ok = dialog.findViewById<AppCompatButton>(R.id.ok)
            // Every dialog starts at high, which is index 0 and gives quality 10.
            setcheckbox(0)
            dialog.show()
            // The window exists once the dialog is shown. The keyboard is forced open for editing
            // the name.
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            // Every ".pdf" in the name is removed, so "report.pdf" becomes "report". The extension
            // is added back from R.string.pdf_ext when OK is pressed.
            filename.setText(pdf.name.replace(".pdf", ""))
            ok.setOnClickListener(View.OnClickListener {
                if (filename.getText().length > 0) {
                    val outputPath = ConfigPath.getoutputPath(pdf, mContext!!, filename.getText().toString() + getString(R.string.pdf_ext))
                    // When getoutputPath returns null, nothing happens and the dialog stays open.
                    // The quality is read at click time, so it reflects the last radio selection.
                    if (outputPath != null) compressFile(pdf, outputPath, quality, dialog)
                } else {
                    Toast.makeText(
                        this,
                        "Please enter Compressed pdf File name",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            })
            cancel.setOnClickListener(View.OnClickListener { dialog.dismiss() })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The index is stored before any button is touched, so the quality getter sees it even if a
     * null button makes the !! calls throw. Exactly one of the three buttons ends up checked.
     */
    private fun setcheckbox(checkindex: Int) {
        try {
            this.checkindex = checkindex
            if (checkindex == 0) {
                high!!.setChecked(true)
                medium!!.setChecked(false)
                easy!!.setChecked(false)
            } else if (checkindex == 1) {
                medium!!.setChecked(true)
                high!!.setChecked(false)
                easy!!.setChecked(false)
            } else {
                easy!!.setChecked(true)
                high!!.setChecked(false)
                medium!!.setChecked(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Maps each button id to its index: easy gives 2, medium gives 1 and high gives 0. Any other
     * id is ignored.
     */
    fun onCheckboxClicked(view: View) {
        when (view.id) {
            R.id.easy -> {
                setcheckbox(2)
            }

            R.id.medium -> {
                setcheckbox(1)
            }

            R.id.high -> {
                setcheckbox(0)
            }
        }
    }

    private fun compressFile(
        pdf: File?,
        outputPath: String,
        quality: Int,
        pd: Dialog?
    ) {
        try {
            // This reader is opened without a password and is used only to decide the route.
            // Compression reopens the file itself.
            val reader = PdfReader(pdf.toString())
            if (reader.isEncrypted) {
                showpasswordProtectedDialog(pdf, outputPath, quality)
            } else {
                CompressPdfAsync(pdf!!.getPath(), outputPath, quality, null).execute()
            }
        } catch (ef: BadPasswordException) {
            // A BadPasswordException whose message is exactly "Bad user password" is treated as a
            // request for a password. Any other message counts as unsupported.
            if (ef.message != null && ef.message == "Bad user password") {
                showpasswordProtectedDialog(pdf, outputPath, quality)
            } else {
                Toast.makeText(this, "pdf not supported", Toast.LENGTH_SHORT).show()
            }
            ef.printStackTrace()
        } catch (e: Exception) {
            Toast.makeText(this, "pdf not supported", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
        // Runs after every path, including a switch to the password dialog, so the name dialog
        // always closes once OK gets a usable path.
        pd!!.dismiss()
    }

    private val quality: Int
        get() {
            // JPEG quality on the 0 to 100 scale, where lower means stronger compression. Index 0
            // (high) gives 10, 1 (medium) gives 30 and anything else (easy) gives 50.
            var quality = 50
            if (checkindex == 0) quality = 10 else if (checkindex == 1) quality = 30
            return quality
        }

    private fun showpasswordProtectedDialog(pdf: File?, outputPath: String, quality: Int) {
        try {
            val dl = Dialog(this)
            dl.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dl.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dl.setContentView(R.layout.password)
            dl.setCancelable(false)

            val password = dl.findViewById<EditText>(R.id.edt_password)
            val eye = dl.findViewById<ImageView>(R.id.edt_eye)
            val cancel = dl.findViewById<AppCompatButton>(R.id.cancel)
            val ok = dl.findViewById<AppCompatButton>(R.id.ok)
            // A one-element array, so the click lambda can flip it. True means the text is
            // currently masked.
            val ischecked = booleanArrayOf(true)
            eye.setOnClickListener {
                if (ischecked[0]) {
                    ischecked[0] = false
                    eye.setImageResource(R.drawable.eye_close)
                    password.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    ischecked[0] = true
                    eye.setImageResource(R.drawable.eye)
                    password.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
            }
            cancel.setOnClickListener { dl.dismiss() }
            ok.setOnClickListener {
                if (password.getText().length > 0) {
                    try {
                        // The password is checked by opening the file with it. A
                        // BadPasswordException keeps the dialog open so the user can retry.
                        val reader =
                            PdfReader(pdf.toString(), password.getText().toString().toByteArray())
                        // Compression starts only when the reader reports a positive file length.
                        // The dialog is dismissed either way once opening succeeds.
                        if (reader.fileLength > 0) {
                            CompressPdfAsync(
                                pdf!!.getPath(),
                                outputPath,
                                quality,
                                password.getText().toString()
                            ).execute()
                        }
                        dl.dismiss()
                    } catch (e: BadPasswordException) {
                        e.printStackTrace()
                        Toast.makeText(this, "Please enter valid password", Toast.LENGTH_SHORT)
                            .show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(this, "Pdf file is not supported", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, "Please enter password", Toast.LENGTH_SHORT).show()
                }
            }
            dl.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Positions 0 to 3 open the compressed list, share the app, open a store listing and open a
     * policy page. Other positions do nothing.
     */
    fun onitemclick(pos: Int) {
        when (pos) {
            0 -> try {
                startActivity(Intent(mContext, CompressedPdfActivity::class.java))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            1 -> try {
                share()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            2 -> try {
                val browse = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=Example+Apps")
                )
                startActivity(browse)
            } catch (ignored: Exception) {
            }

            3 -> try {
                val browse = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://developer.example/policy/privacy_policy_pc.html")
                )
                startActivity(browse)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * AsyncTask stages: onPreExecute shows a progress dialog on the UI thread, doInBackground
     * rewrites the file, and onProgressUpdate and onPostExecute update the UI. The outcome is
     * passed through success, not through the returned String. A null password means the file is
     * opened without one.
     */
    inner class CompressPdfAsync(
        var inputPath: String,
        var outputPath: String?,
        var quality: Int,
        private val password: String?
    ) : AsyncTask<String?, Int?, String?>() {
        var success: Boolean = false
        var pd: Dialog? = null
        private var mProgress: ProgressBar? = null
        private var tv: TextView? = null
        protected override fun onPreExecute() {
            super.onPreExecute()

            pd = Dialog(this@MainActivity)
            pd!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            pd!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            pd!!.setCancelable(false)
            pd!!.setContentView(R.layout.progress)
            mProgress = pd!!.findViewById<ProgressBar>(R.id.circularProgressbar)
            tv = pd!!.findViewById<TextView>(R.id.tv)
            val drawable = resources.getDrawable(R.drawable.circular)
            mProgress!!.progress = 0
            // With max at 100, each published percent maps directly onto the bar.
            mProgress!!.secondaryProgress = 100
            mProgress!!.max = 100
            mProgress!!.setProgressDrawable(drawable)
            pd!!.show()
        }

        override fun doInBackground(vararg strings: String?): String? {
            try {
                var reader: PdfReader
                if (password == null) {
                    reader = PdfReader(inputPath)
                } else {
                    reader = PdfReader(
                        inputPath,
                        password.toByteArray()
                    )
                }

                // xrefSize is the number of object slots in the cross-reference table, and the
                // loop visits each one. With count 200, i = 0 publishes 0 and i = 199 publishes
                // 100.
                val count = reader.xrefSize
                for (i in 0 until count) {
                    val percent = ((i + 1).toFloat() / count.toFloat() * 100).toInt()
                    publishProgress(percent)
                    val pdfObj = reader.getPdfObject(i)
                    // Empty slots return null. Only stream objects can hold image data.
                    if (pdfObj != null && pdfObj.isStream) {
                        val baseImage = pdfObj as PRStream
                        val subType = baseImage.get(PdfName.SUBTYPE)
                        println(baseImage.type())
                        // Compared as strings because SUBTYPE comes back as a general PdfObject.
                        if (subType != null && subType.toString() == PdfName.IMAGE.toString()) {
                            // Re-encode the image as JPEG at the chosen quality
                            val image = PdfImageObject(baseImage)
                            val stream = image.imageAsBytes
                            // decodeByteArray returns null for bytes BitmapFactory cannot decode.
                            // Such images are left unchanged in the file.
                            val bitm = BitmapFactory.decodeByteArray(stream, 0, stream.size)
                            if (bitm != null) {
                                val width = bitm.width
                                val height = bitm.height
                                // The image is redrawn into a fresh ARGB_8888 bitmap, so the JPEG
                                // encoder always receives that config whatever the decoded one
                                // was.
                                val bitmap = Bitmap.createBitmap(
                                    bitm.width,
                                    bitm.height,
                                    Bitmap.Config.ARGB_8888
                                )
                                val canvas = Canvas(bitmap)
                                canvas.drawBitmap(bitm, 0f, 0f, null)
                                val byteArrayOutputStream = ByteArrayOutputStream()
                                bitmap.compress(
                                    Bitmap.CompressFormat.JPEG,
                                    quality,
                                    byteArrayOutputStream
                                )
                                // clear removes every old dictionary entry first, so no key
                                // describing the previous encoding survives. The entries put below
                                // then describe the new JPEG bytes: DCTDecode filter, decoded
                                // width and height, 8 bits per component, DeviceRGB.
                                baseImage.clear()
                                // compress is false, so the JPEG bytes are stored as they are. The
                                // only filter is the DCTDecode entry set below.
                                baseImage.setData(byteArrayOutputStream.toByteArray(), false, PdfStream.BEST_COMPRESSION)
                                baseImage.put(PdfName.TYPE, PdfName.XOBJECT)
                                baseImage.put(PdfName.SUBTYPE, PdfName.IMAGE)
                                baseImage.put(PdfName.FILTER, PdfName.DCTDECODE)
                                baseImage.put(PdfName.WIDTH, PdfNumber(width))
                                baseImage.put(PdfName.HEIGHT, PdfNumber(height))
                                baseImage.put(PdfName.BITSPERCOMPONENT, PdfNumber(8))
                                baseImage.put(PdfName.COLORSPACE, PdfName.DEVICERGB)
                            }
                        }
                    }
                }
                // Drops objects that are no longer referenced from the document, before writing.
                reader.removeUnusedObjects()
                val output = FileOutputStream(outputPath)
                // If the stamper cannot be created, the output stream is closed and the exception
                // is rethrown to the outer catch, which sets success to false.
                val stamper = try {
                    PdfStamper(reader, output)
                } catch (e: Exception) {
                    output.close()
                    throw e
                }
                // Full compression writes the cross-reference data and objects as compressed
                // streams.
                stamper.setFullCompression()
                stamper.close()
                reader.close()
                // If compression did not shrink the file, the original is moved to the output path
                if (File(outputPath).length() >= File(inputPath).length()) {
                    // In that case success is whatever renameTo returns.
                    success = File(inputPath).renameTo(File(outputPath))
                } else {
                    success = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                success = false
            }
            // The returned value is unused, and onPostExecute reads success instead.
            return null
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
            // publishProgress always sends exactly one non-null percent, so values[0] is safe to
            // unwrap.
            mProgress!!.progress = values[0]!!
            tv!!.text = values[0].toString() + "%"
        }

        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            try {
                // On success, the progress dialog stays open until the callback passed to
                // fbutil.showFullFB dismisses it and opens CompressedPdfActivity.
                if (success && outputPath != null) {
                    interstitial =
                        fbutil.showFullFB(this@MainActivity, object : RewardCallBack {
                            override fun callback() {
                                pd!!.dismiss()
                                val i = Intent(this@MainActivity, CompressedPdfActivity::class.java)
                                startActivity(i)
                            }
                        })
                } else {
                    // The message depends only on whether a password was supplied, not on which
                    // exception made success false.
                    if (password != null) {
                        Toast.makeText(this@MainActivity, "Wrong Password", Toast.LENGTH_LONG)
                            .show()
                    } else Toast.makeText(
                        this@MainActivity,
                        "pdf is not supported.",
                        Toast.LENGTH_LONG
                    ).show()
                    pd!!.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * These request codes tell the two onActivityResult branches apart.
         */
        private val GETPDF: Int = 45
        private val PICK_PDF_FILE: Int = 2
        /**
         * Passed to the storage-permission helper from the floating button.
         */
        var REQUEST_PERMISSIONS = 1
    }

    private var deviceDetails: String? = ""
}
