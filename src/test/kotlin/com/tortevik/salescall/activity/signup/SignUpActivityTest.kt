/*
 * Robolectric tests of the sign-up screen. fill opens the activity, waits until the region spinner
 * has an adapter, checks its placeholder and third entry, then types email, password and phone and
 * picks a region. The first test submits a full form, expects the success toast and a finishing
 * activity, then logs in through the API client to read back the stored phone and region. The
 * second registers the email itself first, then checks empty-field refusals, the taken-email
 * refusal and the already-registered link.
 */
package com.tortevik.salescall.activity.signup

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.tortevik.salescall.R
import com.tortevik.salescall.TestSupport
import com.tortevik.salescall.utils.network.APIGatewayServiceImpl
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignUpActivityTest : TestSupport() {

    /**
     * JUnit makes a new instance for each test method, so each test gets an address no earlier run
     * has used.
     */
    private val email = "${UUID.randomUUID()}@sales.example"

    /** Opens the screen with its regions loaded and fills the form, region [region] picked. */
    private fun fill(password: String, region: Int = 2): SignUpActivity {
        val activity = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        val spinner = activity.findViewById<Spinner>(R.id.regionSpinner)
        waitFor("regions") { spinner.adapter != null }
        assertEquals(activity.getString(R.string.regionsSelect), spinner.adapter.getItem(0))
        assertEquals("South", spinner.adapter.getItem(2).toString())
        activity.findViewById<EditText>(R.id.edtEmail).setText(email)
        activity.findViewById<EditText>(R.id.edtPassword).setText(password)
        activity.findViewById<EditText>(R.id.phoneNumber).setText("5557654321")
        spinner.setSelection(region)
        return activity
    }

    @Test
    fun fullFormRegistersAndCloses() {
        val activity = fill(PASSWORD)
        activity.findViewById<View>(R.id.signUp).performClick()
        waitFor("sign-up") { activity.isFinishing }
        assertEquals(activity.getString(R.string.signup_successful), ShadowToast.getTextOfLatestToast())
        // The double-bang fails the test with an exception if login returns no body or no
        // userData.
        val user = APIGatewayServiceImpl.apiGatewayService.login(email, PASSWORD).execute().body()!!.userData!!
        assertEquals("5557654321" to "South", user.phone to user.region)
    }

    @Test
    fun emptyFieldOrTakenEmailKeepsTheFormAndTheLinkCloses() {
        APIGatewayServiceImpl.apiGatewayService.signup(email, PASSWORD, "5550000000", "North").execute()
        val invalid = R.string.error_signup_invalid_entries
        // Position 0 is the placeholder entry, so region = 0 submits with no region chosen.
        for (activity in listOf(fill(""), fill(PASSWORD, region = 0))) {
            // Without the reset, a click that showed no toast would still pass on the previous
            // pass's toast.
            ShadowToast.reset()
            activity.findViewById<View>(R.id.signUp).performClick()
            assertEquals(activity.getString(invalid), ShadowToast.getTextOfLatestToast())
        }
        val activity = fill(PASSWORD)
        activity.findViewById<View>(R.id.signUp).performClick()
        // The invalid-entries toast from the loop stays latest until the server's answer replaces
        // it.
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() != activity.getString(invalid) }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("This email is already registered"))
        assertFalse(activity.isFinishing)
        activity.findViewById<View>(R.id.alreadyRegistered).performClick()
        assertTrue(activity.isFinishing)
    }
}
