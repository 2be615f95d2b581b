/*
 * Configures a bridge-enabled WebView for pages that need file uploads, camera or microphone
 * access and downloads. The constructors apply settings, a user-agent suffix, a download handler
 * and a chrome client. When a page opens a file chooser, the page's callback is stored. The chrome
 * client then opens an image, video or any-media picker, and the result returns through
 * deliverFileUri or cancelUpload, which both clear the stored callback. A page permission request
 * from an allowed origin is kept in pendingPermissionRequest while runtime permissions are
 * requested; a grant completes the page request, and a denial shows a dialog that links to app
 * settings. The held context must be an Activity of the types the casts name.
 */
package com.galbevo.commonbusiness.widget;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import androidx.fragment.app.FragmentActivity;

import com.galbevo.commonbase.base.BaseActivity;
import com.galbevo.commonbase.util.LogUtils;
import com.galbevo.commonbase.util.AppUtils;
import com.galbevo.commonbase.util.ToastUtils;
import com.galbevo.commonbusiness.web.WebPermissionManager;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.lzy.imagepicker.bean.ImageItem;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyWebView extends BridgeWebView implements PhotoPicker.Callback {
/**
 * Only one of these two callbacks is expected at a time: the single-Uri form from openFileChooser,
 * or the array form from onShowFileChooser.
 */
public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageArray;
    public AlertDialog permissionDialog;
    public int requestCode=11;
    public Context context;
    public ProgressListener progressListener;
    /**
     * A requestCode of -1 cancels the pending upload; for any other code, resultCode and data
     * decide the outcome in handleFileResult.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode != -1) {
           handleFileResult(resultCode,data);

        } else {
            cancelUpload();
        }
    }
    public final void launchPicker() {
         // A new picker is created for each launch and reports back to this view. The cast means
         // context must be a BaseActivity.
         picker = new PhotoPicker((BaseActivity) context, false, false);
        picker.setCallback(this);
        picker.open();
    }
    /**
     * The array callback takes priority. Each callback is cleared after it is answered, so it
     * cannot receive a second value; if neither is set, the Uri is dropped.
     */
    public void deliverFileUri(Uri uri) {
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(new Uri[]{uri});
            uploadMessageArray = null;
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(uri);
            uploadMessage = null;
        }
    }

    /**
     * Sending null answers the page's chooser as cancelled, which lets it open the chooser again.
     */
    public void cancelUpload() {
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        }
    }

    public final void handleFileResult(int resultCode, Intent data) {
        // Only result code 1004 with data counts as a pick; an empty item list is treated as a
        // cancel, and only the first item is uploaded.
        if (resultCode == 1004 && data != null) {
            ArrayList<ImageItem> mediaItemList = (ArrayList<ImageItem>)
                    data.getSerializableExtra("extra_result_items");
            if (mediaItemList.size() == 0) {
                cancelUpload();
                return;
            }
            String pathStr = mediaItemList.get(0).path;
            File pic = new File(pathStr);
            // The authority must match a FileProvider declared for this package; otherwise
            // getUriForFile throws IllegalArgumentException.
            Uri uri=FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", pic);
            deliverFileUri(uri);

        } else {
            cancelUpload();
        }
    }

    public PhotoPicker picker;


    public final void promptPermission(int requestCode) {

        showPermissionDialog(requestCode);

    }
    /**
     * The dialog cannot be cancelled from outside, so only its two buttons close it. Both buttons
     * clear permissionDialog, and only the positive button goes on to open app settings.
     */
    public final void showPermissionDialog(int requestCode) {
        permissionDialog = new AlertDialog.Builder(context)
                .setTitle("权限申请提示")
                .setMessage("请前往设置->应用->权限中打开相关权限，否则功能无法正常运行！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (permissionDialog != null && permissionDialog.isShowing()) {
                            permissionDialog.dismiss();
                        }
                        permissionDialog = null;
                        openAppSettings(requestCode);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (permissionDialog != null && permissionDialog.isShowing()) {
                            permissionDialog.dismiss();
                        }
                        permissionDialog = null;

                    }
                })
                .setCancelable(false)
                .show();
    }
    public final void openAppSettings(int requestCode) {
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);

        // Without a matching activity, startActivity would throw ActivityNotFoundException, so
        // nothing is opened in that case.
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
             context.startActivity(intent);
        }
    }
    private void onPermissionResult(Boolean granted) throws Exception {
        // RxPermissions emits a single true only when all four permissions are granted.
        if (granted) {
            handlePermissionRequest();
        } else {
            ToastUtils.show("缺少权限");
            promptPermission(requestCode);
        }
    }
    public final void requestPermissions() {
        new RxPermissions((FragmentActivity) context)
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(
                        this::onPermissionResult
                );
    }
    public PermissionRequest pendingPermissionRequest;
    /**
     * Runs once runtime permissions are granted. If a pending page request whose origin is still
     * allowed exists, it grants every resource the request asked for. If there is no pending
     * request, the view steps back in its history if it can. A pending request with a null origin
     * is left as it is.
     */
    public void handlePermissionRequest() {

        Log.d("TAG", "enterTrtcFaceVerify");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

            if (pendingPermissionRequest != null&&pendingPermissionRequest.getOrigin()!=null) {
                Log.d("TAG", "enterTrtcFaceVerify getOrigin()!=null");
                if (WebPermissionManager.getInstance().isAllowed(pendingPermissionRequest.getOrigin().toString())) {
                    pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
                    pendingPermissionRequest.getOrigin();
                }
            } else {
                if(pendingPermissionRequest==null){
                    Log.d("TAG", "enterTrtcFaceVerify request==null");
                    if (this.canGoBack())
                        this.goBack();
                }
            }
        }
    }

    public MyWebView(Context context) {
        super(context);
        init(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void init(Context context) {
        // The context is kept for the pickers, dialogs and intents below, which cast it to
        // activity types.
        this.context = context;
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);


        // Every load goes to the network and none is served from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置 缓存模式：不使用缓存

        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);


        //mixed content mode: never loads plain HTTP content into a secure page
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        }

        String ua = webSettings.getUserAgentString();
        // The app's version name is appended after " ?dorrerix_android=v_" to whatever user agent
        // the WebView already had.
        webSettings.setUserAgentString(ua + " ?dorrerix_android=v_" + AppUtils.getVersionName());

        // The upload and permission handling depends on ChromeClient; setting another chrome
        // client later would replace it.
        this.setDownloadListener(new DownloadHandler());
        this.setWebChromeClient(new ChromeClient());
    }

    public ScrollChangedCallback onScrollChangedCallback;

    public ScrollChangedCallback getOnScrollChangedCallback() {
        return onScrollChangedCallback;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);

    }


    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The callback runs after the base class has handled the scroll, and receives the new and
        // old scroll offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScrolled(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedCallback(
            final ScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

    public static interface ScrollChangedCallback {
        public void onScrolled(int l, int t, int oldl, int oldt);
    }



    // 下载链接，需要使用系统自带的浏览器
    public class DownloadHandler implements DownloadListener {

        /**
         * The download's details are logged, and the URL is then handed to another app through an
         * ACTION_VIEW intent instead of being downloaded here.
         */
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Log.i("tag", "url=" + url);
            Log.i("tag", "userAgent=" + userAgent);
            Log.i("tag", "contentDisposition=" + contentDisposition);
            Log.i("tag", "mimetype=" + mimetype);
            Log.i("tag", "contentLength=" + contentLength);

            // The URL goes to whatever app handles ACTION_VIEW; with none (a blob or data link),
            // nothing opens. context must be an Activity, or this cast throws ClassCastException.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                ((Activity) context).startActivity(intent);
            }
        }
    }



    /**
     * An inner class, so it reads and writes the outer view's upload callbacks, pending request
     * and listeners.
     */
    public class ChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissionsCallback callback) {
            LogUtils.log("========","权限配置11111111111");
            // A null or disallowed origin is refused. The false retain flag means the choice is
            // not remembered, so the page is asked again next time.
            boolean allowed = origin != null && WebPermissionManager.getInstance().isAllowed(origin);
            callback.invoke(origin, allowed, false);
        }

        @Override

        public void onProgressChanged(WebView webView, int newProgress) {
            // The page's load progress is forwarded as it is reported; nothing happens if no
            // listener is set.
            if (progressListener != null) {
                progressListener.onProgress(newProgress);
            }
        }
        @Override
        public void onReceivedTitle(WebView webView, String title) {

        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            LogUtils.log("========","权限配置222222222222");
            // Only a request from an allowed origin is stored before runtime permissions are asked
            // for; a request from any other origin gets neither a grant nor a denial here.
            if (request != null&&request.getOrigin()!=null) {
                if (WebPermissionManager.getInstance().isAllowed(request.getOrigin().toString())) {
                    pendingPermissionRequest = request;
                    requestPermissions();
                }
            }
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
            // The callback is stored before branching. Only the first accept type decides which
            // picker opens; none, an empty one or any other type opens the any-file picker.
            // Returning true means the chooser is handled here and will be answered through this
            // callback.
            uploadMessageArray = filePath;
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            String acceptType = acceptTypes.length > 0 ? acceptTypes[0] : "";
            LogUtils.log("========",acceptType);
            LogUtils.log("========",new Gson().toJson(filePath.toString()));
            if (acceptType.contains("image/*")) {
                launchPicker();
            } else if (acceptType.contains("video/*")) {
                pickVideo();
            } else {
                pickAny();
            }
            return true;
        }
        /**
         * Opens a gallery of all media types limited to one selection. A cancel answers the page
         * with null; a result sends the first item's path as a FileProvider Uri.
         */
        public final void pickAny() {
            PictureSelectionModel pickerModel = PictureSelector.create((FragmentActivity) context).openGallery(PictureMimeType.ofAll());
            pickerModel.maxSelectNum(1);
            pickerModel.setPictureStyle(PickerConfig.Style.defaultStyle());
            pickerModel.forResult(new OnResultCallbackListener<LocalMedia>() {
                @Override
                public void onCancel() {
                    cancelUpload();
                }

                @Override
                public void onResult(List<LocalMedia> result) {
                    String pathStr = result.get(0).getPath();
                    File pic = new File(pathStr);
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", pic);
                    deliverFileUri(uri);
                }
            });
        }
        /**
         * Works the same as pickAny but lists only videos.
         */
        public final void pickVideo() {
            PictureSelectionModel pickerModel = PictureSelector.create((FragmentActivity) context).openGallery(PictureMimeType.ofVideo());
            pickerModel.maxSelectNum(1);
            pickerModel.setPictureStyle(PickerConfig.Style.defaultStyle());
            pickerModel.forResult(new OnResultCallbackListener<LocalMedia>() {
                @Override
                public void onCancel() {
                    cancelUpload();
                }

                @Override
                public void onResult(List<LocalMedia> result) {
                    String pathStr = result.get(0).getPath();
                    File pic = new File(pathStr);
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", pic);
                    deliverFileUri(uri);
                }
            });
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            uploadMessage = valueCallback;
            launchPicker();
        }
    }

    /**
     * Receives the page load progress that onProgressChanged forwards.
     */
    public interface ProgressListener {
        public  void  onProgress(int progress);
    }
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
