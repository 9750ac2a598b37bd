// Stand-in for ksoap2-android (not served by any registry): a SOAP 1.1 envelope. It writes
// bodyOut as the Body element, each property a child element, and reads a reply's Body: the
// response element becomes bodyIn, a Fault is thrown as a SoapFault.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SoapSerializationEnvelope {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyOut;
    public Object bodyIn;

    /** version: SoapEnvelope.VER11, the only one spoken. */
    public SoapSerializationEnvelope(int version) {
    }

    /** The response element's first property, or null when there is none. */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        return body == null || body.values.isEmpty() ? null : body.values.get(0);
    }

    /** The request as UTF-8 XML (used by HttpTransportSE). */
    public byte[] write() {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
                .append(ENV).append("\"><v:Body><n0:").append(body.name).append(" xmlns:n0=\"")
                .append(escape(body.namespace)).append("\">");
        for (int i = 0; i < body.names.size(); i++) {
            Object value = body.values.get(i);
            xml.append('<').append(body.names.get(i)).append('>')
                    .append(value == null ? "" : escape(value.toString()))
                    .append("</").append(body.names.get(i)).append('>');
        }
        xml.append("</n0:").append(body.name).append("></v:Body></v:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Reads a reply into bodyIn (used by HttpTransportSE). */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName())) {
                break;
            }
        }
        if (event == XmlPullParser.END_DOCUMENT) {
            throw new XmlPullParserException("no SOAP Body in the reply");
        }
        parser.nextTag();
        boolean fault = ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
        SoapObject response = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            response.addProperty(parser.getName(), text(parser));
        }
        // A fault throws here, out of HttpTransportSE.call; ksoap2 instead keeps the fault in
        // bodyIn and throws it from getResponse().
        if (fault) {
            int i = response.names.indexOf("faultstring");
            throw new SoapFault(i < 0 ? "SOAP fault" : (String) response.values.get(i));
        }
        bodyIn = response;
    }

    /** All text inside the element the parser is on, up to its end tag. */
    private static String text(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return text.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
