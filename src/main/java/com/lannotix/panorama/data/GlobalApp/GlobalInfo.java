package com.lannotix.panorama.data.GlobalApp;

/** App-wide state that outlives a screen. */
public class GlobalInfo {
    /**
     * Made on the first getInstance call; synchronized so two threads cannot make two.
     */
    private static GlobalInfo instance;

    public static synchronized GlobalInfo getInstance() {
        if (instance == null) {
            instance = new GlobalInfo();
        }
        return instance;
    }

    /** Nothing in the app starts a screen listener, so there is none to end. */
    public void endSceenListener() {
    }
}
