/*
 * Holds the name of one report as shown in the report list.
 */
package co.za.valrotra.dynamis;

public class reportitem {
    public String ReportName;

    public reportitem (String ReportName){
        this.ReportName = ReportName;
    }
}
