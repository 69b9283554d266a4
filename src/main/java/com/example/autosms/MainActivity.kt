/*
 * Shows whether every permission the app needs is granted and lets the user request the missing
 * ones. refreshStatus runs on each resume and again after the permission dialog returns. It
 * updates the status text and disables the grant button once all permissions are held. Each resume
 * also starts an update check, and the analytics ping fires only on a fresh creation.
 */
package com.example.autosms

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.example.autosms.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var updateManager: UpdateManager

    /**
     * Registered as a field initializer, before the activity starts; the callback ignores the
     * result map and simply rechecks every permission.
     */
    private val requestPermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { refreshStatus() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        updateManager = UpdateManager(this)

        binding.grantButton.setOnClickListener {
            requestPermissions.launch(requiredPermissions())
        }
        binding.settingsButton.setOnClickListener {
            Toast.makeText(this, R.string.action_settings, Toast.LENGTH_SHORT).show()
        }

        // Only on a start of the app, not on recreation after a configuration change.
        if (savedInstanceState == null) {
            AnalyticsPing.fire(this)
        }
    }

    override fun onResume() {
        super.onResume()
        refreshStatus()
        updateManager.checkInBackground()
    }

    private fun refreshStatus() {
        val granted = requiredPermissions().all {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }
        binding.statusText.setText(
            if (granted) R.string.status_ready else R.string.status_permissions_needed,
        )
        binding.grantButton.isEnabled = !granted
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices are asked for
     * three permissions.
     */
    private fun requiredPermissions(): Array<String> = buildList {
        add(Manifest.permission.READ_PHONE_STATE)
        add(Manifest.permission.READ_CALL_LOG)
        add(Manifest.permission.SEND_SMS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            add(Manifest.permission.POST_NOTIFICATIONS)
        }
    }.toTypedArray()
}
