/*
 * Tests CompressedPdfActivity, the screen listing files in Utility.saveFileFolder. setUp fills
 * that folder with two PDFs of known text, one empty PDF and a text file, so tests can check which
 * files appear and in what order. openList and shown start the screen and read its rows; tapNewest
 * opens the row dialog for recent.pdf and presses one of its actions; answer presses an
 * AlertDialog button and settles. Tests cover listing, permissions, open and share, renaming with
 * and without overwrite, and deleting.
 */
package com.valrivia.reduce.compresspdf.free

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.valrivia.reduce.compresspdf.free.AppStart.Companion.prepareDevice
import com.valrivia.reduce.compresspdf.free.AppStart.Companion.settle
import com.valrivia.reduce.compresspdf.free.activity.CompressedPdfActivity
import com.valrivia.reduce.compresspdf.free.util.Utility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CompressedPdfTest {
    private val folder = Utility.saveFileFolder()
    private val old = File(folder, "old.pdf")
    private val recent = File(folder, "recent.pdf")

    @Before
    fun setUp() {
        prepareDevice()
        // fileList is static and outlives a test in the same JVM. Resetting it keeps one test's
        // rows out of the next.
        CompressedPdfActivity.fileList = ArrayList() // as in a fresh process
        old.writeText("old pdf")
        // old gets a fixed earlier modification time. recent keeps the time of writing, which is
        // later, so recent.pdf sorts first.
        old.setLastModified(1_700_000_000_000)
        recent.writeText("recent pdf")
        // The empty PDF and the text file exist only to be left out of the list.
        File(folder, "empty.pdf").createNewFile()
        File(folder, "notes.txt").writeText("notes")
    }


    /** Taps the first row (the newest file) and then [action] in the dialog that opens. */
    private fun tapNewest(activity: CompressedPdfActivity, action: Int): Dialog {
        // Row 0 is the newest file, recent.pdf. Its dialog must show that name and its date as
        // Utility.formatDate renders it.
        activity.findViewById<RecyclerView>(R.id.rcview).getChildAt(0).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("recent.pdf", dialog.findViewById<TextView>(R.id.tvPdfName).text.toString())
        assertEquals(Utility.formatDate(recent.lastModified()), dialog.findViewById<TextView>(R.id.tvPdfDateTime).text.toString())
        dialog.findViewById<View>(action).performClick()
        // The latest dialog after the tap: a confirm or rename dialog when the action opens one.
        return ShadowDialog.getLatestDialog()
    }

    /**
     * The cast fails for any dialog that is not an AppCompat AlertDialog.
     */
    private fun answer(dialog: Dialog, which: Int) {
        (dialog as AlertDialog).getButton(which).performClick()
        settle()
    }

    @Test
    fun listsTheNonEmptyPdfsOfTheFolderNewestFirst() {
        val activity = openList(CompressedPdfActivity::class.java)
        // Only non-empty .pdf files appear, newest first.
        assertEquals(listOf("recent.pdf", "old.pdf"), shown(activity))
        // The path label shows the folder with a trailing slash.
        assertEquals(folder.path + "/", activity.findViewById<TextView>(R.id.path).text.toString())
    }

    @Test
    fun withoutReadPermissionItAsksAndListsOnceGranted() {
        val read = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(*read)
        val activity = openList(CompressedPdfActivity::class.java)
        // A denied read permission is requested on opening.
        assertEquals(read.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // Denial gives a toast and an empty list.
        activity.onRequestPermissionsResult(CompressedPdfActivity.REQUEST_PERMISSIONS, read, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Please allow the permission", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), shown(activity))
        // With a rationale to show, a second opening requests the permission again.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(read[0], true)
        val again = openList(CompressedPdfActivity::class.java)
        assertEquals(read.toList(), shadowOf(again).lastRequestedPermission.requestedPermissions.toList())
        // A grant delivered to the first activity fills its list; the order is not checked here.
        activity.onRequestPermissionsResult(CompressedPdfActivity.REQUEST_PERMISSIONS, read, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(setOf("recent.pdf", "old.pdf"), shown(activity).toSet())
    }

    @Test
    fun openAndShareHandTheFileOn() {
        val activity = openList(CompressedPdfActivity::class.java)
        tapNewest(activity, R.id.llOpen)
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // Open starts ACTION_VIEW on the file's file Uri with the PDF type.
        assertEquals(Uri.fromFile(recent), view.data)
        assertEquals("application/pdf", view.type)

        tapNewest(activity, R.id.llShare)
        val share = shadowOf(activity).nextStartedActivity
        // Share sends a list of streams holding the one file Uri.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        @Suppress("DEPRECATION")
        assertEquals(listOf(Uri.fromFile(recent)), share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))

        // With activity checks on, a start that no activity resolves fails, and Open must answer
        // with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true) // no PDF viewer
        tapNewest(activity, R.id.llOpen)
        assertEquals("No Application can found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun renameKeepsThePdfExtension() {
        val activity = openList(CompressedPdfActivity::class.java)
        val rename = tapNewest(activity, R.id.llRename)
        val name = rename.findViewById<EditText>(R.id.edt_rename)
        assertEquals("recent.pdf", name.text.toString())
        name.setText("")
        // An empty name is refused with a toast.
        rename.findViewById<View>(R.id.ok).performClick()
        assertEquals("Please enter file name", ShadowToast.getTextOfLatestToast())
        name.setText("renamed")
        // ".pdf" is appended to the typed name; the dialog closes, the content moves with the
        // file, and the list shows the new name.
        rename.findViewById<View>(R.id.ok).performClick()
        assertFalse(rename.isShowing)
        assertEquals("recent pdf", File(folder, "renamed.pdf").readText())
        assertEquals(listOf("renamed.pdf", "old.pdf"), shown(activity))
    }

    @Test
    fun renameToATakenNameAsksBeforeOverwriting() {
        val activity = openList(CompressedPdfActivity::class.java)
        val rename = tapNewest(activity, R.id.llRename)
        rename.findViewById<EditText>(R.id.edt_rename).setText("old")
        // "old" is taken, so a confirm dialog appears. No keeps both files and leaves the rename
        // dialog open.
        rename.findViewById<View>(R.id.ok).performClick()
        answer(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE)
        assertTrue(recent.exists() && old.exists())
        assertTrue(rename.isShowing)

        rename.findViewById<View>(R.id.ok).performClick()
        // Yes moves recent.pdf over old.pdf: old.pdf now holds recent's text, and only it is
        // listed.
        answer(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE)
        assertFalse(recent.exists())
        assertEquals("recent pdf", old.readText())
        assertEquals(listOf("old.pdf"), shown(activity))
    }

    @Test
    fun deleteAsksThenDeletesAfterTheAd() {
        val activity = openList(CompressedPdfActivity::class.java)
        // No keeps the file; Yes deletes it after settling, and the list drops it.
        answer(tapNewest(activity, R.id.llDelete), DialogInterface.BUTTON_NEGATIVE)
        assertTrue(recent.exists())

        answer(tapNewest(activity, R.id.llDelete), DialogInterface.BUTTON_POSITIVE)
        assertFalse(recent.exists())
        assertEquals(listOf("old.pdf"), shown(activity))
    }
}
