/*
 * Opens PictureSelector's gallery for up to nine items in multi mode, or one otherwise, showing
 * images only unless anyMedia is set. It reshapes the outcome as an activity result. Picked media
 * become ImageItems that carry only their path, packed under EXTRA_RESULT_ITEMS with
 * RESULT_CODE_ITEMS. A cancel gives RESULT_CANCELED with null data. Both go to the single Callback
 * with REQUEST_CODE, so handlers written for onActivityResult can take them unchanged.
 */
package com.galbevo.commonbusiness.widget;

import android.app.Activity;
import android.content.Intent;

import com.galbevo.commonbase.base.BaseActivity;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks photos from the gallery (one, or several in multi mode; any media when asked) and
 * answers its callback as an image picker's screen does: RESULT_CODE_ITEMS with the picked
 * ImageItems under EXTRA_RESULT_ITEMS, or RESULT_CANCELED.
 */
public class PhotoPicker {
    public static final int REQUEST_CODE = 100;
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    public interface Callback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private final BaseActivity activity;
    private final boolean multiMode;
    private final boolean anyMedia;
    /**
     * Must be set before a result arrives, or that result is dropped.
     */
    private Callback callback;

    public PhotoPicker(BaseActivity activity, boolean multiMode, boolean anyMedia) {
        this.activity = activity;
        this.multiMode = multiMode;
        this.anyMedia = anyMedia;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void open() {
        PictureSelectionModel model = PictureSelector.create(activity)
                .openGallery(anyMedia ? PictureMimeType.ofAll() : PictureMimeType.ofImage())
                .maxSelectNum(multiMode ? 9 : 1)
                .setPictureStyle(PickerConfig.Style.defaultStyle());
        model.forResult(new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                // An ArrayList is Serializable, which lets putExtra carry the whole list as one
                // extra.
                ArrayList<ImageItem> items = new ArrayList<>();
                for (LocalMedia media : result) {
                    ImageItem item = new ImageItem();
                    item.path = media.getPath();
                    items.add(item);
                }
                answer(RESULT_CODE_ITEMS, new Intent().putExtra(EXTRA_RESULT_ITEMS, items));
            }

            @Override
            public void onCancel() {
                answer(Activity.RESULT_CANCELED, null);
            }
        });
    }

    private void answer(int resultCode, Intent data) {
        if (callback != null) {
            // The request code is always REQUEST_CODE, so callers can match it as they would their
            // own request.
            callback.onActivityResult(REQUEST_CODE, resultCode, data);
        }
    }
}
