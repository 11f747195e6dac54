package app.ui.layout;

/**
 * Callbacks for status text, a result with a message id, or cancellation.
 */
public interface StatusListener {
    void onMessage(String status);

    void onResult(int messageId, String message);

    void onCancel();
}
