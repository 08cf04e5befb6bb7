/*
 * Pairs a checklist name with its target string for one capture menu row.
 */
package co.za.valrotra.dynamis;

public class capturemenuitem {
    public String Checklist;
    public String Target;

    public capturemenuitem(String Checklist, String Target) {
        this.Checklist = Checklist;
        this.Target = Target;
    }
}
