// Replaces ksoap2 (not served by any registry here): only the members this app calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * Envelope that sends a SoapObject and hands back the reply's result as a SoapPrimitive.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Properties are written unqualified in the operation's namespace, as .NET services expect. */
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
