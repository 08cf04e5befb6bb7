/*
 * Array adapter for catalogue rows that shows each catalogue's name and loads its icon with Glide.
 * Tapping the name stores the catalogue's ID and name in FunctionBAS.SelectedCatalogue and
 * FunctionBAS.CatalogueName. It then starts CatalogueOrder from the adapter's context.
 */
package co.za.valrotra.dynamis;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * Adapter for the catalogue rows: name and icon. A tap opens that catalogue's order screen.
 */
public class cataloguesitemview extends ArrayAdapter<cataloguesitem> {

    public cataloguesitemview(Context context, ArrayList<cataloguesitem> Items) {
        super(context, 0, Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Item is final so the click listener below captures this row's catalogue. A new listener
        // is set on every bind, so a recycled view never keeps the previous row's item.
        final cataloguesitem Item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.menuview, parent, false);
        }
        TextView lCatalogue = (TextView) convertView.findViewById(R.id.lMenuTitle);
        ImageView i = (ImageView) convertView.findViewById(R.id.iMenu);

        lCatalogue.setText(Item.Catalogue);
        // The no-photo drawable shows while the icon loads and stays if loading fails.
        Glide.with(getContext()).load(Item.Icon).apply(new RequestOptions().placeholder(R.drawable.nophotosmall).error(R.drawable.nophotosmall)).into(i);

        // Only the title text is clickable, not the icon or the rest of the row.
        lCatalogue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FunctionBAS.SelectedCatalogue = Item.IDCatalogue;
                FunctionBAS.CatalogueName = Item.Catalogue;
                Intent SwitchWindow = new Intent(getContext(), CatalogueOrder.class);
                getContext().startActivity(SwitchWindow);
            }
        });

        return convertView;
    }
}
