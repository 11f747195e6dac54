package app.ui.layout;

/**
 * Callbacks for status text, a result with a message id, or an emptied entry.
 */
public interface StatusListener {
    void onMessage(String status);

    void onResult(int messageId, String message);

    void onEmpty();
}
