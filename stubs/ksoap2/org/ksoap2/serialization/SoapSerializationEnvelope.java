// Replaces ksoap2 (not served by any registry here): only the members this app calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * Envelope that sends a SoapObject and hands back the reply's result as a SoapPrimitive.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * Every caller sets this; the request is always written the way .NET services expect, with the
     * properties in the operation's namespace.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() {
        return bodyIn;
    }
}
