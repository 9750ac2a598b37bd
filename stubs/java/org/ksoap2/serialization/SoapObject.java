// Stand-in for ksoap2-android (not served by any registry): a SOAP element with a namespace, a
// name and named properties in order (child elements; for a reply, their text).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<String> names = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /**
     * Returns void here; ksoap2's returns the SoapObject itself.
     */
    public void addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
    }

    public Object getProperty(int index) {
        return values.get(index);
    }
}
