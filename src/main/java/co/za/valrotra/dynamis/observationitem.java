/*
 * Holds one observation row as three strings: its identifier, the observation text and the
 * correction text.
 */
package co.za.valrotra.dynamis;

public class observationitem {
    public String IDObservation;
    public String Observe;
    public String Correction;

    public observationitem (String IDObservation,String Observe,String Correction){
        this.IDObservation=IDObservation;
        this.Observe=Observe;
        this.Correction =Correction;
    }
}
