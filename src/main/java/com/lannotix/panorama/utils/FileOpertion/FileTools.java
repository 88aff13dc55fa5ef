package com.lannotix.panorama.utils.FileOpertion;

import java.io.File;

public class FileTools {
    /** The path itself when it is free, else the first free one of name_1.ext, name_2.ext, ... */
    public static String chooseUniqueFilename(String path) {
        if (!new File(path).exists()) {
            return path;
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name, so the file has no extension. E.g.
        // /a.b/photo gives /a.b/photo_1.
        if (dot <= path.lastIndexOf('/')) {
            dot = path.length();
        }
        String base = path.substring(0, dot);
        String extension = path.substring(dot);
        for (int i = 1; ; i++) {
            String candidate = base + "_" + i + extension;
            if (!new File(candidate).exists()) {
                return candidate;
            }
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(File file) {
        // Null for a plain file. A folder's contents are deleted first, since delete fails on a
        // folder that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
