/*
 * Robolectric tests of catalogue ordering against the Silo service. The main test walks from
 * Catalogues to CatalogueOrder to Invoices and back. It builds each screen from the exact intent
 * the previous one started, as returned by opened. Along the way it checks lists, button states,
 * the invoice total and what the service stored. The other tests check that the invoice's order
 * button reopens the order on the site in FunctionBAS.CatalogueSite, and that an offline save
 * shows an error toast.
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;

import siloservice.SiloService;

@RunWith(RobolectricTestRunner.class)
public class CataloguesTest {

    @Test
    public void orderFromACatalogueThenInvoiceTheOrder() {
        Silo.start();
        // An empty site leaves the choice to the order screen, which the test expects to set
        // Sandton City.
        FunctionBAS.CatalogueSite = "";

        Catalogues catalogues = Robolectric.buildActivity(Catalogues.class).setup().get();
        Silo.settle();
        ListView list = catalogues.findViewById(R.id.lstCatalogue);
        assertEquals(Arrays.asList("Dry goods", "Cleaning supplies"), Silo.rows(list));
        Silo.row(list, 0).findViewById(R.id.lMenuTitle).performClick();

        CatalogueOrder order = Robolectric.buildActivity(CatalogueOrder.class, opened(catalogues, CatalogueOrder.class)).setup().get();
        Silo.settle();
        assertEquals("Dry goods", Silo.text(order, R.id.lCatalogeName));
        Spinner sites = order.findViewById(R.id.cboOrderSites);
        assertEquals(3, sites.getCount());
        assertEquals("Sandton City", FunctionBAS.CatalogueSite);
        ListView items = order.findViewById(R.id.lstOrders);
        assertEquals(Arrays.asList("Cake flour 10 kg @ R189.99 | 2", "Sunflower oil 5 l @ R149.50 | 0", "Basmati rice 2 kg @ R64.00 | 0"),
                Silo.rows(items));
        // With no item selected, neither Save nor Done is enabled, even though flour already has a
        // quantity of 2.
        assertFalse(order.findViewById(R.id.cOrderSave).isEnabled());
        assertFalse(order.findViewById(R.id.cOrderDone).isEnabled());

        // Selecting the oil row enables Save but not Done; Done stays off until a quantity has
        // been saved on this screen.
        items.performItemClick(Silo.row(items, 1), 1, 1);
        assertTrue(order.findViewById(R.id.cOrderSave).isEnabled());
        assertFalse(order.findViewById(R.id.cOrderDone).isEnabled());
        assertEquals("Sunflower oil 5 l @ R149.50", Silo.text(order, R.id.lCatalogueItem));
        ((EditText) order.findViewById(R.id.tOrder)).setText("5");
        order.findViewById(R.id.cOrderSave).performClick();
        Silo.settle();
        // The saved 5 shows in the oil row, and only now is Done enabled.
        assertEquals("Sunflower oil 5 l @ R149.50 | 5", Silo.rows(items).get(1));
        assertTrue(order.findViewById(R.id.cOrderDone).isEnabled());
        order.findViewById(R.id.cOrderDone).performClick();

        Invoices invoices = Robolectric.buildActivity(Invoices.class, opened(order, Invoices.class)).setup().get();
        Silo.settle();
        assertEquals("Sandton City", Silo.text(invoices, R.id.lInvoicesStore));
        assertEquals("Dry goods", Silo.text(invoices, R.id.lInvoicesSupplier));
        assertEquals(Arrays.asList("Cake flour 10 kg @ R189.99 | 2", "Sunflower oil 5 l @ R149.50 | 5"),
                Silo.rows(invoices.findViewById(R.id.lstInvoices)));
        // The total is 2 x 189.99 + 5 x 149.50 = 379.98 + 747.50 = 1127.48. The rice line, with
        // quantity 0, is left off the invoice.
        assertEquals("1127.48", Silo.text(invoices, R.id.lInvoicesValue));

        // Confirming the invoice returns to Catalogues, clears the store's order lines and stores
        // the total. The total is compared as a BigDecimal, so its scale of two decimals must
        // match too.
        invoices.findViewById(R.id.cInvoices).performClick();
        Silo.settle();
        opened(invoices, Catalogues.class);
        assertEquals(0, SiloService.query("SELECT * FROM order_lines WHERE id_store = 1").size());
        assertEquals(new BigDecimal("1127.48"), SiloService.query("SELECT total FROM invoices").get(0).get("total"));
    }

    @Test
    public void theOrderButtonOfTheInvoiceReopensTheOrderOnTheChosenSite() {
        Silo.start();
        FunctionBAS.SelectedCatalogue = "1";
        FunctionBAS.CatalogueName = "Dry goods";
        FunctionBAS.CatalogueSite = "Rosebank Mall"; // picked in the order screen's spinner before Done

        Invoices invoices = Robolectric.buildActivity(Invoices.class).setup().get();
        Silo.settle();
        invoices.findViewById(R.id.cInvoicesOrder).performClick();
        CatalogueOrder order = Robolectric.buildActivity(CatalogueOrder.class, opened(invoices, CatalogueOrder.class)).setup().get();
        Silo.settle();
        // The spinner's selected item must be Rosebank Mall, and CatalogueSite must still hold it.
        assertEquals("Rosebank Mall", ((SpinnerItem) ((Spinner) order.findViewById(R.id.cboOrderSites)).getSelectedItem()).Value);
        assertEquals("Rosebank Mall", FunctionBAS.CatalogueSite);
    }

    @Test
    public void anOrderThatCannotReachTheServiceShowsTheError() {
        Silo.start();
        FunctionBAS.SelectedCatalogue = "1";
        FunctionBAS.CatalogueSite = "";
        CatalogueOrder order = Robolectric.buildActivity(CatalogueOrder.class).setup().get();
        Silo.settle();
        ListView items = order.findViewById(R.id.lstOrders);
        items.performItemClick(Silo.row(items, 1), 1, 1);
        ((EditText) order.findViewById(R.id.tOrder)).setText("5");
        // Going offline after the item list has loaded makes only the save call fail.
        Silo.offline();
        order.findViewById(R.id.cOrderSave).performClick();
        Silo.settle();
        Silo.assertErrorToast("CatalogueOrderEx");
    }

    /**
     * Takes the next activity the screen started, asserts it targets the expected class, and
     * returns the intent so the next screen can be built from it. Each call takes that intent off
     * the shadow's queue.
     */
    private static Intent opened(Activity screen, Class<?> next) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
