/*
 * Plays voice prompts from the app's assets, each on a new MediaPlayer that is prepared
 * synchronously and started at once; the player releases itself when the prompt completes, or
 * right away when the asset cannot be opened or prepared.
 */
package com.lannotix.panorama.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.lannotix.panorama.Log.AppLog;

import java.io.IOException;

/** Plays the voice prompts kept in the app's assets. */
public class VoiceUtils {
    private final Context context;

    /**
     * Keeps the application context, so an instance holds no activity alive while a prompt is
     * playing.
     */
    private VoiceUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static VoiceUtils getVoiceUtils(Context context) {
        return new VoiceUtils(context);
    }

    /** Plays the named asset on a player of its own, released when the prompt ends. */
    public void playVoice(String assetName) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        // The try-with-resources block closes the asset descriptor as soon as playback has
        // started; setDataSource has already been given its offset and length.
        try (AssetFileDescriptor fd = context.getAssets().openFd(assetName)) {
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            AppLog.i("VoiceUtils", "cannot play " + assetName + ": " + e);
            // When opening or preparing fails, the player never starts, so its completion listener
            // will not run; it is released here instead.
            mediaPlayer.release();
        }
    }
}
