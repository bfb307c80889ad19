/*
 * Tests PdfSearchActivity, which lists the PDFs found anywhere in shared storage. fillStorage
 * places three PDFs of different sizes and modification times in separate folders, next to a text
 * file and an empty PDF, so each sort order gives a distinct result. Tests read rows through
 * openList and shown. They cover picking from MainActivity, filtering by name, the six sort
 * orders, an empty result and permission handling.
 */
package com.valrivia.reduce.compresspdf.free

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.valrivia.reduce.compresspdf.free.AppStart.Companion.prepareDevice
import com.valrivia.reduce.compresspdf.free.activity.MainActivity
import com.valrivia.reduce.compresspdf.free.activity.PdfSearchActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PdfSearchTest {
    /** The device's shared storage, which holds Documents, Download, DCIM... */
    private val storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!
    /**
     * Both storage permissions are requested together, and the tests answer for both.
     */
    private val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Before
    fun setUp() = prepareDevice()

    /** PDFs in several folders, modified a day apart in the order given, beside a text file and an empty PDF. */
    private fun fillStorage() {
        // report has day 0 and 2000 bytes, bill day 1 and 3000 bytes, contract day 2 and 1000
        // bytes. The upper-case .PDF checks that the extension is matched regardless of case.
        listOf("Documents/report.pdf" to 2000, "Download/bill.pdf" to 3000, "DCIM/scans/contract.PDF" to 1000)
            .forEachIndexed { day, (path, size) ->
                File(storage, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)); setLastModified(1_700_000_000_000 + day * 86_400_000L) }
            }
        File(storage, "Documents/notes.txt").writeText("notes")
        // An empty PDF, which must not be listed.
        File(storage, "Download/empty.pdf").createNewFile()
    }


    @Test
    fun aTappedPdfOpensTheCompressDialog() {
        fillStorage()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // allDocClick starts the search screen for a result.
        main.allDocClick()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(PdfSearchActivity::class.java.name, request.intent.component!!.className)
        val search = openList(PdfSearchActivity::class.java, request.intent)
        // The default order is newest first: contract (day 2), bill (day 1), report (day 0).
        assertEquals(listOf("contract.PDF", "bill.pdf", "report.pdf"), shown(search))
        val row = search.findViewById<RecyclerView>(R.id.rcview).getChildAt(1)
        // Row 1 is bill.pdf, and its path line shows the full path.
        assertEquals(File(storage, "Download/bill.pdf").path, row.findViewById<TextView>(R.id.filepath).text.toString())
        row.performClick()
        // Tapping sets RESULT_OK. The result goes back to main, which opens the naming dialog
        // prefilled with "bill".
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        shadowOf(main).receiveResult(request.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        assertEquals("bill", ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edt_filename).text.toString())
    }

    @Test
    fun typingFiltersByNameIgnoringCase() {
        fillStorage()
        val search = openList(PdfSearchActivity::class.java)
        // "RE" matches only report.pdf once case is ignored; clearing the text restores all three.
        search.findViewById<EditText>(R.id.search).setText("RE")
        assertEquals(listOf("report.pdf"), shown(search))
        search.findViewById<EditText>(R.id.search).setText("")
        assertEquals(3, shown(search).size)
        // The worker thread's part of a filter leaves the rows on screen to the main thread.
        val adapter = search.findViewById<RecyclerView>(R.id.rcview).adapter!!
        // Calls only the worker half of the filter. performFiltering is protected, hence
        // reflection. The unchanged item count shows that this half leaves the shown rows alone.
        Filter::class.java.getDeclaredMethod("performFiltering", CharSequence::class.java)
            .apply { isAccessible = true }.invoke((adapter as Filterable).filter, "RE")
        assertEquals(3, adapter.itemCount)
    }

    @Test
    fun theSortMenuOrdersTheList() {
        fillStorage()
        val search = openList(PdfSearchActivity::class.java)
        // The toolbar's overflow icon is the sort icon.
        assertEquals(R.drawable.ic_sort, shadowOf(search.findViewById<Toolbar>(R.id.toolbar).overflowIcon).createdFromResId)
        // By sizes and days: menu_1 sorts names A to Z, menu_2 Z to A, menu_3 oldest first, menu_4
        // newest first, menu_5 smallest first and menu_6 largest first.
        val orders = mapOf(
            R.id.menu_1 to listOf("bill.pdf", "contract.PDF", "report.pdf"),
            R.id.menu_2 to listOf("report.pdf", "contract.PDF", "bill.pdf"),
            R.id.menu_3 to listOf("report.pdf", "bill.pdf", "contract.PDF"),
            R.id.menu_4 to listOf("contract.PDF", "bill.pdf", "report.pdf"),
            R.id.menu_5 to listOf("contract.PDF", "report.pdf", "bill.pdf"),
            R.id.menu_6 to listOf("bill.pdf", "report.pdf", "contract.PDF"),
        )
        // mapOf keeps insertion order, so the items are clicked from menu_1 to menu_6.
        for ((item, order) in orders) {
            shadowOf(search).clickMenuItem(item)
            assertEquals(order, shown(search))
        }
    }

    @Test
    fun withNoPdfTheNoRecordTextShows() {
        File(storage, "Documents").mkdirs()
        File(storage, "Documents/notes.txt").writeText("notes")
        val search = openList(PdfSearchActivity::class.java)
        // Only a text file exists, so the no-record text shows and no rows appear.
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.tvnorecord).visibility)
        assertEquals(emptyList<String>(), shown(search))
    }

    @Test
    fun withoutPermissionsItAsksAndListsOnlyOnceGranted() {
        fillStorage()
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(*permissions)
        val search = openList(PdfSearchActivity::class.java)
        // Both permissions are requested together on opening.
        assertArrayEquals(permissions, shadowOf(search).lastRequestedPermission.requestedPermissions)
        val denied = IntArray(2) { PackageManager.PERMISSION_DENIED }
        // Denial gives a toast and an empty list.
        search.onRequestPermissionsResult(PdfSearchActivity.REQUEST_PERMISSIONS, permissions, denied)
        assertEquals("Please allow the permission", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), shown(search))

        // Granting, then reporting the grant, lists all three PDFs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        val granted = IntArray(2) { PackageManager.PERMISSION_GRANTED }
        search.onRequestPermissionsResult(PdfSearchActivity.REQUEST_PERMISSIONS, permissions, granted)
        assertEquals(3, shown(search).size)
    }
}
