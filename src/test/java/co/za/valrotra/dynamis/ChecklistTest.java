/*
 * Drives the Checklist screen for task 101 under Robolectric against a seeded service: its section
 * spinner and question list, the signature gate on Finish, the end-odometer check and the stored
 * odometer photos. Each test builds the screen through open, which settles pending work before any
 * assertion. Results are read both from views and from the tasks and photos tables through
 * SiloService.query. Signatures are stored through TaskSign by sign before the screen opens, so a
 * test decides whether Finish starts enabled.
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import siloservice.SiloService;

@RunWith(RobolectricTestRunner.class)
public class ChecklistTest {

    /**
     * FunctionBAS fields are static and keep their values from one test to the next in the same
     * JVM, so every field the screen reads is set again here. The empty EndOdometer together with
     * RequireOdometer set to True is what the first Finish click in the signed-task test runs
     * into.
     */
    @Before
    public void task101AsTaskAdminLeftIt() {
        Silo.start();
        FunctionBAS.IDTask = "101";
        FunctionBAS.SelectedChecklist = "1";
        FunctionBAS.RequireOdometer = "True";
        FunctionBAS.EndOdometer = "";
        FunctionBAS.SelectedSectionIndex = -1;
    }

    @Test
    public void sectionsListTheirQuestionsAndFinishWaitsForTheSignatures() {
        Checklist screen = open();
        Spinner sections = screen.findViewById(R.id.cboSections);
        List<String> states = new ArrayList<>();
        for (int i = 0; i < sections.getCount(); i++) {
            SpinnerItem section = (SpinnerItem) sections.getItemAtPosition(i);
            // Each section is rendered as name=status, so the order and the status of both
            // sections are checked in one comparison.
            states.add(section.Value + "=" + section.Status);
        }
        assertEquals(List.of("Front of house=No", "Back of house=No"), states);

        // Selecting the second section must replace the question list; settling after it lets the
        // list refill before its rows are read.
        sections.setSelection(1);
        Silo.settle();
        ListView questions = screen.findViewById(R.id.lstQuestions);
        assertEquals(List.of("Are the fridge temperatures within range?", "Are the floors dry and clear?"), Silo.rows(questions));
        // The first question comes back already answered and the second does not, so the check box
        // state is loaded per row rather than left at one default.
        assertTrue(((CheckBox) Silo.row(questions, 0).findViewById(R.id.chkResponse)).isChecked());
        assertFalse(((CheckBox) Silo.row(questions, 1).findViewById(R.id.chkResponse)).isChecked());

        // With neither signature stored, the label names both signers as missing and Finish stays
        // disabled.
        assertEquals("Store manager still to sign, Area manager still to sign",
                ((TextView) screen.findViewById(R.id.lTaskSignatures)).getText().toString());
        assertFalse(screen.findViewById(R.id.cChecklistTrigger).isEnabled());
        // The signature button opens TaskSign and leaves SignatureSource set to Tasks for it.
        screen.findViewById(R.id.cChecklistSignature).performClick();
        assertEquals(TaskSign.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Tasks", FunctionBAS.SignatureSource);
    }

    @Test
    public void aSignedTaskNeedsTheEndOdometerAndThenFinishes() {
        // Both signatures are stored before the screen is built, so Finish is enabled from its
        // first load.
        sign("Store manager");
        sign("Area manager");
        Checklist screen = open();
        View finish = screen.findViewById(R.id.cChecklistTrigger);
        assertTrue(finish.isEnabled());
        // The first click comes with the odometer field empty and must be refused with a toast;
        // the second, after 48362 is typed, saves and returns to Tasks.
        finish.performClick();
        Silo.settle();
        assertEquals("Please enter your end odometer reading before continuing", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.tOdoEnd)).setText("48362");
        finish.performClick();
        Silo.settle();
        assertEquals("Checklist was saved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Tasks.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The reading is stored as the text 48362 and closed_at is filled in.
        Map<String, Object> task = SiloService.query("SELECT end_odo, closed_at FROM tasks WHERE id_task = 101").get(0);
        assertEquals("48362", task.get("end_odo"));
        assertNotNull(task.get("closed_at"));
    }

    @Test
    public void theEndOdometerPhotoFromTheCameraIsStored() throws Exception {
        Checklist screen = open();
        // The photo goes through the end-odometer button, and exactly one row must be stored with
        // kind odometer_end against task 101.
        Silo.takePhoto(screen, R.id.cChecklistOdoPhotoEnd);

        assertEquals("Odometer photo saved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SiloService.query("SELECT id_photo FROM photos WHERE kind = 'odometer_end' AND id_task = 101").size());
    }

    @Test
    public void aWideCameraPhotoTurnedByItsExifIsStoredUprightInItsOwnShape() throws Exception {
        Checklist screen = open();
        // A 2560x1920 JPEG marked ROTATE_90 is 1920x2560 when upright, a 3:4 portrait; the stored
        // 1440x1920 is that shape at 0.75 of each side, so the rotation was applied and the
        // proportions kept.
        Silo.takePhoto(screen, R.id.cChecklistOdoPhotoEnd, Silo.jpeg(2560, 1920, ExifInterface.ORIENTATION_ROTATE_90));
        assertEquals("Odometer photo saved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("1440x1920", Silo.lastPhotoSize());
    }

    private static Checklist open() {
        // setup takes the activity through create, start and resume; settling afterwards lets the
        // screen's first loads finish before it is returned.
        Checklist screen = Robolectric.buildActivity(Checklist.class).setup().get();
        Silo.settle();
        return screen;
    }

    /** Stores a signature of that type through TaskSign's own save call (TaskSignTest draws and taps Save). */
    private static void sign(String type) {
        // SignatureSource is set before TaskSign is built so the screen already sees it while
        // opening.
        FunctionBAS.SignatureSource = "Tasks";
        TaskSign signing = Robolectric.buildActivity(TaskSign.class).setup().get();
        Silo.settle();
        // The type is set only after the screen has settled and just before the save call, so the
        // signature is stored under this type.
        FunctionBAS.SignatureType = type;
        // A blank 60x30 bitmap is enough for the save; the drawing itself is not what these tests
        // check.
        signing.ObservationSignature(Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888));
        Silo.settle();
    }
}
