/*
 * Holds one task as strings: its identifier, type, store, deadline and checklist identifier, an
 * IsCapture flag compared with "True", and a Target that taskitemview passes on as the checklist
 * target.
 */
package co.za.valrotra.dynamis;

public class taskitem {
    public String IDTask;
    public String TaskType;
    public String Store;
    public String Deadline;
    public String IDChecklist;
    public String IsCapture;
    public String Target;

    public taskitem(String IDTask,String TaskType,String Store, String Deadline,String IDChecklist,String IsCapture,String Target){
        this.IDTask = IDTask;
        this.TaskType = TaskType;
        this.Store = Store;
        this.Deadline = Deadline;
        this.IDChecklist =IDChecklist;
        this.IsCapture = IsCapture;
        this.Target = Target;
    }
}
