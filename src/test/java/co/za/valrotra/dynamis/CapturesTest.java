/*
 * Robolectric tests of the capture flow against the Silo service, signed in as user 2. The first
 * walks from CaptureSections through Captures and checks the shared FunctionBAS fields each tap
 * sets before NewObservation opens. The second captures a value in CaptureValues for task 104,
 * saves it and closes the task. The third checks the messages shown when the task is already
 * closed or the service is offline. Each activity is built with Robolectric and settled before its
 * lists are read.
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import siloservice.SiloService;

@RunWith(RobolectricTestRunner.class)
public class CapturesTest {

    @Before
    public void signedIn() {
        Silo.start();
        FunctionBAS.IDUser = "2";
    }

    @Test
    public void aSectionListsItsCapturesAndACaptureOpensNewObservationForIt() {
        CaptureSections sections = Robolectric.buildActivity(CaptureSections.class).setup().get();
        Silo.settle();
        ListView sectionList = sections.findViewById(R.id.lstCaptureSections);
        assertEquals(Arrays.asList("Food safety", "Stock"), Silo.rows(sectionList));
        // Tapping the second section's label stores "Stock" in SelectedCaptureSection. The
        // Captures screen built next then lists only Stock's capture.
        Silo.row(sectionList, 1).findViewById(R.id.lCaptureSection).performClick();
        assertEquals(Captures.class.getName(), shadowOf(sections).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Stock", FunctionBAS.SelectedCaptureSection);

        Captures captures = Robolectric.buildActivity(Captures.class).setup().get();
        Silo.settle();
        ListView captureList = captures.findViewById(R.id.lstCaptures);
        assertEquals(Collections.singletonList("Stock count"), Silo.rows(captureList));
        // The capture tap opens NewObservation and sets the module, the activity name, and
        // ChecklistTarget. ChecklistTarget holds CaptureValues' class name as a string.
        Silo.row(captureList, 0).findViewById(R.id.lCapture).performClick();
        assertEquals(NewObservation.class.getName(), shadowOf(captures).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Capture", FunctionBAS.FeatureModule);
        assertEquals("Stock count", FunctionBAS.Activity);
        assertEquals(CaptureValues.class.getName(), FunctionBAS.ChecklistTarget);
    }

    @Test
    public void aTappedValueIsShownSavedAndListedAndDoneFinishesTheTask() {
        // As TaskAdmin sets them for task 104.
        FunctionBAS.IDTask = "104";
        FunctionBAS.SelectedQuestionaire = "Fridge temperatures";
        CaptureValues screen = Robolectric.buildActivity(CaptureValues.class).setup().get();
        Silo.settle();
        assertEquals("Fridge temperatures", ((TextView) screen.findViewById(R.id.lCaptureValues)).getText().toString());
        ListView values = screen.findViewById(R.id.lstValues);
        // Only the walk-in fridge already has a value, so only its row shows one. Save stays
        // disabled until a row is picked.
        assertEquals(Arrays.asList("Walk-in fridge(°C) | 3.5", "Freezer(°C)", "Display fridge(°C)"), Silo.rows(values));
        assertFalse(screen.findViewById(R.id.cValuesSave).isEnabled());

        // Passes row 0's view, position 0 and id 0, as a user tap would.
        values.performItemClick(Silo.row(values, 0), 0, 0);
        assertTrue(screen.findViewById(R.id.cValuesSave).isEnabled());
        // The question label puts a space before the unit, unlike the list rows.
        assertEquals("Walk-in fridge (°C)", ((TextView) screen.findViewById(R.id.tCaptureQuestion)).getText().toString());
        EditText value = screen.findViewById(R.id.tCaptureValue);
        assertEquals("3.5", value.getText().toString());
        value.setText("4.1");
        // Saving writes the edited 4.1 to question 5 of task 104 and refreshes the first row in
        // place.
        screen.findViewById(R.id.cValuesSave).performClick();
        Silo.settle();
        assertEquals("4.1", SiloService.query("SELECT amount FROM answers WHERE id_task = 104 AND id_question = 5").get(0).get("amount"));
        assertEquals("Walk-in fridge(°C) | 4.1", Silo.rows(values).get(0));

        // Done closes the task: a success toast, Tasks opened, this screen finishing, and
        // closed_at set in the service.
        screen.findViewById(R.id.cValuesDone).performClick();
        Silo.settle();
        assertEquals("Checklist was saved successfully", ShadowToast.getTextOfLatestToast());
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Tasks.class.getName(), opened.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertNotNull(SiloService.query("SELECT closed_at FROM tasks WHERE id_task = 104").get(0).get("closed_at"));
    }

    @Test
    public void theCaptureScreensShowWhyACallFailedOrAValueWasRefused() {
        FunctionBAS.IDTask = "104";
        // Two screens are opened on the same task before either acts, so the second still has rows
        // to pick after the first has closed the task.
        CaptureValues closing = Robolectric.buildActivity(CaptureValues.class).setup().get();
        CaptureValues open = Robolectric.buildActivity(CaptureValues.class).setup().get();
        Silo.settle();
        closing.findViewById(R.id.cValuesDone).performClick();
        Silo.settle();
        ListView values = open.findViewById(R.id.lstValues);
        values.performItemClick(Silo.row(values, 0), 0, 0);
        open.findViewById(R.id.cValuesSave).performClick();
        Silo.settle();
        // The service refuses the save on the closed task, and its reason is shown after the
        // prefix.
        assertEquals("Value was not saved: TASK NOT OPEN", ShadowToast.getTextOfLatestToast());

        // While offline, each button and then each screen's initial load must show an error toast.
        // Resetting the toasts each time stops an earlier toast from satisfying the check.
        Silo.offline();
        for (int button : new int[] {R.id.cValuesSave, R.id.cValuesDone}) {
            ShadowToast.reset();
            open.findViewById(button).performClick();
            Silo.settle();
            Silo.assertErrorToast(open.getResources().getResourceEntryName(button));
        }
        for (Class<? extends Activity> screen : Arrays.asList(CaptureSections.class, Captures.class, CaptureValues.class)) {
            ShadowToast.reset();
            Robolectric.buildActivity(screen).setup();
            Silo.settle();
            Silo.assertErrorToast(screen.getSimpleName());
        }
    }
}
