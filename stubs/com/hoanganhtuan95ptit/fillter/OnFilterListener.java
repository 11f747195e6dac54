// Stand-in for the photo-filter library's OnFilterListener (com.hoanganhtuan95ptit.fillter): told the path of the saved photo.
package com.hoanganhtuan95ptit.fillter;

public interface OnFilterListener {
    void onFilterPhotoCompleted(String outputUrl);
}
