/*
 * Opens Instructions for task 105 and checks that its three instruction lines are listed in order
 * and that Done moves on to Tasks.
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InstructionsTest {

    @Test
    public void theTasksInstructionLinesAreListedAndDoneReturnsToTasks() {
        Silo.start();
        FunctionBAS.IDTask = "105";
        Instructions screen = Robolectric.buildActivity(Instructions.class).setup().get();
        Silo.settle();
        assertEquals(Arrays.asList("Check the till float before opening", "Brief the team on the specials of the day",
                "Confirm the delivery times with the kitchen"), Silo.rows((ListView) screen.findViewById(R.id.lstInstructions)));

        // Done must both start Tasks and finish this screen, so going back does not return to the
        // instructions.
        screen.findViewById(R.id.cInstructionsDone).performClick();
        assertEquals(Tasks.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
