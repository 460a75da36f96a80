package com.tortevik.salescall

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.sun.net.httpserver.HttpServer
import com.tortevik.salescall.utils.ATTR_USER_CURR_PASS
import com.tortevik.salescall.utils.ATTR_USER_DATA
import com.tortevik.salescall.utils.ATTR_USER_MADE_CALLLOGS
import com.tortevik.salescall.utils.ATTR_USER_TOKEN
import com.tortevik.salescall.utils.LocaleHelper
import com.tortevik.salescall.utils.SharedPreferencesHelper
import com.tortevik.salescall.utils.Session
import com.tortevik.salescall.utils.network.APIGatewayServiceImpl
import java.util.UUID
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/**
 * Base of the screen tests: the server stand-in (stubs/server) runs once per test run, and the
 * app's API client reaches it through the system properties set here; every test starts signed out
 * in English.
 */
abstract class TestSupport {

    companion object {
        const val PASSWORD = "secret1"
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServerAndReset() {
        if (System.getProperty("salescall.baseUrl") == null) {
            val server = Class.forName("ApiServer").getMethod("start", Int::class.javaPrimitiveType)
                .invoke(null, 0) as HttpServer
            val port = server.address.port.toString()
            System.setProperty("salescall.baseUrl", "http://127.0.0.1:$port")
            // the geocoding request goes to an absolute URL: the proxy sends it to the stand-in
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", port)
        }
        val prefs = SharedPreferencesHelper.getInstance(app)
        for (key in listOf(ATTR_USER_DATA, ATTR_USER_TOKEN, ATTR_USER_CURR_PASS)) prefs.setString(key, "")
        prefs.setInt(ATTR_USER_MADE_CALLLOGS, 0)
        LocaleHelper.setLocale(app, "en")
    }

    /**
     * Registers a new user of [region] at the stand-in and stores it as signed in, as the sign-in
     * screen does; returns its email.
     */
    fun signInNewUser(region: String = "North"): String {
        val email = "${UUID.randomUUID()}@sales.example"
        val api = APIGatewayServiceImpl.apiGatewayService
        api.signup(email, PASSWORD, "5551234567", region).execute()
        Session().saveUserDataWithPass(app, api.login(email, PASSWORD).execute().body()!!, PASSWORD)
        return email
    }

    /** Logs a call for the signed-in user at the stand-in, made at [createdAt] (yyyy-MM-ddTHH:mm:ss). */
    fun addCall(customerName: String, createdAt: String) {
        APIGatewayServiceImpl.apiGatewayService.addCallLog("", customerName, "", "", "", createdAt, "0", "0",
            "Site Visit", "No", "Great", "No", "").execute()
    }

    /** Runs the main looper until [done] holds (answers from the server arrive there). */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
