package deferral;

public interface DeferredComponent {
    Object get();
}
