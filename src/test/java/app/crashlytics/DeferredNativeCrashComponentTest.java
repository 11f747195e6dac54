/*
 * Checks that a deferred native crash component reports nothing available and holds on to
 * openSession calls until the real component arrives, then replays them on it. The handler given
 * to the deferred source is kept in a list and invoked by hand, so the test decides when delivery
 * happens.
 */
package app.crashlytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.inject.Deferred;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import session.SessionEventData;

@RunWith(RobolectricTestRunner.class)
public class DeferredNativeCrashComponentTest {
    @Test
    public void queuesSessionUntilRealComponentArrives() {
        List<Deferred.DeferredHandler> waiting = new ArrayList<>();
        // The constructor argument only stores each handler, so nothing is delivered until the
        // loop below runs the handlers.
        DeferredNativeCrashComponent deferred = new DeferredNativeCrashComponent(waiting::add);
        List<String> opened = new ArrayList<>();
        NativeCrashComponent real = new NativeCrashComponent() {
            public boolean isAvailable() { return true; }
            public boolean hasSession(String id) { return opened.contains(id); }
            public void openSession(String id, String gen, long start, SessionEventData data) { opened.add(id); }
            public FileProvider filesForSession(String id) { return null; }
        };

        deferred.openSession("s1", "gen", 1L, new SessionEventData());
        assertFalse(deferred.isAvailable());
        assertFalse(deferred.hasSession("s1"));
        // Before delivery, filesForSession still returns a non-null provider, and its native dir
        // is null.
        assertNull(deferred.filesForSession("s1").getNativeDir());

        for (Deferred.DeferredHandler handler : waiting) {
            handler.handle(() -> real);
        }
        // The session opened before delivery was passed to the real component exactly once.
        assertEquals(Collections.singletonList("s1"), opened);
        assertTrue(deferred.isAvailable());
        assertTrue(deferred.hasSession("s1"));
    }
}
