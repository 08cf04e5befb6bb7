/*
 * Tests the TaskSign screen, where each signatory draws on a SignaturePad and saves. The @Before
 * method reseeds data and sets FunctionBAS.SignatureSource, which picks the screen that Save
 * returns to. draw sends a down, two moves and an up as touch events so the pad holds a stroke.
 * signed reads a task's saved signature types from the photos table, sorted by name. The failure
 * cases use a dead port and an unknown task to check the toasts.
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import siloservice.SiloService;

@RunWith(RobolectricTestRunner.class)
public class TaskSignTest {

    @Before
    public void signing() {
        Silo.start();
        FunctionBAS.SignatureSource = "Tasks";
    }

    @Test
    public void eachSignatoryDrawsAndSavesAndTheTaskThenReadsSigned() {
        FunctionBAS.IDTask = "101";
        TaskSign screen = open();
        assertEquals(List.of("Store manager", "Area manager"), Silo.entries(screen.findViewById(R.id.cboSignatories)));
        // Save starts disabled and is enabled only once draw leaves a stroke on the pad.
        assertFalse(screen.findViewById(R.id.cSignSave).isEnabled());
        draw(screen);
        assertTrue(screen.findViewById(R.id.cSignSave).isEnabled());
        screen.findViewById(R.id.cSignSave).performClick();
        Silo.settle();
        assertEquals("Signature saved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Checklist.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of("Store manager"), signed(101));

        // The second pass selects index 1, Area manager. signed sorts by name, so the result lists
        // Area manager first regardless of the order the signatures were saved in.
        screen = open();
        ((Spinner) screen.findViewById(R.id.cboSignatories)).setSelection(1);
        Silo.settle();
        draw(screen);
        screen.findViewById(R.id.cSignSave).performClick();
        Silo.settle();
        assertEquals(List.of("Area manager", "Store manager"), signed(101));

        // A Checklist opened for the same task must list both signatures in signatory order and
        // have its trigger enabled.
        FunctionBAS.SelectedChecklist = "1";
        FunctionBAS.RequireOdometer = "True";
        Checklist checklist = Robolectric.buildActivity(Checklist.class).setup().get();
        Silo.settle();
        assertEquals("Store manager signed, Area manager signed", ((TextView) checklist.findViewById(R.id.lTaskSignatures)).getText().toString());
        assertTrue(checklist.findViewById(R.id.cChecklistTrigger).isEnabled());
    }

    @Test
    public void clearCancelAndTheReturnToObservations() {
        FunctionBAS.IDTask = "103";
        TaskSign screen = open();
        SignaturePad pad = screen.findViewById(R.id.signature_pad);
        draw(screen);
        screen.findViewById(R.id.cSignClear).performClick();
        assertTrue(pad.isEmpty());
        assertFalse(screen.findViewById(R.id.cSignSave).isEnabled());
        // Cancel after Clear finishes the screen and opens Checklist, and the task is left with no
        // signature.
        screen.findViewById(R.id.cSignCancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Checklist.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of(), signed(103));

        // With SignatureSource set to Observations, a save returns to Observations instead of
        // Checklist.
        FunctionBAS.SignatureSource = "Observations";
        screen = open();
        draw(screen);
        screen.findViewById(R.id.cSignSave).performClick();
        Silo.settle();
        assertEquals(Observations.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of("Store manager"), signed(103));
    }

    @Test
    public void aSignatureTheServiceRefusesOrCannotReceiveShowsWhy() {
        FunctionBAS.IDTask = "101";
        TaskSign screen = open();
        draw(screen);
        Silo.offline();
        screen.findViewById(R.id.cSignSave).performClick();
        Silo.settle();
        // The save fails on the dead port. After the toast reset, reopening while still offline
        // fails again, this time on loading the signatory list.
        Silo.assertErrorToast("ObservationSignatureEx");
        ShadowToast.reset();
        open();
        Silo.assertErrorToast("SignatureTypesAdvanced");

        // Silo.start points the app back at the live service, so the call for task 999 reaches it
        // and is refused, and the screen stays open.
        Silo.start();
        FunctionBAS.IDTask = "999";
        screen = open();
        draw(screen);
        screen.findViewById(R.id.cSignSave).performClick();
        Silo.settle();
        assertEquals("Signature failed: TASK NOT FOUND", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    private static TaskSign open() {
        TaskSign screen = Robolectric.buildActivity(TaskSign.class).setup().get();
        Silo.settle();
        return screen;
    }

    /** A stroke across the pad, as a finger would draw it. */
    private static void draw(TaskSign screen) {
        SignaturePad pad = screen.findViewById(R.id.signature_pad);
        // The event times step 20 ms apart from the current uptime, so the four events form one
        // ordered gesture from (20,30) down to the lift at (140,80).
        long t = SystemClock.uptimeMillis();
        float[][] stroke = {{20, 30}, {60, 50}, {100, 40}, {140, 80}};
        for (int i = 0; i < stroke.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, action, stroke[i][0], stroke[i][1], 0));
        }
    }

    private static List<String> signed(int idTask) {
        List<String> types = new ArrayList<>();
        SiloService.query("SELECT signature_type FROM photos WHERE kind = 'signature' AND id_task = ? ORDER BY signature_type", idTask)
                .forEach(row -> types.add((String) row.get("signature_type")));
        return types;
    }
}
