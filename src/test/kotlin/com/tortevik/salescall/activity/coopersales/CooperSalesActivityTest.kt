/*
 * Robolectric tests of the main sales screen, run against the test server through TestSupport.
 * They check the highlights of yesterday's calls in a region, the session-expired alert, and
 * logging a call with its choices and follow-up. They also cover the order prompt and order form
 * that follow, which inputs enable submitting, and how the current location fills the address.
 * Form helpers type text or pick suggestions and press dialog buttons, then idle the main looper
 * so posted work runs; storedCalls reads back what the server saved so the sent fields can be
 * checked.
 */
package com.tortevik.salescall.activity.coopersales

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.tortevik.salescall.R
import com.tortevik.salescall.TestSupport
import com.tortevik.salescall.activity.orderform.OrderFormActivity
import com.tortevik.salescall.activity.signin.SignInActivity
import com.tortevik.salescall.model.SearchCustomerResponse
import com.tortevik.salescall.model.UserDataResponse
import com.tortevik.salescall.utils.ATTR_USER_DATA
import com.tortevik.salescall.utils.ATTR_USER_MADE_CALLLOGS
import com.tortevik.salescall.utils.ATTR_USER_TOKEN
import com.tortevik.salescall.utils.SharedPreferencesHelper
import com.tortevik.salescall.utils.Session
import com.tortevik.salescall.utils.network.APIGatewayService
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** A device Geocoder that knows one address. */
@Implements(Geocoder::class)
class OneAddressGeocoder {
    /**
     * Replaces Geocoder.getFromLocation with one fixed address whose first line holds a comma, for
     * the fallback test at the end.
     */
    @Implementation
    fun getFromLocation(lat: Double, lng: Double, max: Int) =
        listOf(Address(Locale.US).apply { setAddressLine(0, "Unnamed Road, 9 Far Lane") })
}

@RunWith(RobolectricTestRunner::class)
class CooperSalesActivityTest : TestSupport() {

    private fun launch(): CooperSalesActivity {
        val activity = Robolectric.buildActivity(CooperSalesActivity::class.java).setup().get()
        // Waits until the latest dialog, shown while the highlights load, is closed.
        waitFor("highlights") { !ShadowDialog.getLatestDialog().isShowing }
        return activity
    }

    private fun Activity.tap(vararg ids: Int) = ids.forEach { findViewById<View>(it).performClick() }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    /** Types [text] into a suggestion field and picks the suggestion [pick]. */
    private fun Activity.suggest(id: Int, text: String, pick: String) {
        val field = findViewById<AutoCompleteTextView>(id)
        field.requestFocus()
        field.setText(text)
        // Suggestions come from the server off the main thread; waitFor idles the looper until
        // they are published.
        waitFor("suggestions for $text") { field.adapter.count > 0 }
        field.showDropDown()
        val list = ShadowListPopupWindow.getLatestListPopupWindow().listView!!
        // Customer fields hold records compared by name, and contact fields hold plain strings
        // compared directly; first throws if pick is not offered.
        val position = (0 until field.adapter.count).first {
            field.adapter.getItem(it).let { item -> (item as? SearchCustomerResponse.Data)?.customerName ?: item } == pick
        }
        // An item click on the popup's list selects the suggestion by the same path as a tap,
        // firing the field's item listener.
        list.performItemClick(field.adapter.getView(position, null, list), position, 0)
    }

    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Defaults to the positive button, android.R.id.button1; idling afterwards lets the work the
     * click posted run.
     */
    private fun press(dialog: Dialog, button: Int = android.R.id.button1) {
        dialog.findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Typing "ac" and "ma" must bring up the server's "Acme Builders" and its contact "Marco
     * Ruiz". The choices are ids of the vibe, order and call-type options to tap.
     */
    private fun fillForm(activity: Activity, vararg choices: Int) {
        activity.suggest(R.id.auto_et_custname, "ac", "Acme Builders")
        activity.suggest(R.id.et_contact, "ma", "Marco Ruiz")
        activity.type(R.id.et_address, "1 Dock Road")
        activity.tap(*choices)
    }

    private fun submitted(activity: Activity): AlertDialog {
        // Submitting ends with an AlertDialog carrying the server's result, which is returned
        // without being pressed.
        activity.tap(R.id.tv_submit_calllog)
        waitFor("call saved") { ShadowDialog.getLatestDialog() is AlertDialog }
        return alert()
    }

    /** The calls the stand-in stored for [customer] by [email], newest first, as it sends them. */
    private fun storedCalls(customer: String, email: String) = JSONObject(
        APIGatewayService.getOkHttpClient().newCall(
            Request.Builder().url(System.getProperty("salescall.baseUrl") + "/api/callLogs").post(
                FormBody.Builder().add("customerName", customer).add("salesmanName", email).add("page", "1").build()
            ).build()
        ).execute().body!!.string()
    ).getJSONArray("data")

    private fun locate(lat: Double, lng: Double) {
        // Grants fine location and sets a last known GPS fix at the given coordinates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }

    @Test
    fun showsYesterdaysHighlightsOfTheRegionAndTogglesThePanel() {
        // A fresh region for each run keeps the users of other tests out of the team figures.
        val region = "Region ${System.nanoTime()}"
        val day = Calendar.getInstance()
        // On a Sunday the highlights day is taken as Friday, so the calls are dated two days back.
        day.add(Calendar.DATE, if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) -2 else -1)
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.time)
        signInNewUser(region)
        // The first user logs five calls from 07:05 to 18:30, the second logs none, and the third,
        // signed in last and so shown on screen, logs two.
        listOf("07:05", "09:00", "11:00", "13:00", "18:30").forEach { addCall("Acme Builders", "${date}T$it:00") }
        signInNewUser(region)
        signInNewUser(region)
        addCall("Acme Rentals", "${date}T16:40:00")
        addCall("Acme Rentals", "${date}T08:15:00")
        val activity = launch()
        assertEquals("2", activity.text(R.id.tvCalls))
        // First and last are taken by time, not by the order of adding: 16:40 was added before
        // 08:15.
        assertEquals("08:15 / 16:40", activity.text(R.id.tvFirstLastCall))
        assertEquals("2.4", activity.text(R.id.tvTeamAverageCalls))
        assertEquals("07:05 / 18:30", activity.text(R.id.tvTeamFirstLastCalls))
        // With five, two and no calls, the screen's user ranks second of three.
        assertEquals("2 of 3", activity.text(R.id.tvMyRanking))
        val panel = activity.findViewById<View>(R.id.lin_highlights)
        // The add icon toggles the highlights panel between gone and visible.
        activity.tap(R.id.tiv_add)
        assertEquals(View.GONE, panel.visibility)
        activity.tap(R.id.tiv_add)
        assertEquals(View.VISIBLE, panel.visibility)
    }

    @Test
    fun refusedTokenShowsSessionExpiredAlertWhoseOkLogsOut() {
        // A token the server does not know, with just enough user data to count as signed in.
        val user = UserDataResponse(token = "unknown", userData = UserDataResponse.UserData("x@sales.example", "5550000000", "North"))
        Session().saveUserDataWithPass(app, user, PASSWORD)
        val activity = Robolectric.buildActivity(CooperSalesActivity::class.java).setup().get()
        waitFor("alert") { ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals(activity.getString(R.string.txt_alert_session_expired), alert().message())
        // OK on the alert logs out: the stored user becomes empty and sign-in is started.
        press(alert())
        assertEquals("", SharedPreferencesHelper.getInstance(app).getString(ATTR_USER_DATA, ""))
        assertEquals(SignInActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun logsACallWithItsChoicesFollowUpAndCopyEmailThenResets() {
        val email = signInNewUser()
        val activity = launch()
        // These choices send vibe "Okay", order "No", call type "Phone Call" and copy-email "Yes",
        // as the map below checks.
        fillForm(activity, R.id.lin_ok, R.id.iv_dislike, R.id.iv_mobile, R.id.tv_copy_email)
        activity.type(R.id.et_comments, "Wants a quote")
        val followUp = Calendar.getInstance().apply { add(Calendar.DATE, 7) }
        // Picking the date opens the time dialog straight after, so the time dialog is the latest
        // one once the date is pressed.
        activity.tap(R.id.et_date)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(followUp.get(Calendar.YEAR), followUp.get(Calendar.MONTH), followUp.get(Calendar.DATE))
            press(this)
        }
        val timeDialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        timeDialog.updateTime(15, 30)
        press(timeDialog)
        // 15:30 is shown in 12-hour form as "03:30 PM" but stored as "15:30" in the follow-up.
        assertEquals("03:30 PM", activity.text(R.id.et_time))
        val alert = submitted(activity)
        assertEquals("Call log added successfully", alert.message())
        // TestSupport sets this counter to zero before each test, so one logged call makes it 1.
        assertEquals(1, SharedPreferencesHelper.getInstance(app).getInt(ATTR_USER_MADE_CALLLOGS, 0))
        // Index 0 is the call just logged, the only one this new user has.
        val call = storedCalls("Acme Builders", email).getJSONObject(0)
        val expected = mapOf(
            "customerId" to "6a2b1d3f8c4e5a0002000101", "contact" to "Marco Ruiz", "location" to "1 Dock Road",
            "comment" to "Wants a quote", "vibe" to "Okay", "order" to "No", "callType" to "Phone Call", "isCopyEmail" to "Yes"
        )
        expected.forEach { (key, value) -> assertEquals(key, value, call.getString(key)) }
        // Only the date, hour and minute are checked; the seconds after "15:30:" are not fixed.
        assertTrue(call.getString("followUp").startsWith(SimpleDateFormat("MM-dd-yyyy", Locale.US).format(followUp.time) + " 15:30:"))
        press(alert)
        // After OK the form resets: fields empty, confirm box unchecked, submit disabled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("", activity.text(R.id.auto_et_custname) + activity.text(R.id.et_contact) + activity.text(R.id.et_address))
        assertFalse(activity.findViewById<CheckBox>(R.id.checkbox_confirm).isChecked)
        assertFalse(activity.findViewById<View>(R.id.tv_submit_calllog).isEnabled)
    }

    @Test
    fun aTimePickedWithoutADateIsSentAsTheShownDaysFollowUp() {
        val email = signInNewUser()
        val activity = launch()
        fillForm(activity, R.id.lin_ok, R.id.iv_like, R.id.iv_mobile)
        // Tapping the time field alone opens only the time dialog.
        activity.tap(R.id.et_time)
        shadowOf(Looper.getMainLooper()).idle()
        val timeDialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        timeDialog.updateTime(15, 30)
        press(timeDialog)
        press(submitted(activity))
        // Formatted like the server's follow-up, month first, as in 03-07-2099.
        val today = SimpleDateFormat("MM-dd-yyyy", Locale.US).format(Calendar.getInstance().time)
        assertTrue(storedCalls("Acme Builders", email).getJSONObject(0).getString("followUp").startsWith("$today 15:30:"))
    }

    @Test
    fun callRefusedForAnExpiredSessionToastsTheServersError() {
        signInNewUser()
        val activity = launch()
        fillForm(activity, R.id.lin_ok, R.id.iv_like, R.id.iv_mobile)
        // Swapped after launch, so the highlights load but the call submission is refused.
        SharedPreferencesHelper.getInstance(app).setString(ATTR_USER_TOKEN, "expired")
        activity.tap(R.id.tv_submit_calllog)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() != null }
        // The message argument shows the actual toast if it lacks "Unauthorized".
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Unauthorized"))
    }

    @Test
    fun orderYesOpensTheOrderFormFilledFromTheCall() {
        signInNewUser()
        val activity = launch()
        // Great vibe, a like and the handshake type; the order question appears after the result
        // alert is closed.
        fillForm(activity, R.id.lin_great, R.id.iv_like, R.id.iv_handshake)
        press(submitted(activity))
        assertEquals(activity.getString(R.string.txt_would_you_like_to_submit_your_order_to_branch), alert().message())
        press(alert())
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(OrderFormActivity::class.java.name, intent.component?.className)
        val order = Robolectric.buildActivity(OrderFormActivity::class.java, intent).setup().get()
        assertEquals("Acme Builders", order.text(R.id.autoEtCustName))
        // The customer number comes from the picked server record, not from typed text.
        assertEquals("C1001", order.text(R.id.edtCustomerNumber))
        assertEquals("Marco Ruiz", order.text(R.id.etContact))
        assertEquals("1 Dock Road", order.text(R.id.edtDeliveryAddress))
        // The call form is reset once the order form has been opened.
        assertEquals("", activity.text(R.id.auto_et_custname))
    }

    @Test
    fun submitNeedsCustomerAddressAndEveryChoiceAndSendsATypedCustomerByName() {
        val email = signInNewUser()
        val activity = launch()
        val submit = activity.findViewById<View>(R.id.tv_submit_calllog)
        // Typed, not picked, so the call goes out with the name alone.
        activity.type(R.id.auto_et_custname, "Walk-in Hardware")
        activity.type(R.id.et_address, "5 Mill Road")
        // Submit stays disabled until the last of vibe, order and call type is tapped.
        for (choice in listOf(R.id.lin_bad, R.id.iv_like, R.id.iv_handshake)) {
            assertFalse(submit.isEnabled)
            activity.tap(choice)
        }
        assertTrue(submit.isEnabled)
        // Emptying either the address or the customer name disables it again.
        activity.type(R.id.et_address, "")
        assertFalse(submit.isEnabled)
        activity.type(R.id.auto_et_custname, "")
        activity.type(R.id.et_address, "5 Mill Road")
        assertFalse(submit.isEnabled)
        activity.type(R.id.auto_et_custname, "Walk-in Hardware")
        activity.type(R.id.et_address, "5 Mill Road")
        press(submitted(activity))
        // lin_bad is stored as vibe "Bad".
        assertEquals("Bad", storedCalls("Walk-in Hardware", email).getJSONObject(0).getString("vibe"))
        // button2 declines the order question, so no order form is started and the form resets.
        press(alert(), android.R.id.button2)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("", activity.text(R.id.auto_et_custname) + activity.text(R.id.et_address))
        assertFalse(submit.isEnabled)
    }

    @Test
    fun currentLocationFillsTheAddressOnTheCallAndOrderForms() {
        signInNewUser()
        // The test server answers reverse geocoding for these coordinates; the request reaches it
        // through the proxy that TestSupport sets.
        locate(45.5017, -73.5673)
        val activity = launch()
        activity.tap(R.id.iv_currentloc)
        waitFor("address") { activity.text(R.id.et_address) == "101 Maple Street, Montreal, QC H3B 1A1, Canada" }
        // A new fix before opening the order form shows that the order form looks the location up
        // itself.
        locate(43.6532, -79.3832)
        val order = Robolectric.buildActivity(OrderFormActivity::class.java).setup().get()
        order.tap(R.id.ivCurrentLoc)
        waitFor("delivery address") { order.text(R.id.edtDeliveryAddress) == "200 Harbour Lane, Toronto, ON M5H 2N2, Canada" }
    }

    /**
     * With no server address for 10, 10, the screen falls back to the device Geocoder shadowed
     * here, and only the part after the first comma, with its leading space, is expected.
     */
    @Test
    @Config(shadows = [OneAddressGeocoder::class])
    fun noGeocodingResultTakesTheDeviceGeocodersAddress() {
        signInNewUser()
        locate(10.0, 10.0)
        val activity = launch()
        activity.tap(R.id.iv_currentloc)
        waitFor("device address") { activity.text(R.id.et_address) == " 9 Far Lane" }
    }
}
