/*
 * Binds one row per saved CameraSlot. A row is marked connected when its name equals the SSID
 * given at construction. Taps on a row and on its delete control go to the CameraClickListener.
 * The SSID is fixed per adapter, so showing a new Wi-Fi state means building a new adapter.
 */
package com.lannotix.panorama.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannotix.panorama.R;
import com.lannotix.panorama.data.entity.CameraSlot;

import java.util.List;

/**
 * The saved cameras: each item shows the camera's name, whether the phone is on its Wi-Fi now,
 * and a delete control.
 */
public class CamAdapter extends RecyclerView.Adapter<CamAdapter.ViewHolder> {
    private final Context context;
    private final List<CameraSlot> slots;
    /**
     * A snapshot taken when the adapter is built; it is not updated afterwards.
     */
    private final String currentSsid;
    /**
     * Both click handlers call this without a check, so setListener must run before the user can
     * tap an item.
     */
    private CameraClickListener listener;

    public interface CameraClickListener {
        void onConnect(CameraSlot cameraSlot);

        void onDelete(CameraSlot cameraSlot);
    }

    public CamAdapter(Context context, List<CameraSlot> slots, String currentSsid) {
        this.context = context;
        this.slots = slots;
        this.currentSsid = currentSsid;
    }

    public void setListener(CameraClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_camera, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final, so the click handlers below capture this row's slot and not a later one.
        final CameraSlot slot = slots.get(position);
        holder.name.setText(slot.cameraName);
        // This is an exact, case-sensitive match. When the phone is off Wi-Fi, currentSsid is ""
        // and matches no slot, because empty names are never saved.
        boolean connected = slot.cameraName.equals(currentSsid);
        holder.wifiState.setText(connected ? R.string.camera_wifi_connected : R.string.camera_wifi_other);
        // The activated state lets state-based drawables in the row layout show the match.
        holder.itemView.setActivated(connected);
        // Views are reused for other slots, so both handlers are set again on every bind.
        // Otherwise a recycled row would act on its old slot.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConnect(slot);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(slot);
            }
        });
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    /**
     * Looks up the row's views once per inflated row, not on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView wifiState;
        final View delete;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.camera_name);
            wifiState = itemView.findViewById(R.id.camera_wifi_state);
            delete = itemView.findViewById(R.id.btn_delete);
        }
    }
}
