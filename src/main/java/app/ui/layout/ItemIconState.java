/*
 * Mutable holder for an item's icon settings: normal and selected drawables, icon size, gravity,
 * text size, start and end padding, and visibility. Setters store values without checks. Until
 * set, the drawables are null, the ints 0 and visible false. Nothing in the class chooses between
 * the normal and selected icon.
 */
package app.ui.layout;

import android.graphics.drawable.Drawable;

public class ItemIconState {

    private Drawable icon;
    private Drawable selectedIcon;
    private int iconSize;
    private int gravity;
    private int textSize;
    private int paddingStart;
    private int paddingEnd;
    private boolean visible;

    public Drawable getIcon() {
        return icon;
    }

    public int getIconSize() {
        return iconSize;
    }

    public Drawable getSelectedIcon() {
        return selectedIcon;
    }

    public int getGravity() {
        return gravity;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getPaddingStart() {
        return paddingStart;
    }

    public int getPaddingEnd() {
        return paddingEnd;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setSelectedIcon(Drawable selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPaddingStart(int paddingStart) {
        this.paddingStart = paddingStart;
    }

    public void setPaddingEnd(int paddingEnd) {
        this.paddingEnd = paddingEnd;
    }
}
