package app.transport.dispatch;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.Scheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * Main event processing facade.
 *
 * <p>This class coordinates the event processing lifecycle:
 * <ol>
 *   <li>Receives incoming events via {@link #schedule(TransportContext, EventInternal, TransportScheduleCallback)}</li>
 *   <li>Looks up the backend registered for the event</li>
 *   <li>Lets the backend enrich the context</li>
 *   <li>Persists the event through the writer and hands it on to the store</li>
 * </ol>
 *
 * <p>Threading:
 * - Backend lookup, context enrichment and callback invocation: executed on the {@link Executor}
 * - Persistence: handed to the scheduler as a unit of work
 *
 * <p>Error Handling:
 * - Backend lookup failures: callback invoked with {@link IllegalArgumentException}
 * - Other failures while scheduling: passed to the callback
 */
public class EventDispatcher implements Scheduler {
    /**
     * The logger is named after TransportRuntime, not this class, so its messages appear under that
     * logger's name.
     */
    private static final Logger LOG = Logger.getLogger(TransportRuntime.class.getName());
    private final Executor executor;
    private final BackendRegistry registry;
    private final WorkScheduler store;
    private final EventStore writer;
    private final SynchronizationGuard scheduler;

    /**
     * Instantiates an EventDispatcher with required collaborators.
     *
     * @param executor runs the dispatch work
     * @param registry backend registry for event routing
     * @param store receives events after they are persisted
     * @param writer persists events
     * @param scheduler runs the persist work
     */
    public EventDispatcher(final Executor executor,
                           final BackendRegistry registry,
                           final WorkScheduler store,
                           final EventStore writer,
                           final SynchronizationGuard scheduler) {
        this.executor = executor;
        this.registry = registry;
        this.store = store;
        this.writer = writer;
        this.scheduler = scheduler;
    }

    /**
     * Performs the actual persist work scheduled by {@link #scheduleEvent(TransportContext, TransportScheduleCallback, EventInternal)}.
     *
     * @param event event to persist
     * @param enriched context with backend enrichment applied
     * @return null
     */
    private Object persistEvent(final TransportContext event, final EventInternal enriched) {
        // The writer runs before the store is told; if the writer throws, store.schedule is never
        // called for this event.
        writer.persist(event, enriched);
        store.schedule(event, 1);
        // The scheduler's unit of work returns a value, and this one has nothing to return.
        return null;
    }

    /**
     * Routes and enriches the event, then schedules it for persistence.
     *
     * <p>Flow:
     * 1. Lookup backend from registry
     * 2. Enrich context via backend
     * 3. Schedule persist work via the scheduler
     * 4. Invoke callback with null once the work is scheduled
     *
     * @param event event to process
     * @param callback callback to invoke
     * @param context initial context
     */
    private void scheduleEvent(final TransportContext event, final TransportScheduleCallback callback, final EventInternal context) {
        // Failures from lookup, enrichment or scheduling go to the callback instead of escaping
        // the executor task.
        try {
            final TransportBackend backend = registry.get(event.getBackendName());
            // An unregistered backend name is reported as IllegalArgumentException, and nothing is
            // scheduled.
            if (backend == null) {
                String message = String.format("Transport backend '%s' is not registered", event.getBackendName());
                LOG.warning(message);
                callback.onSchedule(new IllegalArgumentException(message));
                return;
            }
            final EventInternal backendContext = backend.decorate(context);
            // The lambda captures the enriched context, so persistence uses backendContext, not
            // the caller's context. Failures inside the persist work do not reach this callback.
            scheduler.runCriticalSection(() -> persistEvent(event, backendContext));
            // Null here means the work was scheduled, not that it was persisted.
            callback.onSchedule(null);
        } catch (Exception exception) {
            LOG.warning("Error scheduling event " + exception.getMessage());
            callback.onSchedule(exception);
        }
    }

    /**
     * Sends an event to the configured transport backend for processing.
     *
     * <p>This is the entry point for event submission. The work runs on the provided
     * {@link Executor} and this method returns immediately.
     *
     * <p>The callback receives null on success and the exception on failure.
     *
     * @param event event to dispatch
     * @param context initial context to be enriched by backend
     * @param callback callback to invoke
     */
    @Override
    public void schedule(final TransportContext event, final EventInternal context, final TransportScheduleCallback callback) {
        // Returns at once. Lookup, enrichment, scheduling and the callback all run later on the
        // executor.
        executor.execute(() -> scheduleEvent(event, callback, context));
    }
}
