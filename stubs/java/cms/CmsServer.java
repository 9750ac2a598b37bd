// Stand-in for the CMS the app registers with (a server, not rebuilt): speaks the SOAP 1.1
// service the app calls at POST /xmds.php on loopback, computing every answer from the request
// and a content folder. The folder holds the media and .xlf layouts it hands out, and
// displays.txt with the authorised hardwareKeys, one a line.
// Run: java -cp <classes>:<nanohttpd jar> cms.CmsServer PORT FOLDER SERVERKEY
package cms;

import fi.iki.elonen.NanoHTTPD;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class CmsServer extends NanoHTTPD {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String DISPLAYS = "displays.txt";

    private final File folder;
    private final String serverKey;

    public CmsServer(int port, File folder, String serverKey) {
        super("127.0.0.1", port);
        this.folder = folder;
        this.serverKey = serverKey;
    }

    public static void main(String[] args) throws Exception {
        CmsServer server = new CmsServer(Integer.parseInt(args[0]), new File(args[1]), args[2]);
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("CMS stand-in at http://127.0.0.1:" + server.getListeningPort() + " (POST /xmds.php)");
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod() != Method.POST || !"/xmds.php".equals(session.getUri())) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        String method;
        Map<String, String> in = new HashMap<>();
        try {
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(files.get("postData").getBytes(StandardCharsets.UTF_8)))
                    .getElementsByTagNameNS(ENV, "Body").item(0);
            Element call = firstElement(body.getFirstChild());
            method = call.getLocalName();
            for (Element e = firstElement(call.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
                in.put(e.getLocalName(), e.getTextContent());
            }
        } catch (Exception e) {
            return fault("Bad request: " + e);
        }
        if (!serverKey.equals(in.get("serverKey"))) {
            return fault("Server Key is invalid");
        }
        try {
            return reply(method, answer(method, in));
        } catch (Exception e) {
            return fault(method + " failed: " + e);
        }
    }

    private String answer(String method, Map<String, String> in) throws Exception {
        switch (method) {
            case "RegisterDisplay":
                boolean ready = authorised(in.get("hardwareKey"));
                return "<display status=\"" + (ready ? "0" : "1") + "\" code=\"" + (ready ? "READY" : "WAITING")
                        + "\" message=\"" + (ready ? "Display is active and ready to start." : "Display is awaiting authorisation.")
                        + "\"><displayName type=\"string\">" + escape(in.get("displayName")) + "</displayName></display>";
            case "RequiredFiles":
                StringBuilder xml = new StringBuilder("<files>");
                List<File> content = content();
                for (int i = 0; i < content.size(); i++) {
                    File f = content.get(i);
                    xml.append("<file type=\"").append(f.getName().endsWith(".xlf") ? "layout" : "media")
                            .append("\" id=\"").append(i + 1).append("\" size=\"").append(f.length())
                            .append("\" md5=\"").append(md5(f)).append("\" path=\"").append(escape(f.getName())).append("\"/>");
                }
                return xml.append("</files>").toString();
            case "GetFile":
                return Base64.getEncoder().encodeToString(Files.readAllBytes(new File(folder, new File(in.get("filePath")).getName()).toPath()));
            case "GetResource":
                return "<html><body><p>Media " + escape(in.get("mediaId")) + " of region " + escape(in.get("regionId"))
                        + " in layout " + escape(in.get("layoutId")) + "</p></body></html>";
            case "Schedule":
                for (File f : content()) {
                    if (f.getName().endsWith(".xlf")) {
                        return "<schedule><layout file=\"" + escape(f.getName()) + "\"/></schedule>";
                    }
                }
                return "<schedule/>";
            case "MediaInventory":
            case "NotifyStatus":
                return "true";
            default:
                throw new IllegalArgumentException("unknown method");
        }
    }

    private boolean authorised(String hardwareKey) throws Exception {
        File displays = new File(folder, DISPLAYS);
        if (displays.isFile()) {
            for (String line : Files.readAllLines(displays.toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().equals(hardwareKey)) return true;
            }
        }
        return false;
    }

    /** The folder's files by name, without displays.txt. */
    private List<File> content() {
        List<File> files = new ArrayList<>();
        File[] all = folder.listFiles();
        if (all != null) {
            Arrays.sort(all);
            for (File f : all) {
                if (f.isFile() && !f.getName().equals(DISPLAYS)) files.add(f);
            }
        }
        return files;
    }

    private Response reply(String method, String text) {
        return envelope(Response.Status.OK, "<tns:" + method + "Response xmlns:tns=\"http://schemas.xmlsoap.org/wsdl/\"><result>"
                + escape(text) + "</result></tns:" + method + "Response>");
    }

    private Response fault(String message) {
        return envelope(Response.Status.INTERNAL_ERROR, "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>"
                + escape(message) + "</faultstring></SOAP-ENV:Fault>");
    }

    private Response envelope(Response.Status status, String body) {
        return newFixedLengthResponse(status, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV + "\"><SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>");
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) node = node.getNextSibling();
        return (Element) node;
    }

    private static String md5(File f) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
