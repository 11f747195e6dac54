/*
 * Hosts an image editing fragment in full screen and sends crop results back through a static
 * listener. A caller registers a SourceListener with setCallback and then launches with start.
 * onCreate reads the "inputUrl" extra and adds an ImageEditFragment for that path to
 * fragment_container. When a UCrop crop returns with RESULT_OK, onActivityResult passes the output
 * file path to the registered listener. A crop error is only logged.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import editor.ImageEditFragment;

import listener.SourceListener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mivazo.photography.photogalleryhd.gallery.R;
import com.yalantis.ucrop.UCrop;

public class EditPhotoActivity extends AppCompatActivity {
    /**
     * Static, so one listener is shared by every instance and outlives any single activity. It
     * must be set before a successful crop returns, because onActivityResult calls it directly.
     */
    public static SourceListener resultCallback;

    /**
     * Adds the fragment without a back stack entry, so Back does not pop this first fragment off
     * the container.
     */
    private void addFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment);
        transaction.commit();
    }

    public static void setCallback(SourceListener resultCallback) {
        EditPhotoActivity.resultCallback = resultCallback;
    }

    /**
     * The path travels as the "inputUrl" extra that onCreate reads, and requestCode is what the
     * caller's onActivityResult receives.
     */
    public static void start(Activity activity, String inputUrl, int requestCode) {
        Intent intent = new Intent(activity, EditPhotoActivity.class);
        intent.putExtra("inputUrl", inputUrl);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Adds the fragment on top of whatever the container holds and records the transaction on the
     * back stack. Back then removes this fragment and shows the one beneath it.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result counts only when it is RESULT_OK and carries UCrop's own request code. Any
        // other RESULT_OK result falls through and is ignored here.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri output = UCrop.getOutput(intent);
            resultCallback.onImageReplaced(output.getPath());
            Log.d("EditPhotoActivity", "onActivityResult: " + output.getPath());
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Log.e("EditPhotoActivity", "onActivityResult: crop failed", UCrop.getError(intent));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // full screen without a title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above has to run before setContentView, because Android rejects
        // window feature requests once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_image);
        addFragment(ImageEditFragment.newInstance(getIntent().getStringExtra("inputUrl")));
    }
}
