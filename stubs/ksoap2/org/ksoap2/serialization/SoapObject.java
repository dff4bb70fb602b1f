// Stand-in for the org.ksoap2 library, which no registry here serves: only what ClsCommon calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP method call: its namespace and name, and its properties in the order they were added.
 */
public class SoapObject {

    final String namespace;
    final String name;
    final List<String[]> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a property; a null value is sent as an empty element. */
    public SoapObject addProperty(String name, Object value) {
        properties.add(new String[]{name, value == null ? "" : value.toString()});
        return this;
    }
}
