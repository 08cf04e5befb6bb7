/*
 * Holds one ingredient's name, quantity and unit as text for ingredientitemview.
 */
package co.za.valrotra.dynamis;

public class ingredientitem {
    String Ingredient = "";
    String Qty = "";
    String Unit = "";

    public ingredientitem(String Ingredient, String Qty, String Unit) {
        this.Ingredient = Ingredient;
        this.Qty = Qty;
        this.Unit = Unit;
    }
}
