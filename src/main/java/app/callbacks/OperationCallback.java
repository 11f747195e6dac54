/*
 * Single notification that some operation has finished.
 */
package app.callbacks;

public interface OperationCallback {
    void onComplete();
}
