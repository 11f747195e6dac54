package app.transport.dispatch;

import A1.b_2;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import p1.h_2;

import r1.i_2;
import r1.p_2;
import r1.u_2;

import s1.m_2;

import app.transport.dispatch.e_2;

import y1.x_2;

import z1.d_2;

/**
 * Main event processing facade.
 *
 * <p>This class coordinates the event processing lifecycle:
 * <ol>
 *   <li>Receives incoming events via {@link #a(p_2, i_2, h_2)}</li>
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
public class EventDispatcher implements e_2 {
    /**
     * The logger is named after u_2, not this class, so its messages appear under that logger's
     * name.
     */
    private static final Logger LOG = Logger.getLogger(u_2.class.getName());
    private final Executor executor;
    private final s1.e_2 registry;
    private final x_2 store;
    private final d_2 writer;
    private final b_2 scheduler;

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
                           final s1.e_2 registry,
                           final x_2 store,
                           final d_2 writer,
                           final b_2 scheduler) {
        this.executor = executor;
        this.registry = registry;
        this.store = store;
        this.writer = writer;
        this.scheduler = scheduler;
    }

    /**
     * Performs the actual persist work scheduled by {@link #scheduleEvent(p_2, h_2, i_2)}.
     *
     * @param event event to persist
     * @param enriched context with backend enrichment applied
     * @return null
     */
    private Object persistEvent(final p_2 event, final i_2 enriched) {
        // The writer runs before the store is told; if the writer throws, store.b is never called
        // for this event.
        writer.W(event, enriched);
        store.b(event, 1);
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
    private void scheduleEvent(final p_2 event, final h_2 callback, final i_2 context) {
        // Failures from lookup, enrichment or scheduling go to the callback instead of escaping
        // the executor task.
        try {
            final m_2 backend = registry.a(event.b());
            // An unregistered backend name is reported as IllegalArgumentException, and nothing is
            // scheduled.
            if (backend == null) {
                String message = String.format("Transport backend '%s' is not registered", event.b());
                LOG.warning(message);
                callback.a(new IllegalArgumentException(message));
                return;
            }
            final i_2 backendContext = backend.b(context);
            // The lambda captures the enriched context, so persistence uses backendContext, not
            // the caller's context. Failures inside the persist work do not reach this callback.
            scheduler.b(() -> persistEvent(event, backendContext));
            // Null here means the work was scheduled, not that it was persisted.
            callback.a(null);
        } catch (Exception exception) {
            LOG.warning("Error scheduling event " + exception.getMessage());
            callback.a(exception);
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
    public void a(final p_2 event, final i_2 context, final h_2 callback) {
        // Returns at once. Lookup, enrichment, scheduling and the callback all run later on the
        // executor.
        executor.execute(() -> scheduleEvent(event, callback, context));
    }
}
