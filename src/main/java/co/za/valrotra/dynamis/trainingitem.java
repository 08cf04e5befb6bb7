/*
 * Holds the name of one training module or manual.
 */
package co.za.valrotra.dynamis;

public class trainingitem {
    public String Module;

    public trainingitem(String Module){
        this.Module = Module;
    }
}
