/*
 * ArrayAdapter that lists capturemenuitem entries from the capturemenu layout. Tapping an entry
 * stores its checklist and target in static FunctionBAS fields, then opens NewObservation using
 * the adapter's context.
 */
package co.za.valrotra.dynamis;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class capturemenuview extends ArrayAdapter<capturemenuitem>  {
    public capturemenuview(Context context, ArrayList<capturemenuitem> Items) {
        super(context, 0, Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final capturemenuitem Item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.capturemenu, parent, false);
        }

        TextView lCapture = (TextView)convertView.findViewById(R.id.lCapture);
        lCapture.setText(Item.Checklist);

        // The listener is set on every getView call, not only on inflation, so a recycled row
        // binds to the item at its current position.
        lCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                       // All four fields are written before startActivity, so they are in place
                       // when NewObservation starts; the checklist name fills both Activity and
                       // SelectedChecklist.
                       FunctionBAS.FeatureModule = "Capture";
                FunctionBAS.Activity = Item.Checklist;
                FunctionBAS.SelectedChecklist = Item.Checklist;
                FunctionBAS.ChecklistTarget = Item.Target;
                Intent SwitchWindow = new Intent(getContext(), co.za.valrotra.dynamis.NewObservation.class);
                getContext().startActivity(SwitchWindow);
            }
        });

        return convertView;
    }

}
