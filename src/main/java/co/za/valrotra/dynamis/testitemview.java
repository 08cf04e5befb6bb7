/*
 * Shows each test question as a row with its text and a checkbox, inflated from the testquestion
 * layout.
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

public class testitemview  extends ArrayAdapter<testitem> {
    public testitemview(Context context, ArrayList<testitem> Items){
        super(context,0,Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final testitem Item = getItem(position);
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.testquestion, parent, false);
        }
        // Rows are reused when convertView is passed in, and only the question text is rebound
        // here.
        TextView lQuestion = (TextView) convertView.findViewById(R.id.lQuestion);
        final CheckBox chkAnswer = (CheckBox) convertView.findViewById(R.id.chkTrue);
        lQuestion.setText(Item.Question);

        // A new listener is set on every bind, replacing the one left from the row's previous use.
        chkAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkAnswer.isChecked()){

                }

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                thread.start();
            }
        });

        return convertView;
    }
}
