/*
 * Adapts a list of observation items to rows inflated from the observationview layout, showing
 * each item's observation and correction text. Tapping either text stores that item's identifier
 * in the shared FunctionBAS.IDObservation field and then opens ObservationCapture. The identifier
 * is set before the activity starts, so the new screen can read it from that field.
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

public class observationitemview extends ArrayAdapter<observationitem> {
    public observationitemview(Context context, ArrayList<observationitem> Items){
        super(context,0,Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final observationitem Item = getItem(position);
        // Rows are recycled, so a fresh layout is inflated only when no old view is passed in.
        // That is why both texts and both listeners below are rebound for the current item each
        // time.
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.observationview,parent,false);
        }
        TextView lObservation = (TextView) convertView.findViewById(R.id.lObservation);
        lObservation.setText(Item.Observe);
        TextView lCorrection = (TextView) convertView.findViewById(R.id.lCorrection);
        lCorrection.setText(Item.Correction);
        lObservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionBAS.IDObservation = Item.IDObservation;
                Intent SwitchWindow = new Intent(getContext(), ObservationCapture.class);
                getContext().startActivity(SwitchWindow);
            }
        });
        lCorrection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionBAS.IDObservation = Item.IDObservation;
                Intent SwitchWindow = new Intent(getContext(), ObservationCapture.class);
                getContext().startActivity(SwitchWindow);
            }
        });

        return convertView;
    }
}
