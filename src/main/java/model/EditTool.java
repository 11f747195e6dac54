/*
 * Lists the editing tools, each bound at construction to the drawable resource id used as its
 * icon.
 */
package model;

import com.mivazo.photography.photogalleryhd.gallery.R;

public enum EditTool {
    Crop(R.drawable.ic_tool_crop),
    Filter(R.drawable.ic_tool_filter),
    Rotate(R.drawable.ic_tool_rotate),
    Saturation(R.drawable.ic_tool_saturation),
    Brightness(R.drawable.ic_tool_brightness),
    Contrast(R.drawable.ic_tool_contrast);

    public final int icon;

    EditTool(int icon) {
        this.icon = icon;
    }
}
