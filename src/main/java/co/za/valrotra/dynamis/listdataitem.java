/*
 * Wraps one string value as a list entry.
 */
package co.za.valrotra.dynamis;

public class listdataitem {
    public String Value;


    public listdataitem(String Value) {
        this.Value = Value;
    }
}
