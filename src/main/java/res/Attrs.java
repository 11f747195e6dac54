package res;

public final class Attrs {
    public static final int colorInactive = androidx.appcompat.R.attr.colorControlNormal;

    private Attrs() {}
}
