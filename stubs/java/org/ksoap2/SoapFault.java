// Stand-in for ksoap2-android (not served by any registry): a SOAP fault from the server, its
// faultstring as the message.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public SoapFault(String faultString) {
        super(faultString);
    }
}
