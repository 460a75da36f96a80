/*
 * Tests the sign-in screen under Robolectric: the launcher start, a stored user skipping the form,
 * sign-in, and the forgot-password and reset dialogs with right and wrong input. Each test
 * instance gets its own random email, which registerAndLaunch() registers through the API before
 * it launches the screen. While the forgot-password dialog runs, forgotPassword() tees standard
 * output into a buffer and pulls out the six-digit OTP printed for that email. It then hands back
 * the reset dialog, which the test fills with type(). Success is checked through the next started
 * activity, stored preferences and the server's login call.
 */
package com.tortevik.salescall.activity.signin

import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.tortevik.salescall.R
import com.tortevik.salescall.TestSupport
import com.tortevik.salescall.activity.coopersales.CooperSalesActivity
import com.tortevik.salescall.model.UserDataResponse
import com.tortevik.salescall.utils.ATTR_DIAPLAY_SNACKBAR
import com.tortevik.salescall.utils.ATTR_FORGET_PASSWORD
import com.tortevik.salescall.utils.AppUtility
import com.tortevik.salescall.utils.SharedPreferencesHelper
import com.tortevik.salescall.utils.network.APIGatewayServiceImpl
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.util.UUID
import com.tortevik.salescall.utils.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInActivityTest : TestSupport() {

    /**
     * Started with the package's launcher intent, as the home screen would.
     */
    private fun launch() = Robolectric.buildActivity(
        SignInActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)
    ).setup().get()

    @Test
    fun launcherOpensTheSignInForm() {
        val activity = launch()
        assertNotNull(activity.findViewById(R.id.signIn))
        // With no stored user, nothing else is started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun storedUserGoesStraightOnToTheMainScreen() {
        val user = UserDataResponse(token = "t", userData = UserDataResponse.UserData("a@b.example", "5550000000", "North"))
        // A user saved with a password makes the screen forward to the main screen and finish at
        // once.
        Session().saveUserDataWithPass(app, user, "secret")
        val activity = launch()
        assertEquals(CooperSalesActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    private val api get() = APIGatewayServiceImpl.apiGatewayService
    /**
     * JUnit builds a new instance for each test, so each test registers its own address and no
     * signup collides with another test's account.
     */
    private val email = "${UUID.randomUUID()}@sales.example"
    private val ok = R.id.dialogPositiveButton

    private fun registerAndLaunch(): SignInActivity {
        // The signup response is not checked; a failed signup only shows later, in the sign-in
        // assertions.
        api.signup(email, PASSWORD, "5550000000", "North").execute()
        return launch()
    }

    /** Sets the texts of the fields [texts] under [root] and clicks the view [click]. */
    private fun type(root: View, vararg texts: Pair<Int, String>, click: Int) {
        for ((id, text) in texts) root.findViewById<EditText>(id).setText(text)
        root.findViewById<View>(click).performClick()
    }

    private fun dialog(activity: SignInActivity, tag: String): DialogFragment {
        // The dialog is shown asynchronously, so the helper waits for the tag and then fetches the
        // fragment again.
        waitFor(tag) { activity.supportFragmentManager.findFragmentByTag(tag) != null }
        return activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    /** Asks for an OTP through the "forgot password" dialog; returns it (read from the stand-in's
     * console) and the reset dialog. */
    private fun forgotPassword(activity: SignInActivity): Pair<String, DialogFragment> {
        val console = System.out
        val out = ByteArrayOutputStream()
        // A tee stream: each byte goes both to the buffer and to the original console, so the
        // output stays visible while it is searched.
        System.setOut(PrintStream(object : OutputStream() {
            override fun write(b: Int) = out.write(b).also { console.write(b) }
        }, true))
        try {
            activity.findViewById<View>(R.id.tvForgotPassword).performClick()
            type(dialog(activity, ATTR_FORGET_PASSWORD).requireView(), R.id.et_fp_email to email, click = ok)
            val reset = dialog(activity, "resetPassword")
            // The regex takes the six digits after this test's email; if no OTP was printed, !!
            // fails the test with a NullPointerException.
            return Regex("OTP for $email: (\\d{6})").find(out.toString())!!.groupValues[1] to reset
        } finally {
            // Restored even on failure, so later tests write to the console again.
            System.setOut(console)
        }
    }

    private fun signIn(activity: SignInActivity, password: String) =
        type(activity.window.decorView, R.id.edtEmail to email, R.id.edtPassword to password, click = R.id.signIn)

    @Test
    fun signInStoresTheUserAndOpensTheMainScreen() {
        val activity = registerAndLaunch()
        signIn(activity, PASSWORD)
        waitFor("main screen") { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(CooperSalesActivity::class.java.name, next.component?.className)
        // The main screen is told to show its snackbar after a fresh sign-in.
        assertTrue(next.getBooleanExtra(ATTR_DIAPLAY_SNACKBAR, false))
        val user = UserDataResponse.getUserData(app)!!
        assertEquals(email, user.userData?.email)
        val prefs = SharedPreferencesHelper.getInstance(app)
        // Only a hash is stored, so the check goes through isSamePassword.
        assertTrue(AppUtility.isSamePassword(PASSWORD, prefs.getString("currPassword", "")))
        // The stored token is the one the login response returned.
        assertEquals(user.token, prefs.getString("userToken", ""))
    }

    @Test
    fun forgotPasswordResetsItWithTheMailedOtp() {
        val activity = registerAndLaunch()
        val (otp, reset) = forgotPassword(activity)
        type(reset.requireView(), R.id.et_rp_opt to otp, R.id.et_rp_np to "newpass2", R.id.et_rp_cnp to "newpass2", click = ok)
        // The reset counts as done only once the confirmation toast appears.
        waitFor("reset") { ShadowToast.getTextOfLatestToast() == "Password has been reset" }
        signIn(activity, "newpass2")
        waitFor("main screen") { shadowOf(activity).peekNextStartedActivity() != null }
        // Signing in with the new password replaces the stored hash.
        assertTrue(AppUtility.isSamePassword("newpass2", SharedPreferencesHelper.getInstance(app).getString("currPassword", "")))
    }

    @Test
    fun wrongPasswordOtpOrConfirmationIsRefused() {
        val activity = registerAndLaunch()
        // A wrong password leaves no stored user and starts no activity.
        signIn(activity, "wrong1")
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast())
        assertNull(UserDataResponse.getUserData(app))
        assertNull(shadowOf(activity).nextStartedActivity)

        val (otp, reset) = forgotPassword(activity)
        type(reset.requireView(), R.id.et_rp_opt to otp, R.id.et_rp_np to "newpass2", R.id.et_rp_cnp to "newpass3", click = ok)
        // Mismatched new and confirmation passwords are refused at once, with no waitFor, and the
        // reset dialog stays open.
        assertEquals(activity.getString(R.string.txt_error_new_and_confirm_password), ShadowToast.getTextOfLatestToast())
        assertTrue(reset.dialog!!.isShowing)

        // The new-password field still holds "newpass2" and the confirmation now matches it, so
        // only the OTP is wrong and the server answers "Invalid OTP".
        type(reset.requireView(), R.id.et_rp_opt to "12345", R.id.et_rp_cnp to "newpass2", click = ok)
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "Invalid OTP" }
        // Neither failed attempt changed the original password.
        assertEquals("success", api.login(email, PASSWORD).execute().body()?.status)
    }
}
