// Stand-in for the camera SDK (not the vendor's code): a file on the camera stand-in's storage.
package com.icatchtek.reliant.customer.type;

import java.io.File;

public class ICatchFile {
    private final File file;

    public ICatchFile(File file) {
        this.file = file;
    }

    public String getFileName() {
        return file.getName();
    }

    public long getFileSize() {
        return file.length();
    }

    public File getFile() {
        return file;
    }
}
