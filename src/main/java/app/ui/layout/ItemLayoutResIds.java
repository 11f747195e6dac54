/*
 * Exposes two static int constants; the abstract class cannot be instantiated.
 */
package app.ui.layout;

public abstract class ItemLayoutResIds {
    public static final int itemLayout = 2131492987;

    public static final int headerLayout = 2131492988;

}
