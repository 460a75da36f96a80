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
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/**
 * Base of the screen tests: the server stand-in (stubs/server) runs once per test run, and the
 * app's API client reaches it through the system properties set here; every test starts signed out
 * in English.
 */
abstract class TestSupport {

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
