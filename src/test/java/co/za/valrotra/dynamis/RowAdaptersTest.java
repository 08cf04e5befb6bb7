/*
 * Calls two list adapters directly through getView, with no ListView. A listitemview row's title
 * tap writes that row's title into FunctionBAS.SelectedItem. A sectionitemview row's checkbox
 * follows the item's second value.
 */
package co.za.valrotra.dynamis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RowAdaptersTest {

    @Test
    public void listRowTapStoresItsTitleAndSectionRowsShowTheirState() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);

        listitemview list = new listitemview(context, new ArrayList<>(Arrays.asList(new listitem("Cold room"), new listitem("Bar"))));
        TextView title = (TextView) list.getView(1, null, parent).findViewById(R.id.lItemDisplay);
        assertEquals("Bar", title.getText().toString());
        // The view came from position 1, so the tap must store that row's title and not the first
        // item's.
        title.performClick();
        assertEquals("Bar", FunctionBAS.SelectedItem);

        sectionitemview sections = new sectionitemview(context, new ArrayList<>(Arrays.asList(new sectionitem("Kitchen", "Yes"), new sectionitem("Floor", "No"))));
        View done = sections.getView(0, null, parent);
        assertEquals("Kitchen", ((TextView) done.findViewById(R.id.lSectionName)).getText().toString());
        assertTrue(((CheckBox) done.findViewById(R.id.chkSection)).isChecked());
        // Passing the first row's view back as convertView checks that a reused row is set to
        // unchecked and not left ticked from the earlier item.
        assertFalse(((CheckBox) sections.getView(1, done, parent).findViewById(R.id.chkSection)).isChecked());
    }
}
