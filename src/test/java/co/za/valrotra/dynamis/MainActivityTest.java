/*
 * Checks the start screen on a device the seeded service does not license: the serial taken from
 * ANDROID_ID and the refusal are shown and the server button stays disabled, both on opening and
 * after Connect. It then answers the screen's own permission request, first with all granted and
 * then with one denied, and checks the toast for each.
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String REFUSED = "Device is not licensed. Please contact your Dynamis admin.";

    @Test
    public void showsTheSerialAndTheLicenceRefusalAndKeepsStartDisabled() {
        Silo.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1a7c0ffee01234");
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        Silo.settle();

        TextView license = screen.findViewById(R.id.lMainLicense);
        assertEquals("Serial: 5e1a7c0ffee01234", ((TextView) screen.findViewById(R.id.lMainSerial)).getText().toString());
        assertEquals(REFUSED, license.getText().toString());
        assertFalse(screen.findViewById(R.id.cServer).isEnabled());

        // The label is blanked so the refusal seen after Connect must come from that new check.
        license.setText("");
        screen.findViewById(R.id.cConnect).performClick();
        Silo.settle();
        assertEquals(REFUSED, license.getText().toString());
        assertFalse(screen.findViewById(R.id.cServer).isEnabled());

        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // A fresh int array holds zeros, which equals PERMISSION_GRANTED, so every requested
        // permission counts as granted.
        int[] granted = new int[request.requestedPermissions.length];
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals("Permissions granted!", ShadowToast.getTextOfLatestToast());
        // Denying the third entry alone must produce the denied toast; this needs the request to
        // hold at least three permissions.
        granted[2] = PackageManager.PERMISSION_DENIED;
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals("Permissions Denied!", ShadowToast.getTextOfLatestToast());
    }
}
