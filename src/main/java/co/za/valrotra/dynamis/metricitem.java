/*
 * Holds one metric: id, name, unit, value as text, and Index, which metricitemview uses as this
 * metric's position in FunctionBAS.CurrentValues.
 */
package co.za.valrotra.dynamis;

public class metricitem {
    public String IDMetric;
    public String Metric;
    public String Unit;
    public String Value;
    public int Index;

    public metricitem(String IDMetric, String Metric, String Unit, String Value, int Index) {
        this.IDMetric = IDMetric;
        this.Metric = Metric;
        this.Unit = Unit;
        this.Value = Value;
        this.Index = Index;
    }
}
