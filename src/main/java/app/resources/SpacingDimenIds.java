/*
 * Exposes one static int constant; the abstract class cannot be instantiated.
 */
package app.resources;

public abstract class SpacingDimenIds {
    public static final int spacingDimen = 2131165942;

}
