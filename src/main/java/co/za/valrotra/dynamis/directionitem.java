/*
 * Holds the text of one instruction row for directionitemview.
 */
package co.za.valrotra.dynamis;

public class directionitem {
    String Instruction = "";

    public directionitem(String Instruction) {
        this.Instruction = Instruction;

    }
}
