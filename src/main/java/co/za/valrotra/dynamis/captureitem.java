/*
 * Plain mutable record for one capture question; the constructor takes Unit before Value, unlike
 * the field order.
 */
package co.za.valrotra.dynamis;

public class captureitem {
    public String IDQuestion;
    public String Question;
    public String Value;
    public String Unit;

    public captureitem(String IDQuestion, String Question, String Unit, String Value) {
        this.IDQuestion = IDQuestion;
        this.Question = Question;
        this.Value = Value;
        this.Unit = Unit;
    }
}
