/*
 * Exposes two static int constants; the abstract class cannot be instantiated.
 */
package app.ui.layout;

public abstract class IdResIds {
    public static final int titleId = 2131296436;

    public static final int subtitleId = 2131296440;

}
