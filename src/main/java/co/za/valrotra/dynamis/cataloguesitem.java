/*
 * Package-private holder for a catalogue's id, name and icon, all kept as strings.
 */
package co.za.valrotra.dynamis;

public class cataloguesitem {
    String IDCatalogue = "";
    String Catalogue = "";
    String Icon = "";
    public cataloguesitem(String IDCatalogue, String Catalogue, String Icon) {
        this.IDCatalogue = IDCatalogue;
        this.Catalogue = Catalogue;
        this.Icon = Icon;
    }
}
