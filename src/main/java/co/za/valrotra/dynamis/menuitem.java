/*
 * Holds one menu entry: title, module, fully qualified activity class name, checklist id, task
 * type and icon key, all read by menuitemview.
 */
package co.za.valrotra.dynamis;

public class menuitem {
    String Title = "";
    String Module = "";
    String ActivityName = "";
    String IDChecklist = "";
    String TaskType = "";
    String IconName = "";

    public menuitem(String Title, String Module, String ActivityName, String IDChecklist, String TaskType, String IconName) {
        this.Title = Title;
        this.Module = Module;
        this.ActivityName = ActivityName;
        this.IDChecklist = IDChecklist;
        this.TaskType = TaskType;
        this.IconName = IconName;
    }
}
