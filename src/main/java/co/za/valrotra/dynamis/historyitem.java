/*
 * Holds one history entry as four public strings: task id, task type, store and date.
 */
package co.za.valrotra.dynamis;

public class historyitem {
    public String IDTask;
    public String TaskType;
    public String Store;
    public String HistoryDate;

    public historyitem(String IDTask, String TaskType, String Store, String HistoryDate) {
        this.IDTask = IDTask;
        this.TaskType = TaskType;
        this.Store = Store;
        this.HistoryDate = HistoryDate;

    }
}
