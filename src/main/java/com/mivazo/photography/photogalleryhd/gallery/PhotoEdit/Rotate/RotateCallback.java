/*
 * Lets the rotate editor report the path of the file it has just saved.
 */
package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Rotate;

public interface RotateCallback {
    public void onRotationSaved(String imageUrl);
}
