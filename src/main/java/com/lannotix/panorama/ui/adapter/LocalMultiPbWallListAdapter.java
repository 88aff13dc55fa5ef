/*
 * Gives each wall item a row in its own layout and reuses the grid's bindItem for thumbnail and
 * check box, so item_wall_list must hold the same two view ids. Selection and mode behave as in
 * the grid. The extra methods pass on to it, keeping the current mode.
 */
package com.lannotix.panorama.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannotix.panorama.R;
import com.lannotix.panorama.data.Mode.OperationMode;
import com.lannotix.panorama.data.entity.LocalPbItemInfo;
import com.lannotix.panorama.data.type.FileType;

import java.util.List;

/**
 * The photo wall as rows of thumbnail, name and day. It selects as the grid does, under the names
 * the list view's callers use.
 */
public class LocalMultiPbWallListAdapter extends LocalMultiPbWallGridAdapter {

    public LocalMultiPbWallListAdapter(Context context, List<LocalPbItemInfo> list, FileType fileType) {
        super(context, list, fileType);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wall_list, parent, false);
        }
        LocalPbItemInfo item = list.get(position);
        // This fills the thumbnail and check box before the row adds its own name and date.
        bindItem(convertView, item);
        ((TextView) convertView.findViewById(R.id.wall_name)).setText(item.file.getParentFile().getName());
        ((TextView) convertView.findViewById(R.id.wall_date)).setText(item.getFileDate());
        return convertView;
    }

    public void setOperationMode(OperationMode operationMode) {
        this.operationMode = operationMode;
        // The refresh rebinds visible rows, so check boxes appear or hide at once.
        notifyDataSetChanged();
    }

    public void changeSelectionState(int position) {
        // The adapter's own mode is passed on, so a toggle never changes the mode.
        changeCheckBoxState(position, operationMode);
    }

    public List<LocalPbItemInfo> getSelectedList() {
        return getCheckedItemsList();
    }
}
