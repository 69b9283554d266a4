package com.example.autosms

import android.Manifest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val permissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_CALL_LOG,
        Manifest.permission.SEND_SMS,
        Manifest.permission.POST_NOTIFICATIONS,
    )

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
}
