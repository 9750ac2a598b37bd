// Stand-in for ksoap2-android (not served by any registry): the SOAP version constant the callers
// pass. Only SOAP 1.1 is spoken (see transport.HttpTransportSE).
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
}
