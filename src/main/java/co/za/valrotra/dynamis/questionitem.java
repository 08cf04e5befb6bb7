/*
 * Holds one checklist question as the service supplies it, with its flags and identifiers kept as
 * strings, plus the Activity it is shown in. questionitemview compares Answered with "Yes", blanks
 * a Comment of "0", and copies most fields into FunctionBAS when the question is opened.
 */
package co.za.valrotra.dynamis;

import android.app.Activity;

public class questionitem {
    public String Question;
    public String IDQuestion;
    public String IDTask;
    public String Answered;
    public android.app.Activity MyActivity;
    public String Comment;
    public String Response;
    public String IDMetricType;
    public String HavePhoto;
    public String URL;
    public String RequirePhoto;

    public questionitem(String IDTask, String IDQuestion,String Question,String Comment,String Response,String Answered,Activity MyActivity,String IDMetricType,String HavePhoto,String URL,String RequirePhoto){
        this.Question = Question;
        this.IDQuestion = IDQuestion;
        this.IDTask = IDTask;
        this.Response = Response;
        this.Comment = Comment;
        this.Answered = Answered;
        this.MyActivity =MyActivity;
        this.IDMetricType =IDMetricType;
        this.HavePhoto = HavePhoto;
        this.URL = URL;
        this.RequirePhoto=RequirePhoto;
    }
}
