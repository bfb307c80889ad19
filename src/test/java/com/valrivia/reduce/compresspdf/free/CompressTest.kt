/*
 * Drives MainActivity under Robolectric through the whole compression path. A PDF written with
 * iText into the shared Documents folder is looked up in the MediaStore that prepareDevice
 * registers, handed back as the file manager's answer, named in the dialog that follows and
 * compressed into the folder from Utility.saveFileFolder. pick, ok and compress build on one
 * another and all use the main activity made in setUp. assertCompressed reads the output back with
 * PdfReader and checks its size, its page and image counts, and that each image became a JPEG that
 * decodes. Further tests cover compression levels, a password-protected file, an older SDK,
 * rotation, refused input and missing permissions.
 */
package com.valrivia.reduce.compresspdf.free

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentUris
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.itextpdf.text.Document
import com.itextpdf.text.Image
import com.itextpdf.text.pdf.PRStream
import com.itextpdf.text.pdf.PdfName
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.PdfWriter
import com.valrivia.reduce.compresspdf.free.AppStart.Companion.prepareDevice
import com.valrivia.reduce.compresspdf.free.AppStart.Companion.settle
import com.valrivia.reduce.compresspdf.free.activity.CompressedPdfActivity
import com.valrivia.reduce.compresspdf.free.activity.MainActivity
import com.valrivia.reduce.compresspdf.free.util.Utility
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.FileOutputStream
import java.util.Random

@RunWith(RobolectricTestRunner::class)
class CompressTest {
    /**
     * Input PDFs go under shared storage, because pick expects the MediaStore to hold a row whose
     * _data column is the file's path.
     */
    private val documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
    /**
     * compress returns the file it expects here, named after the typed output name plus ".pdf".
     */
    private val outDir = Utility.saveFileFolder()
    /**
     * Set in setUp before every test; pick, ok, assertCompressed and the permission test all work
     * on this one instance.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // Storage, MediaStore and granted permissions must exist before MainActivity is built and
        // before any test file is written.
        prepareDevice()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** A PDF of [pages] pages, each with a noisy 200 x 200 RGB image, which Flate can't shrink. */
    private fun makePdf(name: String, pages: Int = 1, password: String? = null): File {
        // mkdirs, since the Documents folder may not exist yet in fresh shared storage.
        val file = File(documents, name).apply { parentFile!!.mkdirs() }
        val document = Document()
        val writer = PdfWriter.getInstance(document, FileOutputStream(file))
        if (password != null) {
            // The same password serves as user and owner password. images and assertCompressed
            // later open the file with it.
            writer.setEncryption(password.toByteArray(), password.toByteArray(), 0, PdfWriter.STANDARD_ENCRYPTION_128)
        }
        document.open()
        // A fixed seed gives identical pixels on every run, so outputs from different levels are
        // compared on the same input.
        val random = Random(7)
        repeat(pages) {
            // Each row is 200 pixels × 3 bytes = 600 bytes, so i / 600 is the row number, a ramp
            // from 0 to 199, plus noise from 0 to 63. For example, byte 1205 lies in row 2. toByte
            // wraps sums above 127 into negative bytes.
            val pixels = ByteArray(200 * 200 * 3) { i -> (i / 600 + random.nextInt(64)).toByte() }
            document.newPage()
            // A raw 200 × 200 image with 3 colour components of 8 bits each, taken straight from
            // the pixel bytes.
            document.add(Image.getInstance(200, 200, 3, 8, pixels))
        }
        document.close()
        return file
    }

    /** The file manager's answer for [file]: its content Uri from the device's MediaStore. */
    private fun pick(file: File): Dialog {
        // The Files table of the "external" volume, where prepareDevice's provider is expected to
        // list files in shared storage.
        val files = MediaStore.Files.getContentUri("external")
        // The cursor is not checked: with no matching row, moveToFirst is false and getLong fails,
        // so the test depends on the file being indexed.
        val id = main.contentResolver.query(files, arrayOf("_id"), "_data = ?", arrayOf(file.path), null)!!
            .use { it.moveToFirst(); it.getLong(0) }
        main.findViewById<View>(R.id.fab).performClick()
        // Lets the sheet's fragment transaction run, so the lookup by the "ModalBottomSheet" tag
        // finds it.
        settle()
        val sheet = main.supportFragmentManager.findFragmentByTag("ModalBottomSheet") as DialogFragment
        sheet.requireView().findViewById<View>(R.id.filemanager).performClick()
        // Choosing the file manager must start ACTION_OPEN_DOCUMENT for a result, limited to PDFs.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        assertEquals("application/pdf", request.intent.type)
        // The for-result start also sits in the plain started queue. It is drained so that later
        // nextStartedActivity checks see only what follows, such as the CompressedPdfActivity
        // start.
        shadowOf(main).nextStartedActivity
        // Answers as a file manager would, with the file's MediaStore id appended to the Files
        // Uri. The activity then shows its naming dialog, which is returned.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(ContentUris.withAppendedId(files, id)))
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Taps OK, then settles until an activity start is pending. When none comes, as with a
     * password prompt or a refusal, it waits the full 40 rounds of settle.
     */
    private fun ok(dialog: Dialog) {
        dialog.findViewById<View>(R.id.ok).performClick()
        settle { shadowOf(main).peekNextStartedActivity() != null }
    }

    /**
     * level is the view id of a compression option, with R.id.high by default.
     */
    private fun compress(file: File, output: String, level: Int = R.id.high): File {
        val dialog = pick(file)
        dialog.findViewById<EditText>(R.id.edt_filename).setText(output)
        dialog.findViewById<View>(level).performClick()
        ok(dialog)
        // Only the expected path is built here; callers check whether the file exists and what it
        // holds.
        return File(outDir, "$output.pdf")
    }

    private fun images(file: File, password: String? = null): List<PRStream> {
        // A null password opens the file as unencrypted.
        val reader = PdfReader(file.path, password?.toByteArray())
        // Walks every object number in the cross-reference table and keeps the streams whose
        // /Subtype is /Image. Images are counted for the whole file, not page by page.
        return (0 until reader.xrefSize).mapNotNull { reader.getPdfObject(it) as? PRStream }
            .filter { it.get(PdfName.SUBTYPE) == PdfName.IMAGE }
    }

    private fun assertCompressed(input: File, output: File, password: String? = null) {
        // Consumes the pending start, so this can be called only once for each compression.
        assertEquals(CompressedPdfActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The output must be non-empty and strictly smaller than its input.
        assertTrue(output.length() in 1 until input.length())
        assertEquals(PdfReader(input.path, password?.toByteArray()).numberOfPages, PdfReader(output.path, password?.toByteArray()).numberOfPages)
        val images = images(output, password)
        assertEquals(images(input, password).size, images.size)
        for (image in images) {
            // Each image must now use DCTDecode, and its raw bytes must decode as a bitmap,
            // meaning it is a valid JPEG.
            assertEquals(PdfName.DCTDECODE, image.get(PdfName.FILTER))
            val jpeg = PdfReader.getStreamBytesRaw(image)
            assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size))
        }
    }

    @Test
    fun aPickedPdfIsCompressedIntoTheDownloadFolder() {
        val input = makePdf("scan.pdf", pages = 2)
        val dialog = pick(input)
        // The naming dialog is prefilled with the picked name without its extension: "scan.pdf"
        // gives "scan".
        assertEquals("scan", dialog.findViewById<EditText>(R.id.edt_filename).text.toString())
        dialog.findViewById<EditText>(R.id.edt_filename).setText("small")
        ok(dialog)
        assertCompressed(input, File(outDir, "small.pdf"))
        // Exactly one of all dialogs shown has a progress text; single() fails on none or on
        // several. It must show 100% once the work ends.
        val progress = ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(R.id.tv) }.single()
        assertEquals("100%", progress.text.toString())
    }

    @Test
    fun aStrongerLevelGivesSmallerImages() {
        val input = makePdf("photo.pdf")
        // The same input is compressed three times; each output is named "level" followed by the
        // option's id number.
        val sizes = listOf(R.id.high, R.id.medium, R.id.easy).map { level ->
            val output = compress(input, "level$level", level)
            // Drains the CompressedPdfActivity start. Otherwise the next round's ok would stop
            // settling at once on this stale start.
            shadowOf(main).nextStartedActivity
            images(output).single().length
        }
        // Image bytes must fall strictly from easy to medium to high; the message prints the three
        // sizes.
        assertTrue("$sizes", sizes[0] < sizes[1] && sizes[1] < sizes[2])
    }

    @Test
    fun aProtectedPdfAsksForItsPassword() {
        val input = makePdf("locked.pdf", password = "secret")
        val namer = pick(input)
        // OK on the naming dialog starts nothing here, so ok waits its full time before the
        // password dialog is read.
        ok(namer)
        val dialog = ShadowDialog.getLatestDialog()
        // A second dialog must now be showing, distinct from the naming dialog.
        assertTrue(dialog !== namer && dialog.isShowing)
        val password = dialog.findViewById<EditText>(R.id.edt_password)
        val eye = dialog.findViewById<ImageView>(R.id.edt_eye)
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
        // Each tap on the eye toggles masking and swaps the icon between eye_close (unmasked) and
        // eye (masked).
        eye.performClick()
        assertTrue(password.transformationMethod !is PasswordTransformationMethod)
        assertEquals(R.drawable.eye_close, shadowOf(eye.drawable).createdFromResId)
        eye.performClick()
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
        assertEquals(R.drawable.eye, shadowOf(eye.drawable).createdFromResId)

        // OK with an empty password and then with a wrong one only shows toasts, and the dialog
        // stays open.
        dialog.findViewById<View>(R.id.ok).performClick()
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast())
        password.setText("wrong")
        dialog.findViewById<View>(R.id.ok).performClick()
        assertEquals("Please enter valid password", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        password.setText("secret")
        ok(dialog)
        // The output is named locked.pdf because the prefilled name "locked" was kept.
        assertCompressed(input, File(outDir, "locked.pdf"), "secret")
    }

    @Test
    fun belowAndroid10TheOutputIsWrittenThroughTheFileProvider() {
        val sdk = Build.VERSION.SDK_INT
        // Forces the SDK to Android 9 so the pre-Android 10 save path runs. The finally block
        // restores the real value, so later tests in the same JVM don't see the forced value.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            val input = makePdf("letter.pdf")
            assertCompressed(input, compress(input, "letter"))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun theSourceSheetOutlivesARotation() {
        // A separate controller, because recreate is needed and main from setUp has none.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.fab).performClick()
        settle()
        // recreate destroys and rebuilds the activity as a configuration change does. The sheet
        // must be found again in the new fragment manager, and its button must still start
        // picking.
        val rotated = controller.recreate().get()
        settle()
        val sheet = rotated.supportFragmentManager.findFragmentByTag("ModalBottomSheet") as DialogFragment
        sheet.requireView().findViewById<View>(R.id.filemanager).performClick()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(rotated).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun anEmptyNameOrAFileThatIsNoPdfIsRefused() {
        val dialog = pick(makePdf("report.pdf"))
        dialog.findViewById<EditText>(R.id.edt_filename).setText("")
        // An empty name is refused with a toast, and the dialog stays open.
        dialog.findViewById<View>(R.id.ok).performClick()
        assertEquals("Please enter Compressed pdf File name", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        // A text file with a .pdf name. Once picked and confirmed, it is rejected with a toast,
        // and no result screen is started.
        val text = File(documents, "notes.pdf").apply { writeText("just some notes") }
        ok(pick(text))
        assertEquals("pdf not supported", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun withoutStoragePermissionsTheFabAsksForThem() {
        // Overrides the grant from prepareDevice after main was built, so only the fab click sees
        // the denial.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        main.findViewById<View>(R.id.fab).performClick()
        settle()
        assertArrayEquals(
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            shadowOf(main).lastRequestedPermission.requestedPermissions
        )
        // Without permissions no source sheet is added; only the request is made.
        assertNull(main.supportFragmentManager.findFragmentByTag("ModalBottomSheet"))
    }
}
