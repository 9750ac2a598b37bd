/*
 * Fetches pages from a web server on local port 8989 and checks that it first shows a form, then
 * echoes the username with its HTML escaped.
 */
package com.thl.ad.wdbo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WebHttpServerTest {

    private static String get(String query) throws Exception {
        // IOExceptions are retried every 50 ms, about 100 times, to cover the time before anything
        // accepts connections; any other status than 200 fails at once.
        for (int i = 0; ; i++) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8989/" + query).openConnection();
                assertEquals(200, c.getResponseCode());
                return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            } catch (IOException e) {
                if (i > 100) throw e;
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void formThenEncodedGreeting() throws Exception {
        assertTrue(get("").contains("<form action='?' method='get'>"));
        // The query decodes to <b>x</b>, which must come back escaped and without the form.
        String page = get("?username=%3Cb%3Ex%3C%2Fb%3E");
        assertTrue(page, page.contains("<p>Hello, &lt;b&gt;x&lt;/b&gt;!</p>"));
        assertFalse(page.contains("<form"));
    }
}
