/*
 * Lets the contrast editor report the path of the file it has just saved.
 */
package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Contrast;

public interface ContrastCallback {
    public void onSaved(String imageUrl);
}
