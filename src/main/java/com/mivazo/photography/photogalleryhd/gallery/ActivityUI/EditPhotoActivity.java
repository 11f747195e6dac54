package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import editor.ImageEditFragment;

import listener.SourceListener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mivazo.photography.photogalleryhd.gallery.R;
import com.yalantis.ucrop.UCrop;

/**
 * Hosts the image editor for one input path and forwards a finished crop's output path to the
 * static resultCallback.
 */
public class EditPhotoActivity extends AppCompatActivity {
    /**
     * Static, so every instance shares it and the last setCallback call wins.
     */
    public static SourceListener resultCallback;

    private void addFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment);
        transaction.commit();
    }

    public static void setCallback(SourceListener resultCallback) {
        EditPhotoActivity.resultCallback = resultCallback;
    }

    /**
     * The path travels as the "inputUrl" extra that onCreate reads, and i becomes the request code
     * the caller's onActivityResult receives.
     */
    public static void start(Activity activity, String str, int i) {
        Intent intent = new Intent(activity, EditPhotoActivity.class);
        intent.putExtra("inputUrl", str);
        activity.startActivityForResult(intent, i);
    }

    public void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // 69 is UCrop's crop request code, 96 its error result code
        if (i2 == -1 && i == 69) {
            Uri output = UCrop.getOutput(intent);
            resultCallback.onImageReplaced(output.getPath());
            Log.d("EditPhotoActivity", "onActivityResult: " + output.getPath());
        } else if (i2 == 96) {
            Log.e("EditPhotoActivity", "onActivityResult: crop failed", UCrop.getError(intent));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // full screen without a title bar
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.activity_edit_image);
        addFragment(ImageEditFragment.newInstance(getIntent().getStringExtra("inputUrl")));
    }
}
