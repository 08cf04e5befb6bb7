/*
 * Holds one catalogue entry's fields as package-private strings; the constructor overwrites the ""
 * defaults, so a null passed in stays null.
 */
package co.za.valrotra.dynamis;

public class catalogueitem {
    String IDItem = "";
    String Description = "";
    String Price = "";
    String Icon = "";
    String Qty = "";
    public catalogueitem(String IDItem, String Description, String Price, String Icon, String Qty) {
        this.IDItem = IDItem;
        this.Description = Description;
        this.Price = Price;
        this.Icon = Icon;
        this.Qty = Qty;
    }
}
