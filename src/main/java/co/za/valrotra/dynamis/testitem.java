/*
 * Holds a test question's text with its question and task identifiers; the constructor takes the
 * identifier before the text.
 */
package co.za.valrotra.dynamis;

public class testitem {
    public String Question;
    public String IDQuestion;
    public String IDTask;

    public testitem (String IDQuestion,String Question,String IDTask){
        this.Question = Question;
        this.IDQuestion= IDQuestion;
        this.IDTask = IDTask;
    }
}
