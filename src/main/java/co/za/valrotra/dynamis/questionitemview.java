/*
 * Shows each question as a row with its text and a checkbox that reflects whether it was answered.
 * Tapping the question text publishes the item's details through static FunctionBAS fields and
 * opens the Answers activity, which depends on those fields being set first.
 */
package co.za.valrotra.dynamis;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class questionitemview extends ArrayAdapter<questionitem> {
    public questionitemview(Context context, ArrayList<questionitem>  Items){
        super(context,0,Items);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final questionitem Item = getItem(position);
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.question, parent, false);
        }
        // A comment of "0" is treated as no comment and blanked on the item itself, so the cleared
        // value is the one passed on when the question is opened.
        if (Item.Comment.equals("0")){
            Item.Comment = "";
        }
        TextView lQuestion = (TextView) convertView.findViewById(R.id.lStatement);
        final CheckBox chkAnswer = (CheckBox) convertView.findViewById(R.id.chkResponse);
        lQuestion.setText(Item.Question);
        // The box is cleared first because a recycled row keeps the previous item's state. Only an
        // Answered value of exactly "Yes" ticks it.
        chkAnswer.setChecked(false);
        if (Item.Answered.equals("Yes")){
            chkAnswer.setChecked(true);

        }
        lQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    FunctionBAS.SelectedQuestion = Item.Question;
                    FunctionBAS.IDQuestion = Item.IDQuestion;
                    FunctionBAS.SelectedQuestionComment = Item.Comment;
                    FunctionBAS.SelectedQuestionPassed = Item.Response;
                    FunctionBAS.IDMetricType = Item.IDMetricType;
                    FunctionBAS.HavePhoto = Item.HavePhoto;
                    FunctionBAS.URL = Item.URL;
                    FunctionBAS.RequirePhoto = Item.RequirePhoto;
                    Intent SwitchWindow = new Intent(getContext(),Answers.class);
                    getContext().startActivity(SwitchWindow);
            }
        });

        return convertView;
    }
}
