/*
 * Shows listitem titles as site rows, each with a select button. Pressing it records the title as
 * the chosen store in the shared FunctionBAS.SelectedStore and confirms with a toast.
 */
package co.za.valrotra.dynamis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class siteitemview  extends ArrayAdapter<listitem> {
    public siteitemview(Context context, ArrayList<listitem> Items){
        super(context,0,Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final listitem Item = getItem(position);
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.siteitemdisplay,parent,false);
        }
        TextView lTitle= (TextView) convertView.findViewById(R.id.lSiteDisplay);
        Button cSelect= (Button) convertView.findViewById(R.id.cSelectSite);
        lTitle.setText(Item.Title);
        cSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is kept only in this static field and is not shown on the row
                // itself, so code that needs the chosen store reads FunctionBAS.SelectedStore.
                // Pressing another row overwrites it.
                FunctionBAS.SelectedStore = Item.Title;
                Toast.makeText(getContext(),"You selected " + FunctionBAS.SelectedStore ,Toast.LENGTH_LONG ).show();
            }
        });



        return convertView;
    }

}
