/*
 * Pairs a Value with a Status; Ordering sets Value and leaves Status empty.
 */
package co.za.valrotra.dynamis;

public class SpinnerItem {
    public String Value;
    public String Status;

    public SpinnerItem(String pValue, String pStatus) {
        Value = pValue;
        Status=pStatus;
    }
}
