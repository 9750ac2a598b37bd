/*
 * Decodes Base64 text and writes the bytes to a file under a named folder of external storage. The
 * public overload picks the folder wdbo, and the package-level overload lets Base642Utils pick
 * another.
 */
package com.thl.ad.wdbo.utils;

import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Base64Utils {

    /**
     * Decodes a GetFile reply and writes it to <external storage>/wdbo/<path>, making folders.
     */
    public static void base64ToFile(String path, String base64) throws IOException {
        base64ToFile("wdbo", path, base64);
    }

    static void base64ToFile(String folder, String path, String base64) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory() + "/" + folder, path);
        // Creates missing parent folders first, so that a nested path such as a/b.png can be
        // opened.
        file.getParentFile().mkdirs();
        // Any existing file is overwritten, and try-with-resources closes the stream even if the
        // write throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        }
    }
}
