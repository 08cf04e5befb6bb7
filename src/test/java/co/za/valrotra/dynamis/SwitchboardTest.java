/*
 * Tests the Switchboard menu after sign-in. The @Before method reseeds the service and sets the
 * FunctionBAS fields for person 2 that the screen shows in its header. The menu test takes its
 * expected titles from the features table, so it follows the seed data. Tapping the Store visit
 * title must start NewObservation and set the activity, module and task type fields. The other
 * tests feed a simulated GPS location through the shadow LocationManager and point the app at a
 * dead port to check the error toast.
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import siloservice.SiloService;

@RunWith(RobolectricTestRunner.class)
public class SwitchboardTest {

    @Before
    public void signedIn() {
        Silo.start();
        // What LoginEx would have set for the seeded device's person.
        FunctionBAS.IDUser = "2";
        FunctionBAS.Name = "Thandi Mokoena";
        FunctionBAS.UserGroup = "Area managers";
    }

    @Test
    public void menuShowsTheUserAndTheirFeaturesAndATitleOpensItsScreen() {
        Switchboard screen = Robolectric.buildActivity(Switchboard.class).setup().get();
        Silo.settle();

        assertEquals("Thandi Mokoena", ((TextView) screen.findViewById(R.id.lName)).getText().toString());
        assertEquals("Area managers", ((TextView) screen.findViewById(R.id.lPosition)).getText().toString());
        assertEquals("v71", ((TextView) screen.findViewById(R.id.lVersion)).getText().toString());

        List<String> titles = new ArrayList<>();
        // The query orders by pos, the order the menu must list the titles in. Any change to the
        // seeded titles or their order is picked up here without editing the test.
        for (Map<String, Object> feature : SiloService.query("SELECT title FROM features WHERE id_person = ? ORDER BY pos", 2)) {
            titles.add((String) feature.get("title"));
        }
        ListView menu = screen.findViewById(R.id.lstMenu);
        assertEquals(titles, Silo.rows(menu));

        // The row is found by its title rather than a fixed index, so it tracks where Store visit
        // sits in the seeded order.
        View visit = Silo.row(menu, titles.indexOf("Store visit"));
        assertNotNull(((ImageView) visit.findViewById(R.id.iMenu)).getDrawable());
        visit.findViewById(R.id.lMenuTitle).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewObservation.class.getName(), opened.getComponent().getClassName());
        assertEquals("Store Visit", FunctionBAS.Activity);
        assertEquals("Observations", FunctionBAS.FeatureModule);
        assertEquals("Store Visit", FunctionBAS.TaskType);
    }

    @Test
    public void aLocationFixLandsInTheDevicePosition() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(Switchboard.class).setup();
        Silo.settle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-26.1318);
        fix.setLongitude(28.0683);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix);
        // The simulated location reaches the screen's listener through the main looper, so the
        // looper is idled before the stored coordinates are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The 1e-9 tolerance allows only for double rounding, so the coordinates must arrive
        // unchanged.
        assertEquals(-26.1318, FunctionBAS.MyLatitude, 1e-9);
        assertEquals(28.0683, FunctionBAS.MyLongitude, 1e-9);
    }

    @Test
    public void theMenuShowsTheErrorWhenTheServiceCannotBeReached() {
        Silo.offline();
        Robolectric.buildActivity(Switchboard.class).setup();
        Silo.settle();
        Silo.assertErrorToast("Switchboard");
    }
}
