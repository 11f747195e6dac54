/*
 * Callback that receives the path of a saved saturated image.
 */
package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Saturation;

public interface SaveListener {

    void onSaturationSaved(String savedImageUrl);
}
