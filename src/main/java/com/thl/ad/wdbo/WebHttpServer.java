/*
 * Embedded NanoHTTPD server that answers each request with a greeting page: a GET form asking for
 * a name, or a hello line once a username parameter is present.
 */
package com.thl.ad.wdbo;

import android.text.TextUtils;

import fi.iki.elonen.NanoHTTPD;

import java.util.Map;

public class WebHttpServer extends NanoHTTPD {

    public static final int PORT = 8989;

    public WebHttpServer() {
        super(PORT);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String msg = "<html><body><h1>Hello server</h1>\n";
        Map<String, String> parms = session.getParms();
        if (parms.get("username") == null) {
            msg += "<form action='?' method='get'>\n" +
                    "  <p>Your name: <input type='text' name='username'></p>\n" +
                    "</form>\n";
        } else {
            // htmlEncode escapes the submitted name, so any markup in it is shown as text.
            msg += "<p>Hello, " + TextUtils.htmlEncode(parms.get("username")) + "!</p>";
        }
        return newFixedLengthResponse(msg + "</body></html>\n");
    }

}
