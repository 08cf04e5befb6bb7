/*
 * Tests the TaskAdmin screen, where a task's manager and start odometer are entered before the
 * work screen opens. The @Before method reseeds data and resets the static FunctionBAS fields,
 * which otherwise keep values from an earlier test. open sets FunctionBAS.IDTask, builds the
 * screen and waits for its worker threads. complete fills both fields and returns the class that
 * the Complete tap starts, which depends on the task and on FunctionBAS.ChecklistTarget. The photo
 * tests act as a camera app through Silo.takePhoto and read the stored photo back from the
 * service.
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import siloservice.SiloService;

@RunWith(RobolectricTestRunner.class)
public class TaskAdminTest {

    @Before
    public void fresh() {
        Silo.start();
        cleared();
    }

    @Test
    public void aCompleteThatCannotReachTheServiceShowsTheError() {
        TaskAdmin screen = open("101");
        ((EditText) screen.findViewById(R.id.tTaskManager)).setText("Sipho Khumalo");
        ((EditText) screen.findViewById(R.id.tOdoStart)).setText("48300");
        // The app goes offline only after open, so loading the details works and only the Complete
        // call fails.
        Silo.offline();
        screen.findViewById(R.id.cCompleteTask).performClick();
        Silo.settle();
        Silo.assertErrorToast("TaskAdministration");
    }

    /** What a freshly started app holds. */
    private static void cleared() {
        FunctionBAS.StoreManager = "";
        FunctionBAS.StartOdometer = "";
        FunctionBAS.ChecklistTarget = "";
        FunctionBAS.MyLatitude = 0;
        FunctionBAS.MyLongitude = 0;
    }

    @Test
    public void detailsFillTheScreenAndCompleteStoresThemAndOpensTheChecklist() throws Exception {
        TaskAdmin screen = open("101");
        TextView store = screen.findViewById(R.id.lTaskStore);
        assertEquals("Sandton City", store.getText().toString());
        assertEquals("Store Evaluation", ((TextView) screen.findViewById(R.id.lTask)).getText().toString());
        // With latitude and longitude at 0 from cleared, the store label has an opaque red
        // background (0xFFFF0000). The reopen below, with coordinates set, expects no background.
        assertEquals(0xFFFF0000, ((ColorDrawable) store.getBackground()).getColor());

        ((EditText) screen.findViewById(R.id.tTaskManager)).setText("Sipho Khumalo");
        ((EditText) screen.findViewById(R.id.tOdoStart)).setText("48300");
        screen.findViewById(R.id.cCompleteTask).performClick();
        Silo.settle();
        assertEquals(Checklist.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Task admin data saved", ShadowToast.getTextOfLatestToast());
        Map<String, Object> task = SiloService.query("SELECT manager, start_odo FROM tasks WHERE id_task = 101").get(0);
        assertEquals("Sipho Khumalo", task.get("manager"));
        assertEquals("48300", task.get("start_odo"));

        // Because cleared empties StoreManager and StartOdometer, the values seen on reopening
        // cannot come from those fields.
        cleared();
        FunctionBAS.MyLatitude = -26.1080;
        FunctionBAS.MyLongitude = 28.0570;
        screen = open("101");
        assertEquals("Sipho Khumalo", ((EditText) screen.findViewById(R.id.tTaskManager)).getText().toString());
        assertEquals("48300", ((EditText) screen.findViewById(R.id.tOdoStart)).getText().toString());
        assertNull(screen.findViewById(R.id.lTaskStore).getBackground());
    }

    @Test
    public void completeAsksForTheOdometerAndManagerAndRoutesByModule() throws Exception {
        TaskAdmin screen = open("101");
        screen.findViewById(R.id.cCompleteTask).performClick();
        // The odometer is checked before the manager, so with both fields empty only the odometer
        // prompt shows.
        assertEquals("Please enter your start odometer reading before continuing", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.tOdoStart)).setText("48300");
        screen.findViewById(R.id.cCompleteTask).performClick();
        assertEquals("Please enter the name of the manager on duty before continuing", ShadowToast.getTextOfLatestToast());
        Silo.settle();
        // The test settles before checking, so a start made late by a worker thread would still be
        // caught. Neither refused tap may start a screen.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // With an empty target, tasks 103, 105 and 107 each route to their own screen. Task 104
        // goes to the class named in ChecklistTarget, and task 102 ends at Checklist.
        assertEquals(Observations.class, complete("103", ""));
        assertEquals(Instructions.class, complete("105", ""));
        assertEquals(CaptureValues.class, complete("107", ""));
        assertEquals(CaptureValues.class, complete("104", CaptureValues.class.getName()));
        assertEquals(Checklist.class, complete("102", ""));
    }

    @Test
    public void theStartOdometerPhotoFromTheCameraIsStored() throws Exception {
        TaskAdmin screen = open("101");
        Silo.takePhoto(screen, R.id.cTaskOdoPhotoStart);

        assertEquals("Odometer photo saved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SiloService.query("SELECT id_photo FROM photos WHERE kind = 'odometer_start' AND id_task = 101").size());
    }

    @Test
    public void aWideCameraPhotoTurnedByItsExifIsStoredUprightInItsOwnShape() throws Exception {
        TaskAdmin screen = open("101");
        Silo.takePhoto(screen, R.id.cTaskOdoPhotoStart, Silo.jpeg(2560, 1920, ExifInterface.ORIENTATION_ROTATE_90));
        assertEquals("Odometer photo saved successfully", ShadowToast.getTextOfLatestToast());
        // A 2560x1920 image tagged ROTATE_90 is stored upright as 1440x1920. Turning it gives
        // 1920x2560, and scaling the longer side to 1920 gives 1440x1920, which keeps the 3:4
        // shape.
        assertEquals("1440x1920", Silo.lastPhotoSize());
    }

    private static TaskAdmin open(String idTask) {
        FunctionBAS.IDTask = idTask;
        TaskAdmin screen = Robolectric.buildActivity(TaskAdmin.class).setup().get();
        Silo.settle();
        return screen;
    }

    /** Opens the task as Tasks would, fills what it asks for, taps Complete: the screen it opens. */
    private static Class<?> complete(String idTask, String target) throws Exception {
        FunctionBAS.ChecklistTarget = target;
        TaskAdmin screen = open(idTask);
        ((EditText) screen.findViewById(R.id.tTaskManager)).setText("Johan van Wyk");
        ((EditText) screen.findViewById(R.id.tOdoStart)).setText("1200");
        screen.findViewById(R.id.cCompleteTask).performClick();
        Silo.settle();
        // The intent records only the class name, so the name is loaded back as a Class for the
        // comparison.
        return Class.forName(shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
