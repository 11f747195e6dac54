/*
 * Exposes two static int constants; the abstract class cannot be instantiated.
 */
package app.ui.layout;

public abstract class ColorResIds {
    public static final int colorPrimary = 2131099778;

    public static final int colorDivider = 2131100495;

}
