/*
 * Robolectric tests of the Tasks screen. The first builds it after Silo.start() and checks the
 * filter spinner's three entries and the task rows. It then picks the second filter and taps View
 * on three tasks, checking which activity each tap starts and what it leaves in FunctionBAS. The
 * second builds the screen after Silo.offline() and expects the error toast named "Tasks".
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import siloservice.SiloService;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    @Test
    public void aFilterListsItsTasksAndViewOpensTheTaskScreen() {
        Silo.start();
        Tasks screen = Robolectric.buildActivity(Tasks.class).setup().get();
        Silo.settle();

        Spinner filters = screen.findViewById(R.id.cboTaskTypes);
        assertEquals(List.of("All my tasks", "Due today", "Store visits"), Silo.entries(filters));

        ListView list = screen.findViewById(R.id.lstTasks);
        List<String> open = new ArrayList<>();
        // The expected rows come from a direct query for person 2's open tasks, in deadline then
        // id order, in the format each row should read, so no ids or dates are written into the
        // test.
        for (Map<String, Object> task : SiloService.query("SELECT t.task_type, s.name, t.deadline, t.id_task FROM tasks t"
                + " JOIN stores s ON s.id_store = t.id_store WHERE t.id_person = 2 AND t.closed_at IS NULL ORDER BY t.deadline, t.id_task")) {
            open.add(task.get("task_type") + " | " + task.get("name") + " | " + task.get("deadline") + " | " + task.get("id_task") + " | view");
        }
        assertEquals(open, Silo.rows(list));

        // Index 1 is "Due today" in the entries asserted above; after it, only tasks 102, 104 and
        // 106 are listed.
        filters.setSelection(1);
        Silo.settle();
        assertEquals(List.of("102", "104", "106"), ids(list));

        // Each getNextStartedActivity call consumes one started intent, so every check must follow
        // its own tap. Task 106 goes to Recipe, while 104 and 102 both go to TaskAdmin and differ
        // only in FunctionBAS.Activity and ChecklistTarget.
        view(list, "106");
        assertEquals(Recipe.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("106", FunctionBAS.IDTask);

        view(list, "104");
        Intent admin = shadowOf(screen).getNextStartedActivity();
        assertEquals(TaskAdmin.class.getName(), admin.getComponent().getClassName());
        assertEquals("104", FunctionBAS.IDTask);
        assertEquals("Capture", FunctionBAS.Activity);
        assertEquals(CaptureValues.class.getName(), FunctionBAS.ChecklistTarget);

        view(list, "102");
        assertEquals(TaskAdmin.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Checklists", FunctionBAS.Activity);
        assertEquals("", FunctionBAS.ChecklistTarget);
    }

    @Test
    public void theTaskScreenShowsTheErrorWhenTheServiceCannotBeReached() {
        Silo.offline();
        Robolectric.buildActivity(Tasks.class).setup();
        Silo.settle();
        Silo.assertErrorToast("Tasks");
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((TextView) Silo.row(list, i).findViewById(R.id.lIDTask)).getText().toString());
        }
        return ids;
    }

    private static void view(ListView list, String idTask) {
        // The row is found by its shown id, not a fixed position, so a change in list order
        // doesn't send the tap to another task.
        Silo.row(list, ids(list).indexOf(idTask)).findViewById(R.id.cViewTask).performClick();
    }
}
