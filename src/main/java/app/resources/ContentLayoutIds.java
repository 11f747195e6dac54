/*
 * Exposes one static int constant; the abstract class cannot be instantiated.
 */
package app.resources;

public abstract class ContentLayoutIds {
    public static final int contentLayout = 2130969002;
}
