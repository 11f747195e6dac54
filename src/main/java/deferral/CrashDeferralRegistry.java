package deferral;

public interface CrashDeferralRegistry {
    void whenAvailable(Handler handler);

    interface Handler {
        void handle(DeferredComponent component);
    }
}
