/*
 * Checks the dashboard screen under Robolectric: the device reading and warning labels filled from
 * the seeded service, the poll repeated on the main looper a minute later, and the behaviour for a
 * device without a reading, for a failed poll and after the screen is destroyed. The device whose
 * data the screen shows is switched through the ANDROID_ID secure setting by device. Each repeated
 * poll is proved by blanking a label first and then advancing the main looper's clock by 60
 * seconds, so only a fresh poll can fill it again.
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import siloservice.SiloService;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void service() {
        Silo.start();
    }

    @Test
    public void showsTheDeviceReadingAndPollsAgainAMinuteLater() {
        dashboard screen = Robolectric.buildActivity(dashboard.class).setup().get();
        Silo.settle();

        assertEquals("3.2 kW", Silo.text(screen, R.id.lPV));
        assertEquals("78%", Silo.text(screen, R.id.lSOC));
        assertEquals("-0.8 kW", Silo.text(screen, R.id.lBattery));
        assertEquals("0.0 kW", Silo.text(screen, R.id.lGrid));
        assertEquals("2.4 kW", Silo.text(screen, R.id.lLoad));
        String updated = Silo.text(screen, R.id.lUpdated);
        // The age label must be a whole number of seconds followed by sec ago; the message shows
        // the label if it is not.
        assertTrue(updated, updated.matches("\\d+ sec ago"));
        // The database's own age of the reading is taken after the label was written, so it can
        // only be equal to or larger than what the screen showed; the label must fall between 42
        // and that age.
        long age = ((Number) SiloService.query("SELECT DATEDIFF(SECOND, taken_at, LOCALTIMESTAMP) AS age FROM device_readings"
                + " WHERE serial = ?", Silo.SERIAL).get(0).get("age")).longValue();
        long shown = Long.parseLong(updated.split(" ")[0]);
        assertTrue(updated, shown >= 42 && shown <= age);
        assertColour(screen, R.id.lRain, "Dry for the next 24 hours", Color.BLACK);
        assertColour(screen, R.id.lWeather, "Clement weather", Color.BLACK);
        assertColour(screen, R.id.lUsage, "Usage is 12% lower than yesterday", Color.BLACK);
        assertColour(screen, R.id.lBias, "Running mostly on panel power", Color.BLACK);

        ((TextView) screen.findViewById(R.id.lPV)).setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Silo.settle();
        assertEquals("3.2 kW", Silo.text(screen, R.id.lPV));
    }

    @Test
    public void aDeviceWithoutAReadingShowsNothingAndStopsPollingWarningsTakeTheirColours() {
        // An unknown serial gets no reading: the labels stay empty and nothing is left scheduled
        // on the main looper, so polling does not continue.
        device("dynamis-other-device");
        dashboard none = Robolectric.buildActivity(dashboard.class).setup().get();
        Silo.settle();
        assertEquals("", Silo.text(none, R.id.lPV));
        assertEquals("", Silo.text(none, R.id.lUpdated));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // The storm device's warnings take their colours by severity: yellow for rain and weather,
        // red for the higher usage, while the grid note stays black.
        device("dynamis-storm-device");
        dashboard storm = Robolectric.buildActivity(dashboard.class).setup().get();
        Silo.settle();
        assertColour(storm, R.id.lRain, "Rain expected after 14h00", Color.YELLOW);
        assertColour(storm, R.id.lWeather, "Thunderstorms", Color.YELLOW);
        assertColour(storm, R.id.lUsage, "Usage is 20% higher than yesterday", Color.RED);
        assertColour(storm, R.id.lBias, "Topping up from the grid to keep the balance", Color.BLACK);
    }

    @Test
    public void aFailedPollShowsTheErrorAndIsTriedAgainAndPollingEndsWithTheScreen() {
        ActivityController<dashboard> controller = Robolectric.buildActivity(dashboard.class).setup();
        dashboard screen = controller.get();
        Silo.settle();

        // The working URL is kept so it can be put back after Silo.offline has taken the service
        // away.
        String online = FunctionBAS.ServiceURL;
        Silo.offline();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Silo.settle();
        // A failed poll must report through an error toast tied to CheckData, and polling must
        // keep going, which the next cycle after restoring the URL proves.
        Silo.assertErrorToast("CheckData");

        FunctionBAS.ServiceURL = online;
        ((TextView) screen.findViewById(R.id.lPV)).setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Silo.settle();
        assertEquals("3.2 kW", Silo.text(screen, R.id.lPV));

        // Once the activity is paused, stopped and destroyed, another 60 seconds must not refill
        // the blanked label.
        controller.pause().stop().destroy();
        ((TextView) screen.findViewById(R.id.lPV)).setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Silo.settle();
        assertEquals("", Silo.text(screen, R.id.lPV));
    }

    private static void device(String serial) {
        // Sets the secure ANDROID_ID, which these tests use to switch the seeded device the next
        // dashboard reads; it must be called before that activity is built.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, serial);
    }

    private static void assertColour(dashboard screen, int id, String text, int colour) {
        // Text and current text colour are compared together, so the right message in the wrong
        // colour still fails.
        TextView view = screen.findViewById(id);
        assertEquals(text, view.getText().toString());
        assertEquals(colour, view.getCurrentTextColor());
    }
}
