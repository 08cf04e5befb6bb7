/*
 * Checks the NewObservation screen for each of its three modules, Observations, Evaluation and
 * Capture, chosen through static FunctionBAS fields before the screen opens. A store is picked
 * from the listed stores, then New registers an open task for user 2 at that store and starts
 * TaskAdmin. The test reads that task back by the IDTask the screen leaves set. Without a store
 * New is refused, and with the service unreachable both the store list and each module's
 * registration report an error toast.
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import siloservice.SiloService;

@RunWith(RobolectricTestRunner.class)
public class NewObservationTest {

    /**
     * SelectedStore starts empty because static fields carry over between tests, and the refusal
     * test relies on no store having been picked.
     */
    @Before
    public void signedIn() {
        Silo.start();
        FunctionBAS.IDUser = "2";
        FunctionBAS.SelectedStore = "";
    }

    @Test
    public void newWithoutAStoreIsRefused() {
        NewObservation screen = open("Observations", "Store Visit", "Store Visit");
        screen.findViewById(R.id.cNewObservation).performClick();
        Silo.settle();
        assertEquals("Please select a store before continuing", ShadowToast.getTextOfLatestToast());
        // No activity may be started when the store check fails.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aVisitAnEvaluationAndACaptureAreRegisteredAtTheSelectedStoreAndOpenedInTaskAdmin() {
        // As the menu rows "Store visit" and "Store evaluation", and a capture of the capture menu, set them.
        assertRegistered(open("Observations", "Store Visit", "Store Visit"), "Melrose Arch", "Store Visit");
        assertRegistered(open("Evaluation", "Store Evaluation", "Store Evaluation"), "Sandton City", "Store Evaluation");
        // For a capture the task type passed in is a dash, yet the task is stored under the
        // capture's name, Fridge temperatures.
        assertRegistered(open("Capture", "Fridge temperatures", "-"), "Rosebank Mall", "Fridge temperatures");
    }

    @Test
    public void theStoresAndEachRegistrationShowTheErrorWhenTheServiceCannotBeReached() {
        String online = FunctionBAS.ServiceURL;
        for (String module : Arrays.asList("Observations", "Evaluation", "Capture")) {
            // The URL is put back at the start of each pass because the previous pass left the
            // service offline; the store list must load and a store be picked before going
            // offline.
            FunctionBAS.ServiceURL = online;
            NewObservation screen = open(module, "Store Visit", "Store Visit");
            Silo.row(screen.findViewById(R.id.lstObservationStores), 0).findViewById(R.id.cSelectSite).performClick();
            Silo.offline();
            screen.findViewById(R.id.cNewObservation).performClick();
            Silo.settle();
            Silo.assertErrorToast(module);
        }
        // The loop ends offline, so this opening cannot load the stores; clearing the toasts first
        // means only that error can match.
        ShadowToast.reset();
        open("Observations", "Store Visit", "Store Visit");
        Silo.assertErrorToast("ListStoresEx");
    }

    private static NewObservation open(String module, String activity, String taskType) {
        FunctionBAS.FeatureModule = module;
        FunctionBAS.Activity = activity;
        FunctionBAS.TaskType = taskType;
        NewObservation screen = Robolectric.buildActivity(NewObservation.class).setup().get();
        Silo.settle();
        return screen;
    }

    private static void assertRegistered(NewObservation screen, String store, String taskType) {
        ListView stores = screen.findViewById(R.id.lstObservationStores);
        // Stores come in the order Sandton City, Rosebank Mall, Melrose Arch for every module, so
        // the row to tap is found by its text.
        assertEquals(Arrays.asList("Sandton City | Select", "Rosebank Mall | Select", "Melrose Arch | Select"), Silo.rows(stores));
        Silo.row(stores, Silo.rows(stores).indexOf(store + " | Select")).findViewById(R.id.cSelectSite).performClick();
        assertEquals("You selected " + store, ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.cNewObservation).performClick();
        Silo.settle();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(TaskAdmin.class.getName(), opened.getComponent().getClassName());
        // IDTask is read after New has run, and closed_at IS NULL limits the match to a task still
        // open; get(0) throws if no such row exists.
        Map<String, Object> task = SiloService.query("SELECT t.id_person, t.task_type, s.name FROM tasks t JOIN stores s"
                + " ON s.id_store = t.id_store WHERE t.id_task = ? AND t.closed_at IS NULL", Integer.valueOf(FunctionBAS.IDTask)).get(0);
        assertEquals(2, task.get("id_person"));
        assertEquals(taskType, task.get("task_type"));
        assertEquals(store, task.get("name"));
    }
}
