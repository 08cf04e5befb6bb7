/*
 * ArrayAdapter that shows each capturesectionitem as a tappable label. A tap records the section
 * in FunctionBAS.SelectedCaptureSection and opens Captures.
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

public class capturesectionview extends ArrayAdapter<capturesectionitem>  {
    public capturesectionview(Context context, ArrayList<capturesectionitem> Items) {
        super(context, 0, Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final capturesectionitem Item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.capturesectionview, parent, false);
        }

        TextView lSection = (TextView)convertView.findViewById(R.id.lCaptureSection);
        lSection.setText(Item.Section);

        // The listener is replaced on each call, so a recycled row opens the section it now shows
        // rather than the one it was first bound to.
        lSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the intent starts, so the value is already set when Captures is
                // created.
                FunctionBAS.SelectedCaptureSection = Item.Section;

                Intent SwitchWindow = new Intent(getContext(), co.za.valrotra.dynamis.Captures.class);
                getContext().startActivity(SwitchWindow);
            }
        });

        return convertView;
    }

}
