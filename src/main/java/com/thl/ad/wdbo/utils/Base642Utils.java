package com.thl.ad.wdbo.utils;

import java.io.IOException;

public class Base642Utils {

    /**
     * Decodes a GetFile reply and writes it to <external storage>/wdbo_1/<path>, the second
     * screen's folder, making folders.
     */
    public static void base64ToFile(String path, String base64) throws IOException {
        // Same decoding as Base64Utils, but into a different folder, so the two screens' files
        // never share a path.
        Base64Utils.base64ToFile("wdbo_1", path, base64);
    }
}
