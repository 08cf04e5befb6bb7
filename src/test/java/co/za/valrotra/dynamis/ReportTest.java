/*
 * Exercises reportitemview both as a helper that opens reports and as a list adapter. For a known
 * report name, GetReport starts a view intent whose URL carries the FunctionBAS.EPMSite value as a
 * URL-encoded Site parameter, with the space becoming a plus. For a name it does not know, it
 * starts nothing. A bare Activity is enough as the host, since only the started intent is checked.
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Test
    public void aRenderedReportOpensItsUrlAndAnUnknownReportOpensNothing() {
        Silo.start();
        FunctionBAS.EPMSite = "Sandton City";
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        reportitemview reports = new reportitemview(screen, new ArrayList<>());

        reports.GetReport("Daily sales");
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://reports.example/render/daily-sales?Site=Sandton+City", opened.getDataString());

        reports.GetReport("Weekly payroll");
        // Null means nothing was queued after the first intent was taken above.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aReportRowShowsItsName() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(screen);
        list.setAdapter(new reportitemview(screen, new ArrayList<>(Arrays.asList(new reportitem("Daily sales")))));
        assertEquals(Arrays.asList("Daily sales"), Silo.rows(list));
    }
}
