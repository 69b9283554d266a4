/*
 * Runs MainActivity under Robolectric, with https requests served by LocalServer, which is cleared
 * before each test. The tests check that the status text and grant button follow four permissions,
 * that the settings button shows a toast, and that a start sends a single ping carrying the
 * install id and version. A later recreate must not add another ping.
 */
package com.example.autosms

import android.Manifest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.json.JSONObject

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The request is compared as a list, so the activity must ask for these permissions in this
     * exact order.
     */
    private val permissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_CALL_LOG,
        Manifest.permission.SEND_SMS,
        Manifest.permission.POST_NOTIFICATIONS,
    )

    @Before
    fun routeHttpsHere() = LocalServer.reset()

    @Test
    fun statusFollowsThePermissionsAndTheGrantButtonAsksForThem() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val status = activity.findViewById<android.widget.TextView>(R.id.statusText)
        val grant = activity.findViewById<android.view.View>(R.id.grantButton)
        assertEquals(activity.getString(R.string.status_permissions_needed), status.text.toString())
        assertTrue(grant.isEnabled)

        grant.performClick()
        assertEquals(permissions.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        // Granting alone changes nothing the test can see. The pause and resume give the activity
        // the chance to re-read the permissions and update the status and button.
        controller.pause().resume()
        assertEquals(activity.getString(R.string.status_ready), status.text.toString())
        assertFalse(grant.isEnabled)
    }

    @Test
    fun settingsButtonShowsItsToast() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.settingsButton).performClick()
        assertEquals(activity.getString(R.string.action_settings), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun oneStartSendsOnePingWithTheInstallIdAndVersion() {
        val id = SettingsStore(RuntimeEnvironment.getApplication()).installId
        // Only POSTs to the ping path whose JSON body carries this install's id are counted.
        val pings = {
            LocalServer.requests.filter { it.first == "POST /telemetry.example/ping" }.map { JSONObject(it.second) }
                .filter { it.getString("id") == id }
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The ping goes out on a real IO thread, so the test idles the main looper until the
        // server has logged it.
        idleUntil { pings().isNotEmpty() }
        assertEquals(BuildConfig.VERSION_NAME, pings().single().getString("vn"))
        assertEquals(BuildConfig.VERSION_CODE, pings().single().getInt("vc"))

        controller.recreate()
        // Waits a second of real time for any late second ping before asserting that the recreate
        // sent none.
        Thread.sleep(1000)
        assertEquals(1, pings().size)
    }
}
