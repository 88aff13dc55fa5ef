/*
 * Lists panorama capture folders from the activity's external cache "pano" directory, shows each
 * folder's thumb.jpg in a sticky-header grid or a list chosen by the global
 * AppInfo.photoWallPreviewType, and groups the items into sections by date. In browse mode a tap
 * opens SaveThumbActivity for the item. A long press enters edit mode, where taps toggle selection
 * in the active adapter, and the listener installed in init shows or hides the edit bar. From edit
 * mode, delete and batch compose each ask for confirmation, then run a worker thread that
 * processes every selected folder and posts that item's removal from pbItemInfoList through the
 * Handler. Both adapters are built over that shared list, so those posts refresh them on the UI
 * thread. Loading also runs on a worker thread, and onResume skips it while a compose batch is in
 * progress.
 */
package com.lannotix.panorama.ui.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lannotix.panorama.Listener.OnStatusChangedListener;
import com.lannotix.panorama.Log.AppLog;
import com.lannotix.panorama.R;
import com.lannotix.panorama.data.AppInfo.AppInfo;
import com.lannotix.panorama.data.Mode.OperationMode;
import com.lannotix.panorama.data.entity.LocalPbItemInfo;
import com.lannotix.panorama.data.type.FileType;
import com.lannotix.panorama.data.type.PhotoWallPreviewType;
import com.lannotix.panorama.ui.ExtendComponent.MyProgressDialog;
import com.lannotix.panorama.ui.ExtendComponent.MyToast;
import com.lannotix.panorama.ui.activity.SaveThumbActivity;
import com.lannotix.panorama.ui.activity.ThumbListActivity;
import com.lannotix.panorama.ui.adapter.LocalMultiPbWallGridAdapter;
import com.lannotix.panorama.ui.adapter.LocalMultiPbWallListAdapter;
import com.lannotix.panorama.utils.FileOpertion.FileOper;
import com.lannotix.panorama.utils.FileOpertion.FileTools;
import com.lannotix.panorama.utils.MediaRefresh;
import com.lannotix.panorama.utils.PanoramaTools;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jni.pano.JniTools;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ThumbListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ThumbListFragment extends Fragment {
    private static final String TAG = ThumbListActivity.class.getSimpleName();
    private Activity activity;

    /**
     * Browse or edit. In browse mode a tap opens the item and the edit bar is hidden; in edit mode
     * a tap toggles selection. Every enter-edit method checks for browse first, so a second long
     * press in edit mode does nothing.
     */
    OperationMode curOperationMode = OperationMode.MODE_BROWSE;
    /**
     * State of the select-all toggle. Each press of the select button flips it, and the mode
     * listener resets it to false whenever the fragment returns to browse mode.
     */
    private boolean curSelectAll=false;
    LinearLayout multiPbEditLayout;
    ImageButton selectBtn;
    ImageButton deleteBtn;
    TextView selectedNumTxv;

    StickyGridHeadersGridView multiPbPhotoGridView;
    ListView listView;
    TextView headerView;
    TextView noContentTxv;

    FrameLayout multiPbPhotoListLayout;


    private OnStatusChangedListener modeChangedListener;
    private LocalMultiPbWallListAdapter photoWallListAdapter;
    private LocalMultiPbWallGridAdapter photoWallGridAdapter;
    /**
     * Next section number to give a newly seen date. It is static, so every instance of this
     * fragment shares it, and nothing shown here resets it between loads.
     */
    private static int section = 1;
    /**
     * Maps a yyyy-MM-dd date string to its section number. getPhotoInfoList fills it and nothing
     * here clears it, so a date keeps the number it was first given.
     */
    private Map<String, Integer> sectionMap = new HashMap<>();
    /**
     * Current wall items. Each load replaces the whole list; the tasks posted by the delete and
     * compose threads remove single items from it on the UI thread.
     */
    private  List<LocalPbItemInfo> pbItemInfoList;
    /**
     * Created in init, which runs from onCreateView on the main thread, so Runnables posted to it
     * run on the main thread.
     */
    private Handler handler;

    /**
     * Set to true while a ComposeThread loop runs; onResume reads it to decide whether to reload
     * the wall.
     */
    private boolean isCompose;
    public ThumbListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ThumbListFragment.
     */
    public static ThumbListFragment newInstance() {
        ThumbListFragment fragment = new ThumbListFragment();
        Bundle args = new Bundle();
        // The Bundle is left empty, and onCreate reads nothing from it.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching it; the fragment framework adds the returned view
        // to container.
        View view = inflater.inflate(R.layout.fragment_thumb_list, container, false);

        selectBtn=view.findViewById(R.id.action_select);
        deleteBtn=view.findViewById(R.id.action_delete);
        selectedNumTxv=view.findViewById(R.id.info_selected_num);
        multiPbEditLayout=view.findViewById(R.id.edit_layout);
        // Kept in a field for the dialogs, toasts and worker threads below; it is null if the
        // fragment is not attached at this point.
        activity=getActivity();
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOrCancel();
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<LocalPbItemInfo> selected = getSelectedList();
                // A null or empty selection shows a prompt toast and returns before any dialog
                // opens.
                if (selected == null || selected.isEmpty()) {
                    MyToast.show(activity, "请选择需要删除的照片");
                    return;
                }
                // Nothing is deleted until the positive button is pressed. The progress dialog
                // opened there is closed only by the last task that DeleteThread posts.
                AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("提示")
                        .setMessage("确认删除吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MyProgressDialog.showProgressDialog(activity, "删除中...");
                                new Thread(new DeleteThread(selected)).start();
                            }
                        })
                        .create();
                // A touch outside cannot dismiss the dialog, so only its two buttons end it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
        // The selected-count text also works as the batch compose button; its label, written by
        // setSelectNumText, carries the current count.
        selectedNumTxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<LocalPbItemInfo> selected = getSelectedList();
                if (selected == null || selected.isEmpty()) {
                    MyToast.show(activity, "请选择需要合成的照片");
                    return;
                }
                AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("提示")
                        .setMessage("批量合成需要等待比较久的时间，请不要让APP进入后台，请问是否继续？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress dialog stays up for the whole batch; only the task
                                // posted for the final item closes it.
                                MyProgressDialog.showProgressDialog(activity, "批量合成中...");
                            new Thread(new ComposeThread(selected)).start();
                            }
                        })
                        .create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
        // init sets up handler and the adapter views before onResume can call loadPhotoWall, which
        // posts through handler.
        init(view);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The reload is skipped while a compose batch runs, so a reload does not replace the list
        // that the batch's posted removals act on.
        if(!isCompose) {
            loadPhotoWall();
        }
    }

    public void setSelectNumText(String text) {
        selectedNumTxv.setText(text);
    }

    public void setSelectBtnVisibility(int status) {
        selectBtn.setVisibility(status);
    }
    public void setSelectBtnIcon(int resouceId) {
        selectBtn.setImageResource(resouceId);
    }
    public void setSelectNumTextVisibility(int status) {
        selectedNumTxv.setVisibility(status);
    }
    public void setEditLayoutVisibility(int status) {
        multiPbEditLayout.setVisibility(status);
    }

    private void init(View view) {
        multiPbPhotoGridView=view.findViewById(R.id.multi_pb_photo_grid_view);
        listView=view.findViewById(R.id.multi_pb_photo_list_view);
        headerView =view.findViewById(R.id.photo_wall_header);
        noContentTxv =view.findViewById(R.id.no_content_txv);
        multiPbPhotoListLayout=view.findViewById(R.id.multi_pb_photo_list_layout);

        // Handler() binds to the Looper of the calling thread. init runs on the main thread, so
        // all posts made here are handled there.
        handler = new Handler();
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                listViewEnterEditMode(position);
                // Returning true consumes the long press, so the item click listener does not also
                // fire for the same gesture.
                return true;
            }
        });
        multiPbPhotoGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                gridViewEnterEditMode(position);
                return true;
            }
        });
        // A plain tap opens the item in browse mode and toggles its selection in edit mode.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listViewSelectOrCancelOnce(position);
            }
        });
        multiPbPhotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gridViewSelectOrCancelOnce(position);
            }
        });

        // The fragment installs its own listener here, so notifyChangeMultiPbMode and
        // setPhotoSelectNumText drive these callbacks. Any later call to setOperationListener
        // replaces this listener.
        setOperationListener(new OnStatusChangedListener() {
            @Override
            public void onChangeOperationMode(OperationMode operationMode) {
                curOperationMode = operationMode;
                // Returning to browse mode hides the select button, the count text and the edit
                // bar, and resets the select-all icon and flag, so the next edit session starts
                // with select-all off.
                if (curOperationMode == OperationMode.MODE_BROWSE) {
                    setSelectBtnVisibility(View.GONE);
                    setSelectNumTextVisibility(View.GONE);
                    setEditLayoutVisibility(View.GONE);
                    setSelectBtnIcon(R.drawable.ic_select_all_white_24dp);
                    curSelectAll=false;
                    AppLog.d(TAG, "multiPbPhotoFragment quit EditMode");
                } else {
                    setSelectBtnVisibility(View.VISIBLE);
                    setSelectNumTextVisibility(View.VISIBLE);
                    setEditLayoutVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onSelectedItemsCountChanged(int SelectedNum) {
                // The label is the compose text followed by the count in brackets; for example, 3
                // selected items give the label ending in "(3)".
                setSelectNumText("批量合成(" + SelectedNum + ")");
            }
        });

    }

    /**
     * Handles back. In browse mode it finishes the host activity. In edit mode it returns to
     * browse and clears the adapter's edit state, so the activity stays open.
     */
    public void reback(){
        if (curOperationMode == OperationMode.MODE_BROWSE) {
            if(getActivity()!=null) {
                getActivity().finish();
            }
        } else if (curOperationMode == OperationMode.MODE_EDIT) {
            curOperationMode = OperationMode.MODE_BROWSE;
            quitEditMode();
        }
    }


    /**
     * Flips curSelectAll and the button icon. After a press that sets it to true the button shows
     * the unselected icon, so the next press clears the selection.
     */
    public void selectOrCancel() {
        if (curSelectAll) {
            setSelectBtnIcon(R.drawable.ic_select_all_white_24dp);
            curSelectAll=false;
        } else {
            setSelectBtnIcon(R.drawable.ic_unselected_white_24dp);
            curSelectAll=true;
        }
        // The selection changes only when the global pager position is 0. At any other position
        // only the icon and the flag flip, and selectOrCancelAll also does nothing in browse mode.
        if (AppInfo.currentViewpagerPosition == 0) {
            selectOrCancelAll(curSelectAll);
        }
    }

    public void setListViewVisibility(int status){
        // The visibility is written only when it differs from the current value.
        if(multiPbPhotoListLayout.getVisibility()!=status){
            multiPbPhotoListLayout.setVisibility(status);
        }
    }
    public void setGridViewVisibility(int status){
        if(multiPbPhotoGridView.getVisibility()!=status){
            multiPbPhotoGridView.setVisibility(status);
        }
    }
    public void setListViewAdapter(LocalMultiPbWallListAdapter adapter){
        listView.setAdapter(adapter);
    }
    public void setGridViewAdapter(LocalMultiPbWallGridAdapter adapter){
        multiPbPhotoGridView.setAdapter(adapter);
    }
    public void setListViewSelection(int i){
        listView.setSelection(i);
    }
    public void setGridViewSelection(int i){
        multiPbPhotoGridView.setSelection(i);
    }
    public void setListViewHeaderText(String text){
        headerView.setText(text);
    }

    /**
     * The int is boxed to an Integer and compared with equals, so only a view tagged with an
     * Integer of the same value matches; the result is null otherwise.
     */
    public View listViewFindViewWithTag(int tag){
       return listView.findViewWithTag(tag);
    }
    public View gridViewFindViewWithTag(int tag){
        return multiPbPhotoGridView.findViewWithTag(tag);
    }

    public void updateGridViewBitmaps(String path, Bitmap bitmap) {
        // Grid cells are found by their path tag. If no view in the grid carries this path as its
        // tag, the bitmap is dropped.
        ImageView imageView = multiPbPhotoGridView.findViewWithTag(path);
        if(imageView!=null){
            imageView.setImageBitmap(bitmap);
        }
    }

    public void notifyChangeMultiPbMode(OperationMode operationMode) {
        // With the listener from init, this shows or hides the edit bar for the new mode.
        if (modeChangedListener != null)
            modeChangedListener.onChangeOperationMode(operationMode);
    }

    /**
     * Set the number of selected photos.
     *
     * @param selectNum count of selected photos.
     */
    public void setPhotoSelectNumText(int selectNum) {
        if (modeChangedListener != null) {
            modeChangedListener.onSelectedItemsCountChanged(selectNum);
        }
    }

    public void setNoContentTxvVisibility(int status){
        int noContentTxvVisibility = noContentTxv.getVisibility();
        if(noContentTxvVisibility != status) {
            noContentTxv.setVisibility(status);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The wall is rebuilt synchronously on the UI thread, without the progress dialog that
        // loadPhotoWall shows.
        super.onConfigurationChanged(newConfig);
        Log.i("1122", "MultiPbPhotoFragment onConfigurationChanged");
        refreshPhotoWall();
    }

    public void setOperationListener(OnStatusChangedListener modeChangedListener) {
        this.modeChangedListener = modeChangedListener;
    }

    public List<LocalPbItemInfo> getPhotoInfoList() {
        List<LocalPbItemInfo> photoList = new ArrayList<>();
        // Each child of the cache "pano" directory is a capture folder, and its thumb.jpg becomes
        // the wall item.
        String filePath = activity.getExternalCacheDir().getPath() + "/" + "pano";
        File file = new File(filePath);
        File[] fileArray = file.listFiles();
        // listFiles returns null when the path is missing or is not a directory; the wall then
        // gets an empty list.
        if (fileArray == null) return photoList;
        List<File> folderList = Arrays.asList(fileArray);
        // Sorts newest first by lastModified. A positive difference means o1 is newer, so it sorts
        // earlier. Comparing the sign of the long difference avoids casting it to int.
        // Arrays.asList is a fixed-size view over the array, which Collections.sort reorders in
        // place.
        Collections.sort(folderList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                long diff = o1.lastModified() - o2.lastModified();
                if (diff > 0) {
                    return -1;
                } else if (diff == 0) {
                    return 0;
                } else {
                    return 1;
                }
            }

            public boolean equals(Object obj) {
                return true;
            }

        });
        if (folderList == null || folderList.isEmpty()) return photoList;
        List<File> fileList = new ArrayList<>();
        for (File f : folderList) {
            // Folders that have no thumb.jpg are left out of the wall.
            File thumb = new File(f, "thumb.jpg");
            if (thumb.exists()) {
                fileList.add(thumb);
            }
        }
        for (int ii = 0; ii < fileList.size(); ii++) {
            // The date key comes from the thumbnail's own lastModified, while the sort used the
            // folder's, so the two timestamps can differ.
            long time = fileList.get(ii).lastModified();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String fileDate = format.format(new Date(time));
            // The first time a date is seen it takes the current section number, and the counter
            // moves on; later items with the same date reuse that number. For example, with
            // section at 1, thumbnails dated A, A, B get sections 1, 1 and 2, and section ends at
            // 3.
            if (!sectionMap.containsKey(fileDate)) {
                sectionMap.put(fileDate, section);
                LocalPbItemInfo mGridItem = new LocalPbItemInfo(fileList.get(ii), section, PanoramaTools.isPanorama(fileList.get(ii).getPath()));
                photoList.add(mGridItem);
                section++;
            } else {
                LocalPbItemInfo mGridItem = new LocalPbItemInfo(fileList.get(ii), sectionMap.get(fileDate), PanoramaTools.isPanorama(fileList.get(ii).getPath()));
                photoList.add(mGridItem);
            }
        }
        return photoList;
    }

    /**
     * Scans on a new thread, then posts either the adapter build or the empty state to the main
     * thread. Both posts close the progress dialog opened here.
     */
    public void loadPhotoWall() {
        MyProgressDialog.showProgressDialog(activity, "Loading...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is assigned on the worker thread before the post, so the posted
                // setAdaper reads the newly scanned list.
                pbItemInfoList = getPhotoInfoList();
                if(pbItemInfoList!=null&&pbItemInfoList.size()>0){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setNoContentTxvVisibility(View.GONE);
                            setAdaper();
                            MyProgressDialog.closeProgressDialog();
                        }
                    });
                }else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MyProgressDialog.closeProgressDialog();
                            setGridViewVisibility(View.GONE);
                            setListViewVisibility(View.GONE);
                            setNoContentTxvVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sets the mode to browse first, so each reload ends any edit session and resets the edit bar.
     * The header text is the date of the first item, which is the newest because of the sort.
     */
    public void setAdaper() {
        curOperationMode=OperationMode.MODE_BROWSE;
        notifyChangeMultiPbMode(curOperationMode);
        if (pbItemInfoList != null && pbItemInfoList.size()>0) {
            String fileDate = pbItemInfoList.get(0).getFileDate();
            AppLog.d(TAG, "fileDate=" + fileDate);
            setListViewHeaderText(fileDate);
        }
        int width=0;
        // A new adapter is built over pbItemInfoList on every call, so selection state held by the
        // previous adapter is dropped, and the view for the other preview type is hidden.
        if (AppInfo.photoWallPreviewType == PhotoWallPreviewType.PREVIEW_TYPE_LIST) {
            setGridViewVisibility(View.GONE);
            setListViewVisibility(View.VISIBLE);
            photoWallListAdapter = new LocalMultiPbWallListAdapter(activity, pbItemInfoList, FileType.FILE_PHOTO);
            setListViewAdapter(photoWallListAdapter);
        } else {
            setGridViewVisibility(View.VISIBLE);
            setListViewVisibility(View.GONE);
            AppLog.d(TAG,"width="+width);
            photoWallGridAdapter = new LocalMultiPbWallGridAdapter(activity, pbItemInfoList, FileType.FILE_PHOTO);
            setGridViewAdapter(photoWallGridAdapter);
        }
    }

    /**
     * Gives the same result as loadPhotoWall, but scans the folders on the calling thread and
     * shows no progress dialog.
     */
    public void refreshPhotoWall() {
        AppLog.d(TAG, "refreshPhotoWall layoutType=" + AppInfo.photoWallPreviewType);
        pbItemInfoList = getPhotoInfoList();
        if(pbItemInfoList!=null&&pbItemInfoList.size()>0){
            setNoContentTxvVisibility(View.GONE);
            setAdaper();
        }else{
            setGridViewVisibility(View.GONE);
            setListViewVisibility(View.GONE);
            setNoContentTxvVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the global preview type between list and grid, then reloads so the adapter for the
     * new type is built.
     */
    public void changePreviewType() {
        if (AppInfo.photoWallPreviewType == PhotoWallPreviewType.PREVIEW_TYPE_LIST) {
            AppInfo.photoWallPreviewType = PhotoWallPreviewType.PREVIEW_TYPE_GRID;
        } else {
            AppInfo.photoWallPreviewType = PhotoWallPreviewType.PREVIEW_TYPE_LIST;
        }
        loadPhotoWall();
    }

    /**
     * Acts only from browse mode. The long-pressed row is toggled once, so it becomes the first
     * selected item, and the new count is reported to the compose label.
     */
    public void listViewEnterEditMode(int position) {
        if (curOperationMode == OperationMode.MODE_BROWSE) {
            curOperationMode = OperationMode.MODE_EDIT;
            notifyChangeMultiPbMode(curOperationMode);
            photoWallListAdapter.setOperationMode(curOperationMode);
            photoWallListAdapter.changeSelectionState(position);
            setPhotoSelectNumText(photoWallListAdapter.getSelectedCount());
            AppLog.i(TAG, "gridViewSelectOrCancelOnce curOperationMode=" + curOperationMode);
        }
    }

    /**
     * Switches to edit mode without toggling any item and reports the count held by the grid
     * adapter.
     */
    private void enterEditMode() {
        if (curOperationMode == OperationMode.MODE_BROWSE) {
            curOperationMode = OperationMode.MODE_EDIT;
            notifyChangeMultiPbMode(curOperationMode);
            setPhotoSelectNumText(photoWallGridAdapter.getSelectedCount());
        }
    }

    /**
     * Grid form of listViewEnterEditMode; the grid adapter receives the new mode together with the
     * position to toggle.
     */
    public void gridViewEnterEditMode(int position) {
        if (curOperationMode == OperationMode.MODE_BROWSE) {
            curOperationMode = OperationMode.MODE_EDIT;
            notifyChangeMultiPbMode(curOperationMode);
            photoWallGridAdapter.changeCheckBoxState(position,curOperationMode);
            setPhotoSelectNumText(photoWallGridAdapter.getSelectedCount());
            AppLog.i(TAG, "gridViewSelectOrCancelOnce curOperationMode=" + curOperationMode);
        }
    }

    /**
     * The listener resets the edit bar first, then the adapter for the current preview type clears
     * its edit state. That adapter must already have been built by a load of the same type.
     */
    public void quitEditMode() {
        curOperationMode = OperationMode.MODE_BROWSE;
        notifyChangeMultiPbMode(curOperationMode);
        if (AppInfo.photoWallPreviewType == PhotoWallPreviewType.PREVIEW_TYPE_LIST) {
            photoWallListAdapter.quitEditMode();
        } else {
            photoWallGridAdapter.quitEditMode();
        }
    }

    /**
     * In browse mode this opens SaveThumbActivity with the item's path and a formTemp extra; the
     * grid tap sends formList instead. In edit mode the row's selection is toggled and the label
     * count is updated.
     */
    public void listViewSelectOrCancelOnce(int position) {
        if (curOperationMode == OperationMode.MODE_BROWSE) {
            Intent intent=new Intent();
            intent.putExtra("path",pbItemInfoList.get(position).getFilePath());
            intent.putExtra("formTemp",true);
            intent.setClass(activity,SaveThumbActivity.class);
            activity.startActivity(intent);
        } else {
            photoWallListAdapter.changeSelectionState(position);
            setPhotoSelectNumText(photoWallListAdapter.getSelectedCount());
        }
    }


    public void gridViewSelectOrCancelOnce(int position) {
        if (curOperationMode == OperationMode.MODE_BROWSE) {
            Intent intent=new Intent();
            intent.putExtra("path",pbItemInfoList.get(position).getFilePath());
            intent.putExtra("formList",true);
            intent.setClass(activity,SaveThumbActivity.class);
            activity.startActivity(intent);
        } else {
            photoWallGridAdapter.changeCheckBoxState(position,curOperationMode);
            setPhotoSelectNumText(photoWallGridAdapter.getSelectedCount());
        }
    }

    /**
     * Does nothing in browse mode. Otherwise it selects or clears every item in the active adapter
     * and reports the resulting count, which rewrites the compose label.
     */
    public void selectOrCancelAll(boolean isSelectAll) {
        if (curOperationMode == OperationMode.MODE_BROWSE) {
            return;
        }
        if (isSelectAll) {
            int selectNum ;
            if (AppInfo.photoWallPreviewType == PhotoWallPreviewType.PREVIEW_TYPE_LIST) {
                photoWallListAdapter.selectAllItems();
                selectNum = photoWallListAdapter.getSelectedCount();
            } else {
                photoWallGridAdapter.selectAllItems();
                selectNum = photoWallGridAdapter.getSelectedCount();
            }
            setPhotoSelectNumText(selectNum);
        } else {
            int selectNum ;
            if (AppInfo.photoWallPreviewType == PhotoWallPreviewType.PREVIEW_TYPE_LIST) {
                photoWallListAdapter.cancelAllSelections();
                selectNum = photoWallListAdapter.getSelectedCount();
            } else {
                photoWallGridAdapter.cancelAllSelections();
                selectNum = photoWallGridAdapter.getSelectedCount();
            }
            setPhotoSelectNumText(selectNum);
        }
    }

    /**
     * Returns the selection from the adapter that matches the current preview type; the list and
     * grid adapters name this call differently.
     */
    public List<LocalPbItemInfo> getSelectedList() {
        if (AppInfo.photoWallPreviewType == PhotoWallPreviewType.PREVIEW_TYPE_LIST) {
            return photoWallListAdapter.getSelectedList();
        } else {
           return photoWallGridAdapter.getCheckedItemsList();
        }
    }



    /**
     * Runs one batch compose off the UI thread. For each selected item it works in the item's
     * capture folder, the parent of thumb.jpg, stitches the images in that folder's temp directory
     * into pano.jpg, moves the result into the album and posts a UI update.
     */
    private class ComposeThread implements Runnable{
        private List<LocalPbItemInfo> selectedItems;
        public ComposeThread(List<LocalPbItemInfo> selectedItems){
            this.selectedItems=selectedItems;
        }
        @Override
        public void run() {
            // onResume reads this flag to skip reloading the wall while the loop runs.
            isCompose=true;
            for (int i = 0; i < selectedItems.size(); i++) {
                String path=selectedItems.get(i).file.getPath();
                File folder = new File(path).getParentFile();
                File tmpFolder = new File(folder, "temp");
                // temp holds the source images. Sorting their paths puts them in name order, and
                // indexes 0 to 3 are read below, so at least four files must be present.
                File[] paths = tmpFolder.listFiles();
                List<String> cachePaths = new ArrayList<>();
                for (File f : paths) {
                    cachePaths.add(f.getPath());
                }
                Collections.sort(cachePaths);
                // pano.jpg goes in the pano cache root, one level above the capture folder, so
                // every item writes to the same path and saveFile moves the file away before the
                // next item.
                File panoFile = new File(folder.getParentFile(), "pano.jpg");
                List<String> merges = new ArrayList<>();
                // The native call gets only the first source path. The stitch inputs are the first
                // four source paths with every "SA" replaced by "WL"; String.replace changes every
                // occurrence, including any inside folder names.
                JniTools.mixMultipleImgs(cachePaths.get(0), 3);
                merges.add(cachePaths.get(0).replace("SA", "WL"));
                merges.add(cachePaths.get(1).replace("SA", "WL"));
                merges.add(cachePaths.get(2).replace("SA", "WL"));
                merges.add(cachePaths.get(3).replace("SA", "WL"));
                File binFile = new File(folder, "stitch.bin");
                // The native calls run in this order: resolution, input paths, output path, stitch
                // with the folder's stitch.bin, then saveFinalImg.
                JniTools.setProcessResolution(8000, 4000);
                String[] images = merges.toArray(new String[merges.size()]);
                JniTools.setInputPaths(images);
                JniTools.setOutputPath(panoFile.getPath());
                JniTools.stitch(binFile.getPath());
                JniTools.saveFinalImg();
                File txtFile=new File(folder, "name.txt");
                // name.txt in the folder holds the chosen photo name; when its content comes back
                // null or empty, the folder's own name is used.
                String photoName= FileOper.getTxtContent(txtFile.getPath());
                if(TextUtils.isEmpty(photoName)){
                    photoName=folder.getName();
                }
                File saveFile = saveFile(panoFile, photoName);
                // The source folder is deleted and its item removed from the wall only when the
                // renamed output file exists. If the save fails, the item and its files are kept,
                // but its post still runs, so that the last item always ends the batch.
                final boolean saved = saveFile.exists();
                if (saved) {
                    FileTools.deleteFile(folder);
                }
                // A final copy of the loop index, so the posted Runnable reads this iteration's
                // value.
                final int index=i;
                // Removal is by object, not by index, because earlier removals have already
                // shifted the positions in pbItemInfoList. The adapters were built over this
                // same list, so it is changed on the UI thread, where they read it, and
                // notifyDataSetChanged makes the change visible.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            pbItemInfoList.remove(selectedItems.get(index));
                        }
                        if (AppInfo.photoWallPreviewType == PhotoWallPreviewType.PREVIEW_TYPE_LIST) {
                            setGridViewVisibility(View.GONE);
                            setListViewVisibility(View.VISIBLE);
                            photoWallListAdapter.notifyDataSetChanged();
                        } else {
                            setGridViewVisibility(View.VISIBLE);
                            setListViewVisibility(View.GONE);
                            photoWallGridAdapter.notifyDataSetChanged();
                        }
                        // Posts run in order on the main thread, so the task for the last index
                        // runs after all earlier ones; only that task clears the selection, closes
                        // the dialog and shows the done toast.
                        if(index==selectedItems.size()-1){
                            //刷新选中的照片
                            int selectNum ;
                            if (AppInfo.photoWallPreviewType == PhotoWallPreviewType.PREVIEW_TYPE_LIST) {
                                photoWallListAdapter.cancelAllSelections();
                                selectNum = photoWallListAdapter.getSelectedCount();
                            } else {
                                photoWallGridAdapter.cancelAllSelections();
                                selectNum = photoWallGridAdapter.getSelectedCount();
                            }
                            setPhotoSelectNumText(selectNum);

                            MyProgressDialog.closeProgressDialog();
                            MyToast.show(activity,"批量合成完毕");
                        }
                    }
                });
            }
            isCompose=false;
        }
    }


    /**
     * Deletes the whole capture folder of each selected item, the parent of thumb.jpg, not only
     * the thumbnail, then posts that item's removal from the wall.
     */
    private class DeleteThread implements Runnable{
        private List<LocalPbItemInfo> selectedItems;
        public DeleteThread(List<LocalPbItemInfo> selectedItems){
            this.selectedItems=selectedItems;
        }
        @Override
        public void run() {
            for (int i = 0; i < selectedItems.size(); i++) {
                String path=selectedItems.get(i).file.getPath();
                File folder = new File(path).getParentFile();
                FileTools.deleteFile(folder);
                final int index=i;
                // Items are removed by object so that earlier removals do not shift the targets of
                // later ones, and on the UI thread, where the adapters read the list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pbItemInfoList.remove(selectedItems.get(index));
                        if (AppInfo.photoWallPreviewType == PhotoWallPreviewType.PREVIEW_TYPE_LIST) {
                            setGridViewVisibility(View.GONE);
                            setListViewVisibility(View.VISIBLE);
                            photoWallListAdapter.notifyDataSetChanged();
                        } else {
                            setGridViewVisibility(View.VISIBLE);
                            setListViewVisibility(View.GONE);
                            photoWallGridAdapter.notifyDataSetChanged();
                        }
                        // As in a compose batch, only the last posted task clears the selection,
                        // closes the progress dialog and shows the done toast.
                        if(index==selectedItems.size()-1){
                            //刷新选中的照片
                            int selectNum ;
                            if (AppInfo.photoWallPreviewType == PhotoWallPreviewType.PREVIEW_TYPE_LIST) {
                                photoWallListAdapter.cancelAllSelections();
                                selectNum = photoWallListAdapter.getSelectedCount();
                            } else {
                                photoWallGridAdapter.cancelAllSelections();
                                selectNum = photoWallGridAdapter.getSelectedCount();
                            }
                            setPhotoSelectNumText(selectNum);

                            MyProgressDialog.closeProgressDialog();
                            MyToast.show(activity,"删除完毕");
                        }
                    }
                });
            }
        }
    }

    /**
     * Moves the stitched file into DCIM/720Cam/720photo on external storage, named after the
     * filtered photo name plus .jpg, and asks the media scanner to index it. The target File is
     * returned whether or not renameTo succeeded, so the caller checks exists() on it.
     */
    private File saveFile(File oldFile, String newName) {
        // Removes whitespace and the characters \ / : * ? " < > | from the name. For example, "My
        // Pano?" becomes "MyPano".
        Pattern pattern = Pattern.compile("[\\s\\\\/:\\*\\?\\\"<>\\|]"); //特殊字符过滤
        Matcher matcher = pattern.matcher(newName == null ? "" : newName);
        newName = matcher.replaceAll("");
        // An empty name, or one made only of filtered characters, falls back to "Pano".
        if (TextUtils.isEmpty(newName)) {
            newName = "Pano";
        }
        String uniquePath = FileTools.chooseUniqueFilename(Environment.getExternalStorageDirectory().toString() + "/DCIM/720Cam/720photo/" + newName + ".jpg");
        File newFile = new File(uniquePath);
        // The album folder may not exist yet, on a fresh install for one; the rename needs it.
        FileOper.createDirectory(newFile.getParent());
        oldFile.renameTo(newFile);
        // The scan makes the new photo visible to apps that read the media store, such as
        // galleries.
        MediaRefresh.scanFileAsync(activity, newFile.getPath());
        return newFile;
    }
}
