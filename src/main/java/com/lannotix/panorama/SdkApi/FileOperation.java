package com.lannotix.panorama.SdkApi;

import com.icatchtek.reliant.customer.ICatchCameraSession;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.lannotix.panorama.Log.AppLog;

import java.util.List;

/** The files on a connected camera's storage. */
public class FileOperation {
    private static final String TAG = "FileOperation";
    /**
     * Every call goes through the session this object was made with.
     */
    private final ICatchCameraSession session;

    public FileOperation(ICatchCameraSession session) {
        this.session = session;
    }

    /** The camera's files of a type (1: images), newest first. */
    public List<ICatchFile> getFileList(int type) {
        return session.listFiles(type);
    }

    /** Copies a camera file to a local path; false when the copy fails. */
    public boolean downloadFile(ICatchFile file, String path) {
        // The result is logged whether the copy succeeds or fails, then returned.
        boolean ok = session.downloadFile(file, path);
        AppLog.d(TAG, "download " + file.getFileName() + " -> " + path + ": " + ok);
        return ok;
    }

    public boolean deleteFile(ICatchFile file) {
        return session.deleteFile(file);
    }
}
