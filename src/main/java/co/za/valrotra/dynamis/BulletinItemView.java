package co.za.valrotra.dynamis;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class BulletinItemView extends ArrayAdapter<BulletinItem> {

    public BulletinItemView(Context context, ArrayList<BulletinItem> Items) {
        super(context, 0, Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        BulletinItem Item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.bulletinview, parent, false);
        }

        Item.Bulletin=Item.Bulletin.replace(",Photo:"+Item.Photo,"");
        // Lookup view for data population
        TextView lRegister = (TextView) convertView.findViewById(R.id.lRegistered);
        // Populate the data into the template view using the data object
        lRegister.setText(Item.Registered);
        lRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FunctionBAS.SelectedVideo=Item.FileName;
                FunctionBAS.SelectedSkill=Item.Registered;
                FunctionBAS.SelectedModule=Item.ModuleName;
                FunctionBAS.SelectedOrientation =Item.Landscape;
                Intent SwitchWindow = new Intent(getContext(), Viewer.class);
                getContext().startActivity(SwitchWindow);
            }
        });
        TextView tBulletin = (TextView) convertView.findViewById(R.id.lBulletin);
        // Populate the data into the template view using the data object
        tBulletin.setText(Item.Bulletin);
        tBulletin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FunctionBAS.SelectedVideo=Item.FileName;
                FunctionBAS.SelectedSkill=Item.Registered;
                FunctionBAS.SelectedModule=Item.ModuleName;
                FunctionBAS.SelectedOrientation =Item.Landscape;
                Intent SwitchWindow = new Intent(getContext(), Viewer.class);
                getContext().startActivity(SwitchWindow);
            }
        });
        // Return the completed view to render on screen
        return convertView;
    }
}
