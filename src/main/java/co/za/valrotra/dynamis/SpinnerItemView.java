/*
 * Array adapter that renders SpinnerItem objects in a spinner by showing only their Value field.
 * getView and getDropDownView both hand off to ShowItem, passing the platform's closed layout and
 * drop-down layout respectively. ShowItem reuses a recycled view when one is passed.
 */
package co.za.valrotra.dynamis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for spinners: shows each item's Value, closed and in the drop-down.
 */
public class SpinnerItemView extends ArrayAdapter<SpinnerItem> {

    public SpinnerItemView(Context context, ArrayList<SpinnerItem> Items) {
        // Resource 0 is passed because ShowItem inflates its own layout, and both view methods
        // that would use the base resource are overridden.
        super(context, 0, Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ShowItem(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return ShowItem(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Both platform layouts contain a TextView with id text1, so one lookup serves either. A
     * recycled view is expected to come from the same layout that is passed in.
     */
    private View ShowItem(int position, View convertView, ViewGroup parent, int Layout) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(Layout, parent, false);
        }
        TextView lValue = (TextView) convertView.findViewById(android.R.id.text1);
        lValue.setText(getItem(position).Value);
        return convertView;
    }
}
