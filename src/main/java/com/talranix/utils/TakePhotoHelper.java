package com.talranix.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.List;

/**
 * Takes a photo with the camera or picks one from the gallery, then crops it square. The activity
 * passes its results for the camera (3023), gallery (Crop.REQUEST_PICK) and crop
 * (Crop.REQUEST_CROP) requests to onActivityResult; the cropped file reaches the listener.
 */
public class TakePhotoHelper {

    private static final int REQUEST_CAMERA = 3023;
    private static final int CROP_SIZE = 640;

    private final Activity activity;
    private OnTakePhotoCompleteListener listener;
    /** Where the camera writes the current photo. */
    private Uri cameraUri;

    public interface OnTakePhotoCompleteListener {
        void onComplete(List<String> picStr);

        /** The cropped image, a file Uri. */
        void onComplete(Uri uri);
    }

    public TakePhotoHelper(Activity activity) {
        this.activity = activity;
    }

    public void setOnTakePhotoCompleteListener(OnTakePhotoCompleteListener l) {
        this.listener = l;
    }

    /** Offers camera or gallery in a menu at anchor. */
    public void showPopup(View anchor) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        menu.getMenu().add(0, 0, 0, "拍照");
        menu.getMenu().add(0, 1, 1, "从相册选择");
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    takePhoto();
                } else {
                    Crop.pickImage(activity);
                }
                return true;
            }
        });
        menu.show();
    }

    private void takePhoto() {
        // A media store entry, not a file:// Uri, because the camera is another app.
        cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void crop(Uri source) {
        File out = new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        Crop.of(source, Uri.fromFile(out)).asSquare().withMaxSize(CROP_SIZE, CROP_SIZE).start(activity);
    }

    /** Called by the activity with its RESULT_OK results of the three requests. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            crop(cameraUri);
        } else if (requestCode == Crop.REQUEST_PICK) {
            crop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            listener.onComplete(Crop.getOutput(data));
        }
    }
}
