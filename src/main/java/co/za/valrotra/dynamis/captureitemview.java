/*
 * ArrayAdapter that shows each captureitem as its question with the unit in parentheses, plus its
 * current value. It inflates captureview rows only when no recycled row is offered.
 */
package co.za.valrotra.dynamis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class captureitemview extends ArrayAdapter<captureitem> {
    public captureitemview(Context context, ArrayList<captureitem> Items) {
        super(context, 0, Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final captureitem Item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.captureview, parent, false);
        }

        // These lines change the shared item itself, not just what is displayed: both "-" and "0"
        // become "", so any later read of Value sees the blank.
        if (Item.Value.equals("-")) {
            Item.Value = "";
        }

        if (Item.Value.equals("0")) {
            Item.Value = "";
        }

        TextView lQuestion = (TextView)convertView.findViewById(R.id.lCaptureQuestion);
        TextView tValue = (TextView) convertView.findViewById(R.id.tCaptureValue);

        // No space is added before the unit: Question "Depth" with Unit "m" shows "Depth(m)".
        lQuestion.setText(Item.Question + "(" + Item.Unit + ")");
        tValue.setText(Item.Value);

        return convertView;
    }

}
