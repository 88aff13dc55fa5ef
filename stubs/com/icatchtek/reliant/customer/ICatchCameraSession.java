// Stand-in for the camera SDK (not the vendor's code). The camera is a folder on this machine named
// by the system property "panorama.camera.dir"; connecting fails when it is unset or no folder.
package com.icatchtek.reliant.customer;

import com.icatchtek.reliant.customer.type.ICatchFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ICatchCameraSession {
    public static final String CAMERA_DIR_PROPERTY = "panorama.camera.dir";
    /** The file type of images in listFiles. */
    public static final int TYPE_IMAGE = 1;

    private final File storage;

    private ICatchCameraSession(File storage) {
        this.storage = storage;
    }

    /** A session with the camera, or null when it does not answer. */
    public static ICatchCameraSession connect(String cameraName) {
        String dir = System.getProperty(CAMERA_DIR_PROPERTY);
        if (dir == null || !new File(dir).isDirectory()) {
            return null;
        }
        return new ICatchCameraSession(new File(dir));
    }

    /** The files of a type on the camera, newest first; type 1 gives the JPEG images. */
    public List<ICatchFile> listFiles(int type) {
        List<File> found = new ArrayList<>();
        File[] files = storage.listFiles();
        if (type == TYPE_IMAGE && files != null) {
            for (File f : files) {
                String name = f.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                    found.add(f);
                }
            }
        }
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
            }
        });
        List<ICatchFile> result = new ArrayList<>();
        for (File f : found) {
            result.add(new ICatchFile(f));
        }
        return result;
    }

    /** Copies a camera file to a local path; false when it cannot be read or written. */
    public boolean downloadFile(ICatchFile file, String localPath) {
        try (InputStream in = new FileInputStream(file.getFile())) {
            Files.copy(in, new File(localPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean deleteFile(ICatchFile file) {
        return file.getFile().delete();
    }
}
