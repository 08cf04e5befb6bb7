/*
 * Fills listitemdisplay rows with listitem titles and, when a title is tapped, records it in the
 * shared FunctionBAS.SelectedItem.
 */
package co.za.valrotra.dynamis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class listitemview extends ArrayAdapter<listitem> {

    public listitemview(Context context, ArrayList<listitem> Items) {
        super(context, 0, Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final listitem Item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitemdisplay, parent, false);
        }
        final TextView lTitle = (TextView) convertView.findViewById(R.id.lItemDisplay);
        lTitle.setText(Item.Title);

        // The listener sits on the title text rather than the row, and is replaced on every bind,
        // so a recycled row reports its current item.
        lTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FunctionBAS.SelectedItem = Item.Title;
            }
        });


        return convertView;
    }
}
