/*
 * Drives the order form screen under Robolectric, against the backend reached through TestSupport:
 * a full order, a form opened with no extras, the branch spinner, phone validation, submit gating
 * and a refused order. Most tests start with open(), then fill() and pickDate() set the remaining
 * required fields. All the helpers read the activity held in the lateinit field a, so open() or a
 * direct assignment must run before any of them. After clicks and selections the tests idle the
 * main looper, so that posted work and new dialogs appear before the next assertion.
 */
package com.tortevik.salescall.activity.orderform

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.res.Resources
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import com.tortevik.salescall.R
import com.tortevik.salescall.TestSupport
import com.tortevik.salescall.custom.NDSpinner
import com.tortevik.salescall.model.BranchListResponse
import com.tortevik.salescall.utils.ATTR_USER_TOKEN
import com.tortevik.salescall.utils.CustomTimePickerDialog
import com.tortevik.salescall.utils.SharedPreferencesHelper
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OrderFormActivityTest : TestSupport() {

    /**
     * Set by open() or directly by a test; using a helper before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var a: OrderFormActivity

    private fun <T : View> v(id: Int): T = a.findViewById(id)
    private fun type(id: Int, text: String) = v<EditText>(id).setText(text)
    private fun submit() = v<TextView>(R.id.tvSubmitOrderForm)
    /**
     * Advances the paused main looper by ms of simulated time and runs the tasks that come due in
     * that span; 50 ms is the default settle time after a click or a selection.
     */
    private fun idle(ms: Long = 50) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Opens the form as the call screen's order prompt does, contact and address filled. */
    private fun open() {
        signInNewUser("North")
        // The customer name and id are empty while the contact and address are filled, so only the
        // customer fields still need input.
        val intent = Intent(app, OrderFormActivity::class.java).putExtra("customerName", "")
            .putExtra("customerId", "").putExtra("contact", "Dana Whitfield").putExtra("deliveryAddress", "1 Main St")
        a = Robolectric.buildActivity(OrderFormActivity::class.java, intent).setup().get()
        // The branch list loads asynchronously; the spinner has no adapter until it arrives, and
        // fill() depends on it.
        waitFor("branches") { v<Spinner>(R.id.spinnerBranch).adapter != null }
    }

    /** Sets the other required fields but the customer and the delivery date. */
    private fun fill() {
        type(R.id.edtSiteContactName, "Marco Ruiz")
        type(R.id.edtEquipment, "Excavator")
        v<View>(R.id.radioDelivery).performClick()
        // Position 0 is the "please choose" placeholder, so position 1 is the first real branch,
        // "North Bay" in the first test.
        v<Spinner>(R.id.spinnerBranch).setSelection(1)
        // The first test expects this position to be mailed as "Duration: 1 week".
        v<Spinner>(R.id.spinnerDuration).setSelection(2)
        idle()
    }

    /** Jan 15, 2030 in the date picker, then 10 h and one step of the minute wheel. */
    private fun pickDate() {
        v<View>(R.id.edtDeliveryDate).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // The month is zero-based, so 0 is January.
            updateDate(2030, 0, 15)
            // Confirming the date opens the time dialog, which the idle below lets appear.
            getButton(BUTTON_POSITIVE).performClick()
        }
        idle()
        (ShadowDialog.getLatestDialog() as CustomTimePickerDialog).run {
            // The TimePicker inside the dialog carries the framework id android:id/timePicker, so
            // it is looked up through the system resources, not through R.
            findViewById<TimePicker>(Resources.getSystem().getIdentifier("timePicker", "id", "android")).run {
                hour = 10
                // Minute 1 is a step of the custom dialog's minute wheel, not a minute; the test
                // expects 10 h and one step to show as 10:30 AM.
                minute = 1
            }
            getButton(BUTTON_POSITIVE).performClick()
        }
        idle()
    }

    /**
     * While the snackbar shows, its text view is part of the activity's view tree, so the same
     * lookup as the form fields reads it.
     */
    private fun snackbarText() = v<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()

    @Test
    fun orderIsMailedToTheChosenBranch() {
        open()
        val branches = v<Spinner>(R.id.spinnerBranch).adapter
        assertEquals(listOf(a.getString(R.string.txt_please_choose), "North Bay", "North Ridge"),
            (0 until branches.count).map { (branches.getItem(it) as BranchListResponse.Data).name })
        val name = v<AutoCompleteTextView>(R.id.autoEtCustName)
        // Two letters start the customer search; the drop-down must be shown and idled before a
        // list selection can be completed.
        name.setText("Ac")
        waitFor("customers") { name.adapter.count == 2 }
        name.showDropDown()
        idle()
        name.listSelection = 0
        name.performCompletion()
        assertEquals("Acme Builders", name.text.toString())
        assertEquals("C1001", v<EditText>(R.id.edtCustomerNumber).text.toString())
        type(R.id.edtOrderedByPhone, "5551234567")
        // The field shows ten digits in a formatted layout, but the mail below carries the bare
        // digits.
        assertEquals("(555) 123-4567", v<EditText>(R.id.edtOrderedByPhone).text.toString())
        fill()
        pickDate()
        assertEquals("Tue Jan 15, 2030", v<EditText>(R.id.edtDeliveryDate).text.toString())
        assertEquals("10:30 AM", v<EditText>(R.id.edtDeliveryTime).text.toString())

        // The order is printed to standard output as a mail. The stream is captured here and
        // restored in finally even if waitFor fails.
        val out = System.out
        val mail = ByteArrayOutputStream()
        System.setOut(PrintStream(mail, true))
        try {
            submit().performClick()
            waitFor("the alert") { ShadowDialog.getLatestDialog() is AlertDialog }
        } finally {
            System.setOut(out)
        }
        for (line in listOf("---- Mail to northbay@branches.example", "Customer number: C1001", "Ordered by phone: 5551234567",
                "Pickup or delivery: Delivery", "Delivery date: 01-15-2030", "Required by: 10:30 AM", "Duration: 1 week"))
            assertTrue(line, mail.toString().contains(line))
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Order sent to North Bay", alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        alert.getButton(BUTTON_POSITIVE).performClick()
        idle()
        // Confirming the alert closes the form.
        assertTrue(a.isFinishing)
    }

    @Test
    fun formOpenedWithoutACallStartsEmpty() {
        signInNewUser("North")
        a = Robolectric.buildActivity(OrderFormActivity::class.java).setup().get()
        for (id in listOf(R.id.autoEtCustName, R.id.edtCustomerNumber, R.id.etContact, R.id.edtDeliveryAddress))
            // The field's entry name is the failure message, so a failure names the field.
            assertEquals(a.resources.getResourceEntryName(id), "", v<EditText>(id).text.toString())
    }

    @Test
    fun branchSpinnerTakesTheSelectedItemAgainBeforeItHasAListener() {
        val spinner = NDSpinner(app)
        spinner.adapter = ArrayAdapter(app, android.R.layout.simple_spinner_item, listOf("North Bay"))
        spinner.setSelection(0)
        // Selecting the current position again without animation, while no listener is set, must
        // keep position 0 and not throw.
        spinner.setSelection(0, false)
        assertEquals(0, spinner.selectedItemPosition)
    }

    @Test
    fun phoneNumbersNeedTenDigits() {
        open()
        type(R.id.autoEtCustName, "Acme Builders")
        fill()
        pickDate()
        // Six digits pass the required-field check, but on submit they are refused with a
        // snackbar.
        type(R.id.edtOrderedByPhone, "555123")
        submit().performClick()
        idle()
        assertEquals(a.getString(R.string.enter_valid_order_by_phone), snackbarText())
        // Advances 5 s so the first snackbar's timers run out before the second message is read.
        idle(5000)
        type(R.id.edtOrderedByPhone, "5551234567")
        type(R.id.edtSiteContactPhone, "555")
        submit().performClick()
        idle()
        assertEquals(a.getString(R.string.enter_valid_site_contact), snackbarText())
        // No progress dialog appears, so the request was never started.
        assertFalse(ShadowDialog.getLatestDialog() is ProgressDialog)
    }

    @Test
    fun submitNeedsEveryRequiredField() {
        open()
        type(R.id.autoEtCustName, "Acme Builders")
        fill()
        // Every required field except the date is set, so the button stays disabled.
        assertFalse(submit().isEnabled)
        pickDate()
        assertTrue(submit().isEnabled)
        // Each text field is cleared and then restored in turn, which shows that each one gates
        // submit on its own.
        for (id in listOf(R.id.autoEtCustName, R.id.etContact, R.id.edtSiteContactName, R.id.edtDeliveryAddress, R.id.edtEquipment)) {
            val text = v<EditText>(id).text.toString()
            type(id, "")
            assertFalse(a.resources.getResourceEntryName(id), submit().isEnabled)
            type(id, text)
            assertTrue(submit().isEnabled)
        }
        // With neither delivery nor pick-up checked the button is disabled; checking pick-up shows
        // that either choice satisfies it.
        v<RadioGroup>(R.id.radioGroup).clearCheck()
        assertFalse(submit().isEnabled)
        v<View>(R.id.radioPickUp).performClick()
        for (id in listOf(R.id.spinnerBranch, R.id.spinnerDuration)) {
            // Position 0 is the placeholder in both spinners; idle lets the selection callback
            // update the button.
            v<Spinner>(id).setSelection(0)
            idle()
            assertFalse(a.resources.getResourceEntryName(id), submit().isEnabled)
            v<Spinner>(id).setSelection(1)
            idle()
            assertTrue(submit().isEnabled)
        }
    }

    @Test
    fun refusedOrderIsToastedAndTheFormStays() {
        open()
        type(R.id.autoEtCustName, "Acme Builders")
        fill()
        pickDate()
        // the stand-in has lost the session (it keeps its state in memory only)
        SharedPreferencesHelper.getInstance(app).setString(ATTR_USER_TOKEN, "expired")
        submit().performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() != null }
        // The dialog shown during the request is dismissed after the refusal, and the form stays
        // open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(a.isFinishing)
    }
}
