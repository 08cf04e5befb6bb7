/*
 * Holds one section name, shown as a row by capturesectionview.
 */
package co.za.valrotra.dynamis;

public class capturesectionitem {
    public String Section;

    public capturesectionitem(String Section) {
        this.Section = Section;
    }
}
