package com.meltezo.xinwenzhuan.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.galriria.base.Callback;

/**
 * A see-through step that lets the user pick one picture from the gallery and hands the picker's
 * result to the callback set before it was started: the result intent (its data is the picture's
 * uri), or null when the user backed out or no gallery answered. The callback is used once.
 */
public class PickImgActivity extends Activity {

    static final int REQUEST_PICK = 1;

    private static Callback<Intent> imgPickCall;

    public static void setImgPickCall(Callback<Intent> callback) {
        imgPickCall = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            try {
                startActivityForResult(pick, REQUEST_PICK);
            } catch (ActivityNotFoundException e) {
                deliver(null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK) {
            deliver(resultCode == RESULT_OK ? data : null);
        }
    }

    private void deliver(Intent result) {
        Callback<Intent> callback = imgPickCall;
        imgPickCall = null;
        if (callback != null) {
            callback.onResult(result);
        }
        finish();
    }
}
