/*
 * Turns menuitem entries into menuview rows with a title and icon, and launches a screen when a
 * title is tapped. getView picks a bundled drawable from the item's IconName and loads it through
 * Glide with a fallback image. The tap handler first copies the item's task type, module and
 * checklist id into shared FunctionBAS fields. It then resolves ActivityName by reflection and
 * starts it, so those fields hold this item's values when the new screen opens.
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class menuitemview extends ArrayAdapter<menuitem> {

    public menuitemview(Context context, ArrayList<menuitem> Items) {
        super(context, 0, Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // getItem returns the entry at this position in the list given to the constructor.
        final menuitem Item = getItem(position);
        // A recycled row is reused as is; every view in it is reset below except the icon when
        // IconName matches no case.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.menuview, parent, false);
        }
        TextView lTitle = (TextView) convertView.findViewById(R.id.lMenuTitle);
        ImageView i = (ImageView) convertView.findViewById(R.id.iMenu);

        lTitle.setText(Item.Title);

        // Keys must match exactly, including case and spelling such as "Calender". An IconName
        // matching no case loads nothing, so a recycled row keeps the previous item's icon; a null
        // IconName throws here.
        switch (Item.IconName) {
            case "Tasks":
                // Each case loads a bundled drawable with nophotosmall as placeholder and error
                // image; only the drawable differs between cases.
                Glide.with(getContext())
                        .load(R.drawable.tasks)
                        .apply(new RequestOptions().placeholder(R.drawable.nophotosmall).error(R.drawable.nophotosmall))
                        .into(i);
                break;
            case "Observations":
                Glide.with(getContext())
                        .load(R.drawable.observations)
                        .apply(new RequestOptions().placeholder(R.drawable.nophotosmall).error(R.drawable.nophotosmall))
                        .into(i);
                break;
            case "Evaluation":
                Glide.with(getContext())
                        .load(R.drawable.evaluation)
                        .apply(new RequestOptions().placeholder(R.drawable.nophotosmall).error(R.drawable.nophotosmall))
                        .into(i);
                break;
            case "Training":
                Glide.with(getContext())
                        .load(R.drawable.training)
                        .apply(new RequestOptions().placeholder(R.drawable.nophotosmall).error(R.drawable.nophotosmall))
                        .into(i);
                break;
            case "Calender":
                Glide.with(getContext())
                        .load(R.drawable.calender)
                        .apply(new RequestOptions().placeholder(R.drawable.nophotosmall).error(R.drawable.nophotosmall))
                        .into(i);
                break;
            // Checklist1 to Checklist9 each map to the drawable of the same number.
            case "Checklist1":
                Glide.with(getContext())
                        .load(R.drawable.checklist1)
                        .apply(new RequestOptions().placeholder(R.drawable.nophotosmall).error(R.drawable.nophotosmall))
                        .into(i);
                break;
            case "Checklist2":
                Glide.with(getContext())
                        .load(R.drawable.checklist2)
                        .apply(new RequestOptions().placeholder(R.drawable.nophotosmall).error(R.drawable.nophotosmall))
                        .into(i);
                break;
            case "Checklist3":
                Glide.with(getContext())
                        .load(R.drawable.checklist3)
                        .apply(new RequestOptions().placeholder(R.drawable.nophotosmall).error(R.drawable.nophotosmall))
                        .into(i);
                break;
            case "Checklist4":
                Glide.with(getContext())
                        .load(R.drawable.checklist4)
                        .apply(new RequestOptions().placeholder(R.drawable.nophotosmall).error(R.drawable.nophotosmall))
                        .into(i);
                break;
            case "Checklist5":
                Glide.with(getContext())
                        .load(R.drawable.checklist5)
                        .apply(new RequestOptions().placeholder(R.drawable.nophotosmall).error(R.drawable.nophotosmall))
                        .into(i);
                break;
            case "Checklist6":
                Glide.with(getContext())
                        .load(R.drawable.checklist6)
                        .apply(new RequestOptions().placeholder(R.drawable.nophotosmall).error(R.drawable.nophotosmall))
                        .into(i);
                break;
            case "Checklist7":
                Glide.with(getContext())
                        .load(R.drawable.checklist7)
                        .apply(new RequestOptions().placeholder(R.drawable.nophotosmall).error(R.drawable.nophotosmall))
                        .into(i);
                break;
            case "Checklist8":
                Glide.with(getContext())
                        .load(R.drawable.checklist8)
                        .apply(new RequestOptions().placeholder(R.drawable.nophotosmall).error(R.drawable.nophotosmall))
                        .into(i);
                break;
            case "Checklist9":
                Glide.with(getContext())
                        .load(R.drawable.checklist9)
                        .apply(new RequestOptions().placeholder(R.drawable.nophotosmall).error(R.drawable.nophotosmall))
                        .into(i);
                break;
        }

        // Only the title text responds to taps, not the icon, and the listener is replaced on each
        // bind so a recycled row launches its current item.
        lTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Both FunctionBAS.Activity and FunctionBAS.TaskType receive the item's
                    // TaskType.
                    FunctionBAS.Activity = Item.TaskType;
                    FunctionBAS.FeatureModule = Item.Module;
                    FunctionBAS.TaskType = Item.TaskType;
                    // These assignments happen before the launch, so they stay changed even if the
                    // class lookup or start below fails.
                    FunctionBAS.SelectedChecklist = Item.IDChecklist;
                    // Needs the full class name, e.g. "co.za.valrotra.dynamis.dashboard". An unknown
                    // name throws ClassNotFoundException, and its message is shown as a toast.
                    Class<?> Feature = Class.forName(Item.ActivityName);
                    // The launch relies on the adapter being built with an Activity context, since
                    // starting from other contexts needs FLAG_ACTIVITY_NEW_TASK.
                    Intent SwitchWindow = new Intent(getContext(), Feature);
                    getContext().startActivity(SwitchWindow);
                } catch (Exception ex) {
                    Toast.makeText(getContext(), ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                }
            }
        });


        return convertView;
    }
}
