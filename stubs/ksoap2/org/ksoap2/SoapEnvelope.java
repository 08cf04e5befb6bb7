// Replaces ksoap2 (not served by any registry here): only the members this app calls.
package org.ksoap2;

/**
 * A SOAP envelope: what is sent (bodyOut) and what came back (bodyIn).
 */
public class SoapEnvelope {
    /** SOAP 1.1, the only version the app uses. */
    public static final int VER11 = 110;

    public final int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
