// Replaces ksoap2 (not served by any registry here): only the members this app calls.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Posts a SOAP 1.1 envelope over HTTP and reads the operation's result element from the reply.
 * An HTTP error or a SOAP fault throws an IOException.
 */
public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapObject request = (SoapObject) envelope.bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        xml.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
        for (String[] property : request.properties) {
            xml.append('<').append(property[0]).append('>').append(escape(property[1]))
                    .append("</").append(property[0]).append('>');
        }
        xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>");
        byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] reply = in == null ? new byte[0] : in.readAllBytes();
            Document document;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply));
            } catch (Exception ex) {
                throw new IOException("HTTP " + status + ": unreadable SOAP reply", ex);
            }
            Node fault = first(document, "Fault");
            if (fault != null) {
                Node text = first(document, "faultstring");
                // A fault becomes a plain IOException carrying the faultstring. ksoap2 itself
                // throws SoapFault, a subclass of IOException, so a catch of SoapFault never sees
                // this one.
                throw new IOException(text == null ? "SOAP fault" : text.getTextContent());
            }
            if (status >= 400) {
                throw new IOException("HTTP " + status);
            }
            Node result = first(document, request.name + "Result");
            if (result == null) {
                throw new IOException("No " + request.name + "Result in the reply");
            }
            // bodyIn is set to the result element's text as a SoapPrimitive. In ksoap2, bodyIn
            // holds the parsed response object, and getResponse picks the result out of it.
            envelope.bodyIn = new SoapPrimitive(result.getTextContent());
        } finally {
            connection.disconnect();
        }
    }

    private static Node first(Document document, String localName) {
        NodeList nodes = document.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? null : nodes.item(0);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
