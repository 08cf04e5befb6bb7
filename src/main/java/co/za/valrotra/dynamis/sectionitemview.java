/*
 * Shows each section as a row with its name and a checkbox reflecting its Done flag; no click
 * handlers are attached.
 */
package co.za.valrotra.dynamis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class sectionitemview extends ArrayAdapter<sectionitem> {
  public sectionitemview(Context context, ArrayList<sectionitem> Items){
      super(context,0,Items);
  }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        sectionitem Item = getItem(position);
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.sectionitemview, parent, false);
        }

        TextView lSection = (TextView) convertView.findViewById(R.id.lSectionName);
        lSection.setText(Item.Section);

        CheckBox chkSection = (CheckBox) convertView.findViewById(R.id.chkSection);
        // Both branches set the box explicitly because rows are recycled. Done must be non-null,
        // and any value other than exactly "Yes", such as "yes" or "True", shows the box unticked.
        if (Item.Done.equals("Yes")){
            chkSection.setChecked(true);
        }
        else {
            chkSection.setChecked(false);
        }

        return convertView;
    }
}
