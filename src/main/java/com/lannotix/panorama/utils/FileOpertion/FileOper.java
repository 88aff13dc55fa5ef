package com.lannotix.panorama.utils.FileOpertion;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileOper {
    public static void createDirectory(String path) {
        File folder = new File(path);
        // mkdirs also makes any missing parent folders.
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /** The text of a UTF-8 file, trimmed, or null when it cannot be read. */
    public static String getTxtContent(String path) {
        try {
            // Trimmed, so a trailing newline in the file is dropped.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }
}
