package com.lannotix.panorama.data.entity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A saved camera. Slots are kept in SharedPreferences, one entry a slot keyed by its position;
 * positions are never reused, so a removed slot cannot come back under another camera.
 */
public class CameraSlot {
    private static final String PREFS = "camera_slots";
    /**
     * Kept in the same preferences file as the slots, so loadAll must skip this key.
     */
    private static final String NEXT_POSITION = "next_position";

    public final int slotPosition;
    /** The camera's name: the SSID of its Wi-Fi network. */
    public final String cameraName;

    public CameraSlot(int slotPosition, String cameraName) {
        this.slotPosition = slotPosition;
        this.cameraName = cameraName;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The saved slots in the order they were added. */
    public static List<CameraSlot> loadAll(Context context) {
        List<CameraSlot> slots = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            if (!entry.getKey().equals(NEXT_POSITION)) {
                // Every other key was written by add as a decimal position.
                slots.add(new CameraSlot(Integer.parseInt(entry.getKey()), (String) entry.getValue()));
            }
        }
        // getAll has no order, so sorting by position restores the order of adding.
        Collections.sort(slots, new Comparator<CameraSlot>() {
            @Override
            public int compare(CameraSlot o1, CameraSlot o2) {
                return Integer.compare(o1.slotPosition, o2.slotPosition);
            }
        });
        return slots;
    }

    public static void add(Context context, String cameraName) {
        SharedPreferences prefs = prefs(context);
        // Starts at 0; e.g. after three adds and one removal the next camera still gets 3.
        int position = prefs.getInt(NEXT_POSITION, 0);
        // Slot and counter go in one edit, so they are written together.
        prefs.edit().putString(String.valueOf(position), cameraName).putInt(NEXT_POSITION, position + 1).apply();
    }

    public static void remove(Context context, int slotPosition) {
        prefs(context).edit().remove(String.valueOf(slotPosition)).apply();
    }
}
