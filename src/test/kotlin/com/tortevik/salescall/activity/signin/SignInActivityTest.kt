package com.tortevik.salescall.activity.signin

import com.tortevik.salescall.R
import com.tortevik.salescall.TestSupport
import com.tortevik.salescall.activity.coopersales.CooperSalesActivity
import com.tortevik.salescall.model.UserDataResponse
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

@RunWith(RobolectricTestRunner::class)
class SignInActivityTest : TestSupport() {

    private fun launch() = Robolectric.buildActivity(
        SignInActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)
    ).setup().get()

    @Test
    fun launcherOpensTheSignInForm() {
        val activity = launch()
        assertNotNull(activity.findViewById(R.id.signIn))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun storedUserGoesStraightOnToTheMainScreen() {
        val user = UserDataResponse(token = "t", userData = UserDataResponse.UserData("a@b.example", "5550000000", "North"))
        Session().saveUserDataWithPass(app, user, "secret")
        val activity = launch()
        assertEquals(CooperSalesActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }
}
