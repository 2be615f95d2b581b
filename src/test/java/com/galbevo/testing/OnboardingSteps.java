package com.galbevo.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.auth.R;
import com.galbevo.auth.ui.AuthMainActivity;
import com.galbevo.commonbase.widget.picker.OptionPicker;
import com.galbevo.commonbusiness.widget.uploadPhotoView.UploadPhotoView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Onboarding as a user goes through it: /auth/main, photos of this machine, the pickers. */
public final class OnboardingSteps {
    private OnboardingSteps() {
    }

    /** /auth/main, opened as the app opens it, with the saved step data loaded. */
    public static AuthMainActivity open() {
        return open("/auth/main", AuthMainActivity.class);
    }

    /** The page of [path], opened as the app opens it, with what it loads loaded. */
    public static <T extends Activity> T open(String path, Class<T> type) {
        ARouter.getInstance().build(path).navigation();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestServer.settle();
        return activity;
    }

    /** The view of step fragment [index] (0 business, 1 bank card). */
    public static View step(AuthMainActivity activity, int index) {
        return activity.getSupportFragmentManager().getFragments().get(index).requireView();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Server data written as lenient JSON. */
    public static JsonObject json(String text) {
        return new Gson().fromJson(text, JsonObject.class);
    }

    /** Taps [id] in [root] and waits for what it sent. */
    public static void tap(View root, int id) {
        root.findViewById(id).performClick();
        TestServer.settle();
    }

    /** Taps [id] in [root] and checks the toast it shows. */
    public static void tapShows(View root, int id, String toast) {
        tap(root, id);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Taps the view, answers the image picker with a small photo and waits for its upload. */
    public static void pickPhoto(Activity activity, UploadPhotoView view) {
        File file = new File(activity.getFilesDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        view.getPhotoView().performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        TestServer.settle();
    }

    /** Opens the row's picker popup, picks an item of each level and confirms. */
    public static void pickInPopup(View row, int first, int second) {
        row.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        TestServer.settle();
        OptionPicker picker = popup.findViewById(R.id.picker);
        picker.getFirstList().performItemClick(null, first, first);
        TestServer.settle();
        picker.getSecondList().performItemClick(null, second, second);
        popup.findViewById(R.id.tvConfirm).performClick();
        assertFalse(popup.isShowing());
    }
}
