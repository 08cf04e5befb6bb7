/*
 * Shows editable metric rows whose values live in the shared FunctionBAS.CurrentValues array.
 * getView labels a row from the item and the entry at its Index, and fills the EditText from the
 * entry with the same IDMetric. It then attaches a TextWatcher, kept in the view's tag, that
 * writes each edit back to that entry.
 */
package co.za.valrotra.dynamis;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

public class metricitemview extends ArrayAdapter<metricitem> {

    public metricitemview(Context context, ArrayList<metricitem> Items) {
        super(context, 0, Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final metricitem Item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.metricview, parent, false);
        }
        TextView lMetric = (TextView) convertView.findViewById(R.id.lMetric);
        TextView lIDMetric = (TextView) convertView.findViewById(R.id.lIDMetric);
        lMetric.setText(Item.Metric + " " + Item.Unit + " " + FunctionBAS.CurrentValues[Item.Index].Value);
        lIDMetric.setText(Item.IDMetric);

        final EditText tValue = (EditText) convertView.findViewById(R.id.tValue);
        // A recycled row still holds the watcher of the metric it showed before.
        tValue.removeTextChangedListener((TextWatcher) tValue.getTag());
        // A "0" is blanked here, matching afterTextChanged, which stores "0" for an empty field.
        if (Item.Value.equals("0")) {
            Item.Value = "";
        }

        // The text is filled after the old watcher is removed and before the new one is added, so
        // filling it does not write back. With no matching IDMetric a recycled row keeps its old
        // text.
        for (metricitem MyItem : FunctionBAS.CurrentValues) {
            if (Objects.equals(MyItem.IDMetric, Item.IDMetric)) {
                tValue.setText(MyItem.Value);
                break;
            }
        }

        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                String MyValue = tValue.getText().toString();
                // Every keystroke writes: typing "12" stores "1" and then "12", and clearing the
                // field stores "0".
                if (MyValue.equals("")) {
                    MyValue = "0";
                }
                for (metricitem MyItem : FunctionBAS.CurrentValues) {

                    if (Objects.equals(MyItem.IDMetric, Item.IDMetric)) {
                        // The write uses the entry's own Index, so each entry's Index must equal
                        // its position in the array.
                        FunctionBAS.CurrentValues[MyItem.Index].Value = MyValue;
                        break;
                    }

                }

            }
        };
        tValue.addTextChangedListener(watcher);
        tValue.setTag(watcher);


        return convertView;
    }
}
