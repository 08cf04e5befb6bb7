/*
 * Opens History for the seeded device and checks that it lists its two closed tasks, yesterday's
 * ahead of the one from three days back, each row starting with type, store and date.
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void theDevicesClosedTasksAreListedWithTypeStoreAndDate() {
        Silo.start();
        History screen = Robolectric.buildActivity(History.class).setup().get();
        Silo.settle();
        List<String> rows = Silo.rows((ListView) screen.findViewById(R.id.lstHistory));
        assertEquals(2, rows.size());
        // Only the start of each row is compared, so whatever follows the date may vary without
        // failing.
        assertTrue(rows.get(0), rows.get(0).startsWith("Opening checks | Melrose Arch | " + LocalDate.now().minusDays(1)));
        assertTrue(rows.get(1), rows.get(1).startsWith("Store Visit | Sandton City | " + LocalDate.now().minusDays(3)));
    }
}
