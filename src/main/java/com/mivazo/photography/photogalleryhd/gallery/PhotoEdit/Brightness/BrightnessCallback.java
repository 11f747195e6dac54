/*
 * Receives the file path once an edited image has been written.
 */
package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Brightness;

public interface BrightnessCallback {
    void onImageSaved(String imagePath);
}
