/*
 * Holds a section name and a Done flag, where "Yes" means completed.
 */
package co.za.valrotra.dynamis;

public class sectionitem {
    public String Section;
    public String   Done;

    public sectionitem(String Section, String Done){
        this.Section = Section;
        this.Done = Done;
    }
}
