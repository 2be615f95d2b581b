/*
 * Turns the device's position into one address line and hands the result to a single listener.
 * startLocation first checks the fine-location permission, then picks GPS if it is enabled, else
 * the network provider. A cached last position is geocoded at once; otherwise an update request on
 * the main looper waits for the first fix. When the observed lifecycle reaches onDestroy, pending
 * updates are removed and the listener is dropped, so a late fix reports to no one.
 */
package com.galbevo.commonbusiness.services

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.galbevo.commonbase.base.BaseApplication
import java.io.IOException
import java.util.Locale

/**
 * The device's position as an address, through Android's LocationManager (the last known
 * position of an enabled provider, else its next one) and Geocoder. Observing a lifecycle, it
 * stops listening when that ends.
 */
class LocationService2 : DefaultLifecycleObserver {
    /** [code]: [LOCATED] with the [address], [NO_PERMISSION], or [FAILED] (location off, no address). */
    class LocationResult(val code: Int, val address: String? = null)

    private val context: Context = BaseApplication.instance!!
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    val geocoder = Geocoder(context, Locale.CHINA)
    private var listener: ((LocationResult?) -> Unit)? = null
    /**
     * Unregisters itself on its first fix, so each request made through it yields one report at
     * most.
     */
    private val updates = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            manager.removeUpdates(this)
            report(location)
        }
    }

    fun setOnLocationListener(listener: (LocationResult?) -> Unit) {
        this.listener = listener
    }

    @SuppressLint("MissingPermission")
    fun startLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // tell returns Unit, so this both reports and ends the method.
            return tell(LocationResult(NO_PERMISSION))
        }
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { manager.isProviderEnabled(it) } ?: return tell(LocationResult(FAILED))
        val last = manager.getLastKnownLocation(provider)
        // A minimum time of 0 and a minimum distance of 0 deliver the first fix as soon as it
        // arrives.
        if (last != null) report(last) else manager.requestLocationUpdates(provider, 0L, 0f, updates, Looper.getMainLooper())
    }

    private fun report(location: Location) {
        val address = try {
            // The geocoder may do network I/O on the calling thread. Asking for 1 result and
            // taking its first line gives a single address string.
            geocoder.getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()?.getAddressLine(0)
        } catch (e: IOException) {
            null
        }
        // An IOException, no match, or a blank line all end here as FAILED.
        tell(if (address.isNullOrEmpty()) LocationResult(FAILED) else LocationResult(LOCATED, address))
    }

    private fun tell(result: LocationResult) {
        listener?.invoke(result)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        manager.removeUpdates(updates)
        listener = null
    }

    companion object {
        /**
         * The listener tells outcomes apart by these codes, so their values must stay distinct.
         */
        const val LOCATED = 0
        const val NO_PERMISSION = 100
        const val FAILED = 1
    }
}
