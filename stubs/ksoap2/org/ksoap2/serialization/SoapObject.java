// Replaces ksoap2 (not served by any registry here): only the members this app calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * One operation call: its element name in its namespace, and its properties in the order added.
 */
public class SoapObject {
    public final String namespace;
    public final String name;
    public final List<String[]> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.add(new String[]{name, value == null ? "" : value.toString()});
        return this;
    }
}
