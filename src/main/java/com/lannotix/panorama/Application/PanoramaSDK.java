package com.lannotix.panorama.Application;

import android.app.Application;
import android.content.Context;

/**
 * The application class (named in the manifest). It gives the app context to code without one and
 * holds the output folder that a caller embedding the app may set for finished panoramas.
 */
public class PanoramaSDK extends Application {
    /**
     * Set in onCreate, which Android runs before any activity of the app, so getInstance is null
     * only before then.
     */
    private static PanoramaSDK instance;
    private String outputFolder = "";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static PanoramaSDK getInstance() {
        return instance;
    }

    public static Context getContext() {
        // Throws a NullPointerException when called before onCreate has set instance.
        return instance.getApplicationContext();
    }

    public String getOutputFolder() {
        return outputFolder;
    }

    /** An empty folder sends finished panoramas to SavePhotoActivity instead. */
    public void setOutputFolder(String outputFolder) {
        this.outputFolder = outputFolder;
    }
}
