/*
 * Fills directionview rows with the Instruction text of each directionitem. getView reuses the row
 * view the list passes back and inflates a new one only when none is given. The resource id 0
 * given to the superclass goes unused because getView supplies its own layout.
 */
package co.za.valrotra.dynamis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class directionitemview extends ArrayAdapter<directionitem> {

    public directionitemview(Context context, ArrayList<directionitem> Items) {
        super(context, 0, Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        directionitem Item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.directionview, parent, false);
        }
        TextView lInstruction = (TextView) convertView.findViewById(R.id.lInstruction);

        lInstruction.setText(Item.Instruction);

        return convertView;
    }
}
