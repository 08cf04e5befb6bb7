/*
 * Shows each task with its type, store, deadline and identifier, plus a view control that routes
 * to the next screen. On a tap, the task identifier goes into FunctionBAS.IDTask and the next
 * activity is chosen from the task type. A "Complete order" task opens Recipe. Every other type
 * opens TaskAdmin, with FunctionBAS.Activity and ChecklistTarget set beforehand.
 */
package co.za.valrotra.dynamis;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class taskitemview  extends ArrayAdapter<taskitem> {
    public taskitemview(Context context, ArrayList<taskitem> Items){
        super(context,0,Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final taskitem Item = getItem(position);
        if (convertView == null){
         convertView = LayoutInflater.from(getContext()).inflate(R.layout.taskview,parent,false);
        }
        // These values are captured on each getView call, so every listener acts on the task its
        // row showed when it was bound.
        final String IDTask = Item.IDTask;
        final String TaskType = Item.TaskType;
        final String IsCapture = Item.IsCapture;


        TextView lTask = (TextView) convertView.findViewById(R.id.lTask);
        lTask.setText(Item.TaskType);
        TextView lStore= (TextView) convertView.findViewById(R.id.lStore);
        lStore.setText(Item.Store);
        TextView lDeadline= (TextView) convertView.findViewById(R.id.lDeadline);
        lDeadline.setText(Item.Deadline);
        TextView lIDTask= (TextView) convertView.findViewById(R.id.lIDTask);
        lIDTask.setText(Item.IDTask);

        TextView cView = (TextView) convertView.findViewById(R.id.cViewTask);

        cView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionBAS.IDTask = IDTask;
                // Matching is exact and case-sensitive. A "Complete order" task skips the Activity
                // and target setup below.
                if (TaskType.equals("Complete order")){

                    Intent SwitchWindow = new Intent(getContext(),Recipe.class);
                    getContext().startActivity(SwitchWindow);
                }
                else {
                   // Sets the mode for TaskAdmin: "Store Visit" gives Observations. Otherwise an
                   // IsCapture of "True" gives Capture, and any other value, for example "False",
                   // gives Checklists.
                   if (TaskType.equals("Store Visit")){
                        FunctionBAS.Activity = "Observations";
                    }
                    else {
                        if (IsCapture.equals("True")) {
                            FunctionBAS.Activity = "Capture";
                        } else {
                            FunctionBAS.Activity = "Checklists";
                        }
                    }
                    FunctionBAS.ChecklistTarget = Item.Target;
                    Intent SwitchWindow = new Intent(getContext(), TaskAdmin.class);
                    getContext().startActivity(SwitchWindow);
                }
            }
        });

        return convertView;
    }
}
