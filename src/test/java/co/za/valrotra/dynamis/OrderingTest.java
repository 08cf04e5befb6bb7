/*
 * Drives the Ordering screen against reseeded SiloService data through Robolectric. One test picks
 * a section and a dish, taps Order, and checks both the on-screen order list and the stored
 * dish_orders row. The other checks the toasts for a refused order and for an unreachable service.
 * Spinner contents and lists only appear after the screen's worker threads post back to the main
 * looper, so Silo.settle follows every step that starts them.
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import siloservice.SiloService;

@RunWith(RobolectricTestRunner.class)
public class OrderingTest {

    @Test
    public void aDishPickedFromAMenuSectionIsOrderedAndListed() {
        Silo.start();
        FunctionBAS.IDUser = "2";
        FunctionBAS.SelectedChecklist = "1"; // the menu row "Dish ordering"

        Ordering screen = Robolectric.buildActivity(Ordering.class).setup().get();
        Silo.settle();
        Spinner sections = screen.findViewById(R.id.cboMenuSections);
        assertEquals(Arrays.asList("Starters", "Mains", "Desserts"), Silo.entries(sections));
        Spinner dishes = screen.findViewById(R.id.cboDishes);
        assertEquals(Arrays.asList("Caesar Salad"), Silo.entries(dishes));

        // Index 1 is Mains in the section list asserted above, and the dish spinner is refilled
        // from that section, so the screen must settle before the dishes are read.
        sections.setSelection(1);
        Silo.settle();
        assertEquals(Arrays.asList("Beef Burger", "Chicken Alfredo"), Silo.entries(dishes));
        dishes.setSelection(1);
        Silo.settle();
        screen.findViewById(R.id.cOrder).performClick();
        Silo.settle();

        // The query takes the highest id_order for person 2, so it confirms that the newest stored
        // order is the dish picked at index 1.
        assertEquals(Arrays.asList("Caesar Salad", "Chicken Alfredo"), Silo.rows(screen.findViewById(R.id.lstOrders)));
        assertEquals("Chicken Alfredo", SiloService.query("SELECT r.name FROM dish_orders o JOIN recipes r ON r.id_recipe = o.id_recipe"
                + " WHERE o.id_person = 2 ORDER BY o.id_order DESC").get(0).get("name"));
    }

    @Test
    public void anOrderTheServiceRefusesOrCannotReceiveShowsWhy() {
        Silo.start();
        FunctionBAS.IDUser = "99"; // not a person the service knows
        FunctionBAS.SelectedChecklist = "1";
        Ordering screen = Robolectric.buildActivity(Ordering.class).setup().get();
        Silo.settle();
        screen.findViewById(R.id.cOrder).performClick();
        Silo.settle();
        assertEquals("Order failed: UNKNOWN PERSON", ShadowToast.getTextOfLatestToast());

        // With the service address on a port where nothing answers, just opening the screen must
        // raise the error toast from its section load. The reset first clears the earlier toast so
        // that it cannot satisfy this check.
        Silo.offline();
        ShadowToast.reset();
        Robolectric.buildActivity(Ordering.class).setup();
        Silo.settle();
        Silo.assertErrorToast("MenuSections");
    }
}
