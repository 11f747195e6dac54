package markers;

public final class ConstructorMarker {
    private ConstructorMarker() {}
}
