/*
 * Feeds the device's position into the shared FunctionBAS.MyLatitude and MyLongitude fields as a
 * location listener. The constructor first checks for fine or coarse location permission. It then
 * visits the network provider and then GPS. For each enabled provider it seeds the fields from
 * that provider's last known fix and registers this object for updates. Every later update goes
 * through onLocationChanged, which overwrites both fields, so the provider that reports last wins.
 */
package co.za.valrotra.dynamis;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/**
 * Keeps FunctionBAS.MyLatitude and MyLongitude at the device's position, which TaskAdmin sends to
 * StoreProximity. Without a location permission it does nothing.
 */
public class GPSTracker implements LocationListener {

    public GPSTracker(Context context) {
        // Either permission is enough. Only when both are missing does the constructor return
        // early, leaving the fields untouched and registering nothing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Network comes first. When both providers have a last known fix, the GPS one is
            // written second and stays in the fields until the next update.
            for (String Provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (locationManager.isProviderEnabled(Provider)) {
                    Location Last = locationManager.getLastKnownLocation(Provider);
                    if (Last != null) {
                        onLocationChanged(Last);
                    }
                    // Updates are requested with a minimum interval of 10000 ms and a minimum
                    // distance of 10 m. This runs whether or not a last known fix existed.
                    locationManager.requestLocationUpdates(Provider, 10000, 10, this);
                }
            }
        } catch (SecurityException ex) {
            // If the permission is revoked between the check and these calls, the
            // SecurityException is printed and any provider not yet registered is skipped.
            ex.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Called both by the constructor for a last known fix and by the LocationManager for each
        // later update. It keeps no state of its own.
        FunctionBAS.MyLatitude = location.getLatitude();
        FunctionBAS.MyLongitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
