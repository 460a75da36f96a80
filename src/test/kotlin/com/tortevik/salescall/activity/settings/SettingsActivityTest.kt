/*
 * Tests the settings screen under Robolectric: the account fields it shows, the change-password
 * dialog, recreation, the language switch and logout. Each test signs in a fresh user through
 * TestSupport and launches the screen with launch(). The password tests open the dialog through
 * changePassword(), which finds it by the "changePassword" fragment tag. Results are checked in
 * stored preferences, through the prefs getter, and against the server's login call. The language
 * test switches to French and ends by switching back to English.
 */
package com.tortevik.salescall.activity.settings

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.tortevik.salescall.R
import com.tortevik.salescall.TestSupport
import com.tortevik.salescall.activity.coopersales.CooperSalesActivity
import com.tortevik.salescall.activity.signin.SignInActivity
import com.tortevik.salescall.model.UserDataResponse
import com.tortevik.salescall.utils.ATTR_USER_MADE_CALLLOGS
import com.tortevik.salescall.utils.AppUtility
import com.tortevik.salescall.utils.LocaleHelper
import com.tortevik.salescall.utils.SharedPreferencesHelper
import com.tortevik.salescall.utils.network.APIGatewayServiceImpl
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest : TestSupport() {

    /**
     * This is a getter, so the helper instance is fetched on each use.
     */
    private val prefs get() = SharedPreferencesHelper.getInstance(app)

    private fun launch() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun text(activity: SettingsActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Whether [view] or a view inside it shows [text]. */
    private fun shows(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { shows(view.getChildAt(it), text) }
        else -> false
    }

    /** Types [old] and [new] into the change-password dialog and presses OK; returns the dialog. */
    private fun changePassword(activity: SettingsActivity, old: String, new: String): DialogFragment {
        activity.findViewById<View>(R.id.lin_change_your_password).performClick()
        // The dialog fragment is added asynchronously, so it is looked up only once waitFor has
        // seen it.
        waitFor("dialog") { activity.supportFragmentManager.findFragmentByTag("changePassword") != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("changePassword") as DialogFragment
        dialog.requireView().findViewById<EditText>(R.id.et_cp_old).setText(old)
        dialog.requireView().findViewById<EditText>(R.id.et_cp_new).setText(new)
        // Returns right after OK without waiting, so callers wait for the outcome themselves.
        dialog.requireView().findViewById<View>(R.id.dialogPositiveButton).performClick()
        return dialog
    }

    @Test
    fun showsTheAccountAndChangesThePassword() {
        val email = signInNewUser()
        prefs.setInt(ATTR_USER_MADE_CALLLOGS, 3)
        val activity = launch()
        // The fields are checked in layout order: the sign-in email, the phone and version
        // expected for this user and app, and the call count set above.
        assertEquals(listOf(email, "5551234567", "2.24", "3"),
            listOf(R.id.et_email_settings, R.id.et_phone_number_settings, R.id.et_version_settings,
                R.id.et_calls_made_today).map { text(activity, it) })
        changePassword(activity, PASSWORD, "newpass4")
        // only a hash of the password is kept
        waitFor("change") { AppUtility.isSamePassword("newpass4", prefs.getString("currPassword", "")) }
        // The server accepts the new password too, not only the local store.
        assertEquals("success", APIGatewayServiceImpl.apiGatewayService.login(email, "newpass4").execute().body()?.status)
    }

    @Test
    fun wrongOldPasswordIsRefusedByTheDialog() {
        signInNewUser()
        val dialog = changePassword(launch(), "wrong1", "newpass4")
        // A wrong old password brings a toast while the dialog stays open.
        assertEquals(app.getString(R.string.txt_enter_valid_old_pass), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.dialog!!.isShowing)
        // The stored hash still matches the original password.
        assertTrue(AppUtility.isSamePassword(PASSWORD, prefs.getString("currPassword", "")))
    }

    @Test
    fun rotatingWithThePasswordDialogOpenClosesIt() {
        signInNewUser()
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.lin_change_your_password).performClick()
        waitFor("dialog") { controller.get().supportFragmentManager.findFragmentByTag("changePassword") != null }
        // Recreates the activity as a rotation would; afterwards the dialog fragment is gone
        // instead of being restored.
        controller.recreate()
        waitFor("no dialog") { controller.get().supportFragmentManager.findFragmentByTag("changePassword") == null }
    }

    @Test
    fun languageSwitchTurnsEveryScreenFrenchAndBackRestartsTheMainScreen() {
        signInNewUser()
        // One click stores "fr" and also sets the JVM default locale.
        launch().findViewById<View>(R.id.switch_language).performClick()
        assertEquals("fr", LocaleHelper.getLanguage(app))
        // the API interceptor sends this as the "language" header
        assertEquals("fr", Locale.getDefault().language)
        // as after a restart of the app: a new screen applies the stored language again
        Locale.setDefault(Locale.ENGLISH)
        RuntimeEnvironment.setQualifiers("en")
        val activity = launch()
        // The configuration and the default locale both come back French although "en" was set, so
        // a new screen applies the stored language when it is created.
        assertEquals("fr", activity.resources.configuration.locales[0].language)
        assertEquals("fr", Locale.getDefault().language)
        assertTrue(shows(activity.window.decorView, "Changer votre mot de passe"))
        assertEquals("Anglais", text(activity, R.id.tv_lang))
        // Back after a language change starts the main screen in a new, cleared task.
        activity.onBackPressed()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(CooperSalesActivity::class.java.name, next.component?.className)
        // The flags are masked, so only these two are compared and any other flags on the intent
        // are ignored.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            next.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        val main = Robolectric.buildActivity(CooperSalesActivity::class.java, next).setup().get()
        assertTrue(shows(main.window.decorView, "Appels"))
        // and back to English
        launch().findViewById<View>(R.id.switch_language).performClick()
        assertEquals("en", LocaleHelper.getLanguage(app))
        assertTrue(shows(launch().window.decorView, "Change your password"))
    }

    @Test
    fun logoutClearsTheUserAndOpensSignInAsANewTask() {
        signInNewUser()
        val activity = launch()
        // Logout clears the stored user and starts sign-in with exactly the two task flags, as the
        // exact comparison below checks.
        shadowOf(activity).clickMenuItem(R.id.action_logout)
        assertNull(UserDataResponse.getUserData(app))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, next.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
    }
}
