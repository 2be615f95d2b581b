/* Stand-in for PictureSelector's PictureSelectionModel (see PictureSelector): one gallery pick. */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureParameterStyle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PictureSelectionModel {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();
    private final FragmentActivity activity;
    private final int mimeType;
    private int maxSelectNum = 9;

    PictureSelectionModel(FragmentActivity activity, int mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /**
     * The style is dropped here, whereas PictureSelector uses it to theme its own picker screens.
     */
    public PictureSelectionModel setPictureStyle(PictureParameterStyle style) {
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mimeType == PictureMimeType.ofImage() ? "image/*"
                        : mimeType == PictureMimeType.ofVideo() ? "video/*" : "*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1);
        ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register(
                "picture_selector_" + NEXT_KEY.incrementAndGet(),
                new ActivityResultContracts.StartActivityForResult(),
                (ActivityResult result) -> {
                    launcher[0].unregister();
                    List<LocalMedia> picked = copyPicked(result);
                    if (picked.isEmpty()) {
                        listener.onCancel();
                    } else {
                        listener.onResult(picked);
                    }
                });
        launcher[0].launch(pick);
    }

    private List<LocalMedia> copyPicked(ActivityResult result) {
        List<Uri> uris = new ArrayList<>();
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
            if (uris.isEmpty() && data.getData() != null) {
                uris.add(data.getData());
            }
        }
        List<LocalMedia> picked = new ArrayList<>();
        File dir = new File(activity.getCacheDir(), "picked");
        // Picks past maxSelectNum are cut off after the fact, whereas PictureSelector's own screen
        // stops the user at the limit.
        for (Uri uri : uris.subList(0, Math.min(uris.size(), maxSelectNum))) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                dir.mkdirs();
                File file = File.createTempFile("pick", ext == null ? null : "." + ext, dir);
                Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                picked.add(new LocalMedia(file.getPath()));
            } catch (IOException | RuntimeException unreadable) {
                // a file that can't be read is left out of the result
            }
        }
        return picked;
    }
}
