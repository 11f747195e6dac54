package app.crashlytics;

import session.SessionEventData;

/**
 * Operations of a native crash component: availability, session lookup, opening sessions and
 * per-session files.
 */
public interface NativeCrashComponent {
    boolean isAvailable();

    boolean hasSession(String sessionId);

    void openSession(String sessionId, String generator, long startedAtSeconds, SessionEventData data);

    FileProvider filesForSession(String sessionId);
}
