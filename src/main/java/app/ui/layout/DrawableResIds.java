/*
 * Exposes two static int constants; the abstract class cannot be instantiated.
 */
package app.ui.layout;

public abstract class DrawableResIds {
    public static final int iconNext = 2131230892;

    public static final int iconPrevious = 2131230893;

}
