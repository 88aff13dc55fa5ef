/*
 * Takes the first PICTURE_AMOUNT photos reported by the camera, downloads them, stitches them into
 * one panorama and hands the result to the next screen. onCreate checks the photo count and free
 * storage, then submits a single DownloadThread to a one-thread executor. The worker clears the
 * external cache folder, downloads each photo into it, deletes those photos from the camera, and
 * runs the JniTools stitch into pano.jpg with a per-SSID .bin file. Every toast, voice prompt,
 * activity start and finish is posted through the main-thread handler, so the worker never touches
 * the UI directly.
 */
package com.lannotix.panorama.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotix.panorama.Application.PanoramaSDK;
import com.lannotix.panorama.CameraConstants;
import com.lannotix.panorama.MyCamera.CameraManager;
import com.lannotix.panorama.R;
import com.lannotix.panorama.SdkApi.FileOperation;
import com.lannotix.panorama.data.AppInfo.AppInfo;
import com.lannotix.panorama.data.SystemInfo.MWifiManager;
import com.lannotix.panorama.data.SystemInfo.SystemInfo;
import com.lannotix.panorama.ui.ExtendComponent.MyToast;
import com.lannotix.panorama.utils.FileOpertion.FileOper;
import com.lannotix.panorama.utils.FileOpertion.FileTools;
import com.lannotix.panorama.utils.LogUtils;
import com.lannotix.panorama.utils.MediaRefresh;
import com.lannotix.panorama.utils.PhotoEnhance;
import com.lannotix.panorama.utils.VoiceUtils;
import com.icatchtek.reliant.customer.type.ICatchFile;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jni.pano.JniTools;

public class CompositeV50Activity extends AppCompatActivity {
    private Context activity;
    /**
     * The initializer runs while the activity object is constructed, before onCreate, so a current
     * camera must already be set at that point.
     */
    private FileOperation fileOperation = CameraManager.getInstance().getCurCamera().getFileOperation();
    /**
     * Filled on the main thread before the executor submit, which makes the entries visible to the
     * worker; it then holds exactly amount files.
     */
    private List<ICatchFile> downFileList = new ArrayList();
    private ExecutorService executor;
    private Future future;
    /**
     * Created on the main thread during construction, so every Runnable posted from the worker
     * runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Written by the worker thread once external storage is confirmed mounted; it is the folder
     * both the downloads and pano.jpg live in.
     */
    private String path;
    private List<ICatchFile> remoteFiles;
    private PhotoEnhance mEnhance;
    private long calcTime;
    private int amount;
    /**
     * Chooses what happens to a finished panorama: moved to the SDK output folder and shown, or
     * passed to SavePhotoActivity.
     */
    private boolean isFromSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on through the download and stitch.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_composite);
        this.activity = this;
        this.amount = CameraConstants.PICTURE_AMOUNT;
        // TextUtils.isEmpty treats both null and "" as no folder, so either leaves this false.
        this.isFromSDK = !TextUtils.isEmpty(PanoramaSDK.getInstance().getOutputFolder());
        this.remoteFiles = this.fileOperation.getFileList(1);
        if(this.remoteFiles.size() < this.amount) {
            LogUtils.d("remoteFiles size:" + this.remoteFiles.size());
            Toast.makeText(this, "拍摄数量错误!", Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            long size = 0L;
            // Only the first amount entries are summed and queued; any extra files on the camera
            // are not downloaded.
            for (int i = 0; i < amount; i++) {
                size += this.remoteFiles.get(i).getFileSize();
                this.downFileList.add(this.remoteFiles.get(i));
            }
            // The required space is the raw sum of the queued file sizes, compared directly with
            // the free size.
            if (SystemInfo.getSDFreeSize() < size) {
                MyToast.show(this, R.string.text_sd_card_memory_shortage);
                this.finish();
            } else {
                this.executor = Executors.newSingleThreadExecutor();
                // Passing null as the result makes the Future yield null on completion; only the
                // side effects matter.
                this.future = this.executor.submit(new CompositeV50Activity.DownloadThread(), null);
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // The running sequence still completes; the executor's thread ends after it.
        if (this.executor != null) {
            this.executor.shutdown();
        }
    }

    private class DownloadThread implements Runnable {
        private DownloadThread() {
        }

        public void run() {

            // Any failed download or unmounted storage resets this flag before returning, and it
            // is cleared once all downloads finish.
            AppInfo.isDownloading = true;
            // The cache folder below comes from external storage, so an unmounted card goes
            // straight to the failure branch.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                CompositeV50Activity.this.path = CompositeV50Activity.this.activity.getExternalCacheDir().getPath();
                CompositeV50Activity.this.handler.post(new Runnable() {
                    public void run() {
                        VoiceUtils.getVoiceUtils(CompositeV50Activity.this).playVoice("全景扫描.mp3");
                    }
                });
                List<String> cachePaths = new ArrayList();
                // Clearing every file left in the cache folder keeps earlier runs' photos out of
                // this stitch; listFiles returns null if the folder cannot be listed, which the
                // check below covers.
                FileOper.createDirectory(CompositeV50Activity.this.path);
                File cacheFolder = new File(path);
                File[] cacheFiles = cacheFolder.listFiles();
                if (cacheFiles != null && cacheFiles.length > 0){
                    for (File cf : cacheFiles){
                        cf.delete();
                    }
                }

                for (ICatchFile ic : downFileList) {
                    String fileName = ic.getFileName();
                    String cachePath = FileTools.chooseUniqueFilename(CompositeV50Activity.this.path + "/" + fileName);
                    // The path is recorded before its download, but a failed download returns
                    // before the list is used.
                    cachePaths.add(cachePath);
                    // The first failure stops the loop; because camera deletion comes after the
                    // loop, no camera file is removed on a failed run.
                    if (!CompositeV50Activity.this.fileOperation.downloadFile(ic, cachePath)) {
                        CompositeV50Activity.this.handler.post(new Runnable() {
                            public void run() {
                                MyToast.show(activity, R.string.message_download_failed);
                                CompositeV50Activity.this.finish();
                            }
                        });
                        AppInfo.isDownloading = false;
                        return;
                    }
                }
                JniTools.setStitchVersion(1);
                AppInfo.isDownloading = false;

                // Only the files that were downloaded are removed from the camera; any others on
                // it stay.
                for (ICatchFile ic : downFileList) {
                    CompositeV50Activity.this.fileOperation.deleteFile(ic);
                }

                // Deleting any old pano.jpg before stitching means the exists() check below
                // reflects only this run's output.
                File panoFile = new File(CompositeV50Activity.this.path, "pano.jpg");
                if(panoFile.exists()){
                    panoFile.delete();
                }

                if (cachePaths.size() == amount) {
                    // Sorting is by plain string order, so stitch input follows the file names:
                    // for example "IMG_10.JPG" sorts before "IMG_9.JPG".
                    Collections.sort(cachePaths);
                    handler.post(new Runnable() {
                        public void run() {
                            VoiceUtils.getVoiceUtils(CompositeV50Activity.this).playVoice("全景扫描.mp3");
                        }
                    });
                    File binFolder = new File(PanoramaSDK.getContext().getExternalFilesDir(null),"/SmartPano/");
                    if(!binFolder.exists()){
                        binFolder.mkdirs();
                    }
                    // The .bin file is named after the current Wi-Fi SSID, so each camera network
                    // gets its own file under SmartPano.
                    File binFile = new File(binFolder, MWifiManager.getSsid(CompositeV50Activity.this) + ".bin");
                    JniTools.setProcessResolution(8000, 4000);
                    String[] images = new String[cachePaths.size()];
                    cachePaths.toArray(images);
                    // Inputs and the output path are set before stitch, and saveFinalImg runs
                    // last; success is judged only by whether pano.jpg then exists.
                    JniTools.setInputPaths(images);
                    JniTools.setOutputPath(panoFile.getPath());
                    JniTools.stitch(binFile.getPath());
                    JniTools.saveFinalImg();
                }
                if(panoFile.exists()){
                    CompositeV50Activity.this.handler.post(new Runnable() {
                        public void run() {
                            VoiceUtils.getVoiceUtils(CompositeV50Activity.this).playVoice("拍摄完成.mp3");
                            if(isFromSDK) {
                                // HH is the 24-hour field, so morning and evening captures get
                                // different names.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss"); //格式化时间
                                File folder = new File(PanoramaSDK.getInstance().getOutputFolder());
                                // Names take the form pano_yyyyMMdd_HHmmss.jpg, so two panoramas
                                // finished in the same second would share a name.
                                File newFile = new File(folder, "pano_" + sdf.format(new Date()) + ".jpg");
                                panoFile.renameTo(newFile);
                                // The media scan lets gallery apps list the moved file.
                                MediaRefresh.scanFileAsync(activity, newFile.getPath());
                                Intent intent = new Intent(activity, ViewPhotoActivity.class);
                                intent.putExtra("path", newFile.getPath());
                                startActivity(intent);
                                // The result is set before finish so the caller that started this
                                // screen receives RESULT_OK.
                                setResult(RESULT_OK);
                            }else {
                                Intent intent = new Intent(CompositeV50Activity.this, SavePhotoActivity.class);
                                // The panorama stays in the cache folder here, and the next run's
                                // cache clearing removes it.
                                intent.putExtra("path", panoFile.getPath());
                                CompositeV50Activity.this.startActivity(intent);
                            }
                            CompositeV50Activity.this.finish();
                        }
                    });
                }else{
                    CompositeV50Activity.this.handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(CompositeV50Activity.this, "合成失败!", Toast.LENGTH_SHORT).show();
                            CompositeV50Activity.this.finish();
                        }
                    });
                }

            } else {
                AppInfo.isDownloading = false;
                CompositeV50Activity.this.handler.post(new Runnable() {
                    public void run() {
                        MyToast.show(activity, R.string.message_download_failed);
                        CompositeV50Activity.this.finish();
                    }
                });
            }

        }
    }

    /**
     * Returns the mean luminance of the bitmap on a 0–255 scale using the BT.601 weights, or -1
     * for a null bitmap. A pure white pixel (255,255,255) gives 0.299*255+0.587*255+0.114*255 =
     * 255. A zero-width or zero-height bitmap leaves count at 0, and the long division throws
     * ArithmeticException.
     */
    public int getBright(Bitmap bm) {
        if (bm == null) {
            return -1;
        }
        int width = bm.getWidth();
        int height = bm.getHeight();
        int count = 0;
        long bright = 0;

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                count++;
                int pixel = bm.getPixel(i, j);
                // OR-ing with 0xff00ffff sets every bit outside the red byte, so after the shift
                // the 0xff mask leaves only red; the next two lines do the same for green and
                // blue.
                int r = (pixel | 0xff00ffff) >> 16 & 0x000000ff;
                int g = (pixel | 0xffff00ff) >> 8 & 0x000000ff;
                int b = (pixel | 0xffffff00) & 0x000000ff;
                // The compound assignment truncates each pixel's weighted sum to a whole number; the
                // total is a long, so it cannot overflow on the app's own 8000x4000 panoramas.
                bright += 0.299 * r + 0.587 * g + 0.114 * b;
            }
        }

        return (int) (bright / count);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming Back means the user cannot leave while downloading or stitching; the worker's
        // posted finish calls end the screen instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Replaces f with a JPEG of bm at quality 100. Exceptions are only printed, so the caller gets
     * no sign that writing failed.
     */
    public void saveBitmap(File f, Bitmap bm) {
        if (f.exists()) {
            f.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
