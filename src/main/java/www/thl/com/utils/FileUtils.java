package www.thl.com.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Deletes the folder and everything in it; true when it no longer exists.
     */
    public static boolean deleteDir(String path) {
        File dir = new File(path);
        // listFiles is null for a plain file or an unreadable folder. Such a path is then only
        // deleted itself.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Contents go first because a folder must be empty to be deleted.
                    deleteDir(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
        // Failures inside are ignored; only the top folder's absence is reported. A path that
        // never existed also gives true.
        return !dir.exists();
    }

    /**
     * Closes the stream; null is skipped and a close error only printed.
     */
    public static void closeIO(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
