/*
 * Robolectric tests of the call-log screen against the test server. Each test signs in a fresh
 * user, logs calls for it and searches a customer through the suggestion field. The tests then
 * check the listed rows and their order, paging, the call detail a row opens, and a filter dialog
 * that leaves nothing to show. Server answers arrive on the main looper, so each wait idles it
 * until rows appear.
 */
package com.tortevik.salescall.activity.calllog

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.salescall.R
import com.tortevik.salescall.TestSupport
import com.tortevik.salescall.activity.CallDetailActivity
import com.tortevik.salescall.adapter.CallLogAdapter
import com.tortevik.salescall.custom.DelayAutoCompleteTextView
import com.tortevik.salescall.utils.network.APIGatewayServiceImpl
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CallLogActivityTest : TestSupport() {

    private lateinit var a: CallLogActivity
    private val list get() = a.findViewById<RecyclerView>(R.id.recycleView_call_log)
    private val notFound get() = a.findViewById<TextView>(R.id.tv_calllogs_not_found)
    /**
     * Null until the RecyclerView has laid out that position, which is what the waits below poll
     * for.
     */
    private fun row(pos: Int) = list.findViewHolderForAdapterPosition(pos) as CallLogAdapter.ViewHolder?

    /** Opens the screen, types [text] in the search field and picks the one customer suggested. */
    private fun search(text: String) {
        a = Robolectric.buildActivity(CallLogActivity::class.java).setup().get()
        val field = a.findViewById<DelayAutoCompleteTextView>(R.id.autoCompleteTextView1)
        field.setText(text)
        // Moves the main looper's clock forward so the field's delayed filtering starts; waitFor
        // then idles until the server's suggestions arrive.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600))
        waitFor("suggestions") { field.adapter.count > 0 }
        field.showDropDown()
        shadowOf(getMainLooper()).idle()
        // Highlights the first suggestion, so performCompletion picks it as a user would.
        field.listSelection = 0
        shadowOf(getMainLooper()).idle()
        field.performCompletion()
    }

    @Test
    fun pickingACustomerListsItsCallsNewestFirst() {
        val email = signInNewUser()
        // Added oldest first, yet the screen must list 7 March before 6 March.
        addCall("Birchwood Homes", "2099-03-06T09:15:00")
        addCall("Birchwood Homes", "2099-03-07T16:40:00")
        search("birch")
        waitFor("rows") { row(1) != null }
        assertEquals("Birchwood Homes", row(0)!!.customerName.text)
        assertEquals(email, row(0)!!.salesmanName.text)
        // "2099-03-07T16:40:00" is expected as "07-Mar-2099 16:40".
        assertEquals("07-Mar-2099 16:40", row(0)!!.dateTime.text)
        assertEquals("06-Mar-2099 09:15", row(1)!!.dateTime.text)
        assertEquals(View.GONE, notFound.visibility)
        // The cancel icon empties the search field and hides itself.
        a.findViewById<View>(R.id.iv_cancel).performClick()
        assertEquals("", a.findViewById<TextView>(R.id.autoCompleteTextView1).text.toString())
        assertEquals(View.GONE, a.findViewById<View>(R.id.iv_cancel).visibility)
    }

    @Test
    fun tappingARowOpensTheCallDetail() {
        val email = signInNewUser()
        APIGatewayServiceImpl.apiGatewayService.addCallLog("C1006", "Evergreen Municipal Works", "Grace Lin",
            "12 Oak St, Oakdale", "Wants a quote", "2099-05-06T14:30:00", "0", "0", "Site Visit", "Yes", "Good",
            "No", "").execute()
        search("evergreen")
        waitFor("rows") { row(0) != null }
        row(0)!!.itemView.performClick()
        // Builds the detail screen from the intent the tap started, so its views can be read.
        val detail = Robolectric.buildActivity(CallDetailActivity::class.java, shadowOf(a).nextStartedActivity)
            .setup().get()
        val shown = listOf(R.id.tv_order, R.id.tv_comments, R.id.tv_customer_name, R.id.tv_salesman_name,
            R.id.tv_vibe, R.id.tv_location, R.id.tv_contact, R.id.tv_type_of_call, R.id.tv_time)
            .map { detail.findViewById<TextView>(it).text.toString() }
        // The call type is sent as "Site Visit" but expected as "Site visit", and the time as
        // "2099-05-06 14:30".
        assertEquals(listOf("Yes", "Wants a quote", "Evergreen Municipal Works", email, "Good",
            "12 Oak St, Oakdale", "Grace Lin", "Site visit", "2099-05-06 14:30"), shown)
    }

    @Test
    fun scrollingToTheEndShowsTheNextPage() {
        signInNewUser()
        // Days 10 to 20 give eleven calls, one more than the ten rows of the first page.
        for (day in 10..20) addCall("Frontier Excavation", "2024-01-${day}T10:00:00")
        search("frontier")
        waitFor("rows") { row(0) != null }
        assertEquals(10, list.adapter!!.itemCount)
        // Scrolls down on every pass because the next page is fetched by scrolling; the eleventh
        // row is the oldest call, 10 January.
        waitFor("the eleventh call") { list.scrollBy(0, 5000); row(10) != null }
        assertEquals("10-Jan-2024 10:00", row(10)!!.dateTime.text)
    }

    private fun pickDate(field: Int, year: Int, month: Int, day: Int, dialog: View) {
        dialog.findViewById<View>(field).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months count from zero, so 5 is June.
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun aFilterThatLeavesNoCallShowsNotFound() {
        val email = signInNewUser()
        // The only call is on 15 June, outside the 16 to 30 June range picked below, so the filter
        // leaves none.
        addCall("Granite Ridge Events", "2024-06-15T09:00:00")
        search("granite")
        waitFor("rows") { row(0) != null }
        shadowOf(a).clickMenuItem(R.id.action_filter)
        shadowOf(getMainLooper()).idle()
        val dialog = (a.supportFragmentManager.findFragmentByTag("searchCallLog") as DialogFragment).requireView()
        dialog.findViewById<EditText>(R.id.et_search_sn).setText(email)
        pickDate(R.id.et_search_from_date, 2024, 5, 16, dialog)
        pickDate(R.id.et_search_to_date, 2024, 5, 30, dialog)
        assertEquals("16-Jun-2024", dialog.findViewById<EditText>(R.id.et_search_from_date).text.toString())
        dialog.findViewById<View>(R.id.dialogPositiveButton).performClick()
        waitFor("not found") { notFound.visibility == View.VISIBLE }
        // The empty result also hides the list itself.
        assertEquals(View.GONE, list.visibility)
    }
}
