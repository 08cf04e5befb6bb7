/*
 * Array adapter that fills each history row from a historyitem. It shows the item's task type,
 * store and date in three text views of the historyview layout. No click handling is attached to
 * the rows.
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
 * Adapter for the history rows: task type, store and date.
 */
public class historyitemview extends ArrayAdapter<historyitem> {

    public historyitemview(Context context, ArrayList<historyitem> Items) {
        super(context, 0, Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final historyitem Item = getItem(position);
        // A recycled row is reused as it is. All three texts are set on every call, so nothing
        // from the previous item remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.historyview, parent, false);
        }
        TextView lTask = (TextView) convertView.findViewById(R.id.lHistoryTask);
        lTask.setText(Item.TaskType);
        TextView lStore = (TextView) convertView.findViewById(R.id.lHistoryStore);
        lStore.setText(Item.Store);
        TextView lDate = (TextView) convertView.findViewById(R.id.lHistoryDate);
        lDate.setText(Item.HistoryDate);

        return convertView;
    }
}
