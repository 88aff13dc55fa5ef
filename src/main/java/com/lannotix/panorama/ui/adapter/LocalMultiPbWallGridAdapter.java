/*
 * Feeds a sticky-header grid. getHeaderId groups consecutive items of the same section under one
 * header, and getHeaderView shows the date of the item it is given. Selection lives in a set of
 * items here, not in the views, so it survives view recycling. Every change of mode or selection
 * calls notifyDataSetChanged, which rebinds visible items so their check boxes match. The list
 * subclass shares the list, the mode and the binding.
 */
package com.lannotix.panorama.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotix.panorama.R;
import com.lannotix.panorama.data.Mode.OperationMode;
import com.lannotix.panorama.data.entity.LocalPbItemInfo;
import com.lannotix.panorama.data.type.FileType;
import com.lannotix.panorama.utils.LruCacheTool;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The photo wall as a grid of thumbnails under sticky day headers, one header a section. Each
 * thumbnail is tagged with its path; in edit mode each item shows whether it is selected.
 */
public class LocalMultiPbWallGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    protected final Context context;
    protected final List<LocalPbItemInfo> list;
    /**
     * LocalPbItemInfo does not override equals or hashCode, so items are matched by identity. Two
     * items built for the same file count as different.
     */
    private final Set<LocalPbItemInfo> selected = new HashSet<>();
    /**
     * Protected so the list subclass can switch modes directly.
     */
    protected OperationMode operationMode = OperationMode.MODE_BROWSE;

    /** The wall shows photos only, so the file type changes nothing. */
    public LocalMultiPbWallGridAdapter(Context context, List<LocalPbItemInfo> list, FileType fileType) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is offered for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wall_grid, parent, false);
        }
        bindItem(convertView, list.get(position));
        return convertView;
    }

    /** Shows the item's thumbnail, tagged with its path, and its selection mark in edit mode. */
    protected void bindItem(View convertView, LocalPbItemInfo item) {
        ImageView thumb = convertView.findViewById(R.id.wall_thumb);
        // The tag records which file this reused view shows now.
        thumb.setTag(item.getFilePath());
        thumb.setImageBitmap(LruCacheTool.getInstance().getThumbnail(item.getFilePath()));
        CheckBox check = convertView.findViewById(R.id.wall_check);
        check.setVisibility(operationMode == OperationMode.MODE_EDIT ? View.VISIBLE : View.GONE);
        // Set on every bind, because a reused view keeps the check state of its previous item.
        check.setChecked(selected.contains(item));
    }

    @Override
    public long getHeaderId(int position) {
        // Items share a header when their section numbers are equal and they sit next to each
        // other, so the list must keep each section's items together.
        return list.get(position).section;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wall_header, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getFileDate());
        return convertView;
    }

    /** Toggles the item's selection and takes on the fragment's mode. */
    public void changeCheckBoxState(int position, OperationMode operationMode) {
        // The mode comes from the caller on each toggle, so the first tap in edit mode also makes
        // the check boxes visible.
        this.operationMode = operationMode;
        LocalPbItemInfo item = list.get(position);
        // remove returns false when the item was not selected, and then it is added. The first tap
        // selects the item and the second unselects it.
        if (!selected.remove(item)) {
            selected.add(item);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public void quitEditMode() {
        operationMode = OperationMode.MODE_BROWSE;
        // The mode is reset before the clear, so the refresh in cancelAllSelections both unchecks
        // and hides the boxes.
        cancelAllSelections();
    }

    public void selectAllItems() {
        // After this the selected count equals the list size.
        selected.addAll(list);
        notifyDataSetChanged();
    }

    public void cancelAllSelections() {
        selected.clear();
        notifyDataSetChanged();
    }

    /** The selected items in wall order. */
    public List<LocalPbItemInfo> getCheckedItemsList() {
        // The list is walked instead of the set because a HashSet has no order. Checked items come
        // out in the order shown on the wall.
        List<LocalPbItemInfo> checked = new ArrayList<>();
        for (LocalPbItemInfo item : list) {
            if (selected.contains(item)) {
                checked.add(item);
            }
        }
        return checked;
    }
}
