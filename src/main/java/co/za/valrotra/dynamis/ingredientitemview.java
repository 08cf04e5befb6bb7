/*
 * Fills ingredientview rows from ingredientitem objects, reusing a recycled row when given one and
 * inflating a new row otherwise.
 */
package co.za.valrotra.dynamis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ingredientitemview extends ArrayAdapter<ingredientitem> {

    public ingredientitemview(Context context, ArrayList<ingredientitem> Items) {
        super(context, 0, Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ingredientitem Item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ingredientview, parent, false);
        }
        TextView lIngredient = (TextView) convertView.findViewById(R.id.lIngredient);
        lIngredient.setText(Item.Ingredient);

        TextView lIngredientQty = (TextView) convertView.findViewById(R.id.lIngredientQty);
        // Quantity and unit are joined by one space, so "250" and "g" show "250 g"; an empty unit
        // leaves a trailing space.
        lIngredientQty.setText(Item.Qty + " " + Item.Unit);


        return convertView;
    }
}
