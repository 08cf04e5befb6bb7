/*
 * Wraps one title string, shown and selected through listitemview.
 */
package co.za.valrotra.dynamis;

public class listitem {
    public String Title;


    public listitem(String Title) {
        this.Title = Title;
    }
}
