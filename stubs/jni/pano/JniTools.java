// Stand-in for the native panorama stitcher (not the vendor's code), in plain Java. It keeps the
// call order of the real library but stitches nothing: the "final image" is a copy of the first
// input, and a "mix" is a copy of each shot under its "WL" name.
package jni.pano;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

public class JniTools {
    private static String[] inputPaths = new String[0];
    private static String outputPath;

    public static void setStitchVersion(int version) {
    }

    public static void setProcessResolution(int width, int height) {
    }

    public static void setInputPaths(String[] paths) {
        inputPaths = paths.clone();
    }

    public static void setOutputPath(String path) {
        outputPath = path;
    }

    /** Reads the camera's calibration file; the stand-in has nothing to calibrate. Returns 0. */
    public static int stitch(String binPath) {
        return 0;
    }

    /** Writes the output image from the inputs; writes nothing when an input is missing. */
    public static int saveFinalImg() {
        if (inputPaths.length == 0 || outputPath == null) {
            return -1;
        }
        for (String path : inputPaths) {
            if (!new File(path).isFile()) {
                return -1;
            }
        }
        return copy(new File(inputPaths[0]), new File(outputPath));
    }

    /**
     * Writes the "WL" twin (SA replaced by WL in the name) of the image first and of the count
     * images after it, in name order, in its folder.
     */
    public static int mixMultipleImgs(String first, int count) {
        File firstFile = new File(first);
        String[] names = firstFile.getParentFile().list();
        if (names == null) {
            return -1;
        }
        Arrays.sort(names);
        int start = Arrays.asList(names).indexOf(firstFile.getName());
        if (start < 0 || start + count >= names.length) {
            return -1;
        }
        for (int i = start; i <= start + count; i++) {
            File shot = new File(firstFile.getParentFile(), names[i]);
            if (copy(shot, new File(shot.getParentFile(), names[i].replace("SA", "WL"))) != 0) {
                return -1;
            }
        }
        return 0;
    }

    private static int copy(File from, File to) {
        try {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
