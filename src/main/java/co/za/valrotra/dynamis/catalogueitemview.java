/*
 * ArrayAdapter that renders each catalogueitem into a catalogueorderview row. Each row shows the
 * description with its price, the quantity, and an icon that Glide loads from Item.Icon; rows are
 * inflated only when no recycled view is offered.
 */
package co.za.valrotra.dynamis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class catalogueitemview extends ArrayAdapter<catalogueitem> {
    public catalogueitemview(Context context, ArrayList<catalogueitem> Items) {
        super(context, 0, Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final catalogueitem Item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.catalogueorderview, parent, false);
        }

        TextView lCatalogue = (TextView)convertView.findViewById(R.id.lCatalogueDescription);
        TextView lQty = (TextView)convertView.findViewById(R.id.lCatalogueQty);

        ImageView i = (ImageView)convertView.findViewById(R.id.iCatalogue);

        // The price is shown as given, after an R prefix: Description "Gloves" with Price "12.50"
        // gives "Gloves @ R12.50".
        final String Caption = Item.Description + " @ R" + Item.Price;
        lCatalogue.setText(Caption);

        lQty.setText(Item.Qty);

        // Glide loads the icon asynchronously and shows nophotosmall both while loading and when
        // the load fails; targeting a recycled ImageView replaces any earlier load still pending
        // for it.
        Glide.with(getContext()).load(Item.Icon).apply(new RequestOptions().placeholder(R.drawable.nophotosmall).error(R.drawable.nophotosmall)).into(i);

        return convertView;
    }
}
