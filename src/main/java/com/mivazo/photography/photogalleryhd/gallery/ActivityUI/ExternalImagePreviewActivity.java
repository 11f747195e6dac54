/*
 * Only inflates the external_image_preview layout; it reads no extras and adds no behaviour of its
 * own.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mivazo.photography.photogalleryhd.gallery.R;

public class ExternalImagePreviewActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.external_image_preview);
	}
}
