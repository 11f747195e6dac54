/*
 * Stands in for a native crash component that may arrive later through a Firebase Deferred. Until
 * the registry delivers a provider, queries report unavailable and no session, and filesForSession
 * returns a provider whose directories are all null. Once the callback stores the delivered
 * component in an atomic reference, queries forward to it. openSession instead registers its own
 * whenAvailable callback, so a call made before the component exists is still forwarded.
 */
package app.crashlytics;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import session.SessionEventData;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public final class DeferredNativeCrashComponent implements NativeCrashComponent {
    /**
     * One instance shared by all callers; each of its getters returns null.
     */
    private static final FileProvider NO_OP = new EmptyFileProvider();

    /**
     * Written by the availability callback and read by every forwarder; AtomicReference publishes
     * the component from the callback thread to readers on other threads.
     */
    private final AtomicReference<NativeCrashComponent> pendingComponent = new AtomicReference<>(null);
    private final Deferred deferredProvider;

    public DeferredNativeCrashComponent(Deferred registry) {
        this.deferredProvider = registry;
        registry.whenAvailable(this::onComponentAvailable);
    }

    private void onComponentAvailable(Provider provider) {
        CrashLogger.getLogger().debug("Crashlytics native component now available.");
        // Casts the provider's result, so a provider yielding another type fails here with
        // ClassCastException.
        pendingComponent.set((NativeCrashComponent) provider.get());
    }

    // region Deferral

    private static void forwardOpenSession(
            String sessionId, String generator, long startedAtSeconds, SessionEventData sessionEventData, Provider deferredProvider) {
        // Takes the component from the provider handed to this callback rather than from
        // pendingComponent, so it does not depend on which whenAvailable callback ran first.
        final NativeCrashComponent nativeComponent = (NativeCrashComponent) deferredProvider.get();
        nativeComponent.openSession(sessionId, generator, startedAtSeconds, sessionEventData);
    }

    // endregion

    // region Forwarders

    @Override
    public FileProvider filesForSession(String sessionId) {
        final NativeCrashComponent nativeComponent = pendingComponent.get();
        // Falls back to NO_OP, so callers get a non-null FileProvider even before the component
        // arrives.
        return nativeComponent == null ? NO_OP : nativeComponent.filesForSession(sessionId);
    }

    @Override
    public boolean isAvailable() {
        final NativeCrashComponent nativeComponent = pendingComponent.get();
        // A missing component and a present but unavailable one both yield false.
        return nativeComponent != null && nativeComponent.isAvailable();
    }

    @Override
    public boolean hasSession(String sessionId) {
        final NativeCrashComponent nativeComponent = pendingComponent.get();
        return nativeComponent != null && nativeComponent.hasSession(sessionId);
    }

    @Override
    public void openSession(String sessionId, String generator, long startedAtSeconds, SessionEventData sessionEventData) {
        CrashLogger.getLogger().info("Deferring native open session: " + sessionId);
        // The lambda's parameter shadows the field: inside it, deferredProvider is the delivered
        // Provider, not the registry.
        deferredProvider.whenAvailable(
                deferredProvider -> forwardOpenSession(sessionId, generator, startedAtSeconds, sessionEventData, deferredProvider));
    }

    // endregion

    private static final class EmptyFileProvider implements FileProvider {

        @Override
        public File getNativeDir() {
            return null;
        }

        @Override
        public File getMinidumpDir() {
            return null;
        }

        @Override
        public File getSessionsDir() {
            return null;
        }

        @Override
        public File getAppDataDir() {
            return null;
        }

        @Override
        public File getSettingsDir() {
            return null;
        }

        @Override
        public File getMetadataDir() {
            return null;
        }
    }

}
