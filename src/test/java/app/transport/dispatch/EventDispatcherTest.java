/*
 * Checks the event dispatcher's scheduling path using reflection proxies for the backend, the work
 * scheduler, and the event store, each writing to a shared log, plus a guard that runs each
 * critical section directly. A registered backend name leads to persisting the event and then
 * scheduling one upload; an unknown name reports an error to the callback and leaves the log
 * empty.
 */
package app.transport.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class EventDispatcherTest {
  private final List<String> log = new ArrayList<>();
  private final List<Exception> results = new ArrayList<>();
  private final EventInternal event = EventInternal.builder().setTransportName("t").setEventMillis(1)
      .setUptimeMillis(2).setEncodedPayload(new EncodedPayload(Encoding.of("json"), new byte[0])).build();
  /**
   * Runnable::run runs dispatch on the test thread, so the log is complete when schedule returns.
   */
  private final EventDispatcher dispatcher = EventDispatcherFactory.newDispatcher(Runnable::run,
      name -> "cct".equals(name) ? proxy(TransportBackend.class, (p, m, a) -> a[0]) : null,
      proxy(WorkScheduler.class, (p, m, a) -> {
        // Logs the backend name and the attempt number passed to the scheduler.
        log.add("upload " + backend(a[0]) + " #" + a[1]);
        return null;
      }),
      proxy(EventStore.class, (p, m, a) -> {
        // Logs the store method, the backend, and whether the argument is this exact event
        // instance.
        log.add(m.getName() + " " + backend(a[0]) + (a[1] == event ? " event" : ""));
        return null;
      }),
      new SynchronizationGuard() {
        @Override
        public <T> T runCriticalSection(CriticalSection<T> work) {
          // Runs the section at once, with no locking.
          return work.execute();
        }
      });

  private static <T> T proxy(Class<T> type, InvocationHandler handler) {
    // Builds a dynamic proxy for one interface that sends every call to the handler.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
  }

  private static String backend(Object transportContext) {
    return ((TransportContext) transportContext).getBackendName();
  }

  private static TransportContext context(String backendName) {
    return TransportContext.builder().setBackendName(backendName).build();
  }

  @Test
  public void storesEventThenAsksForUpload() {
    dispatcher.schedule(context("cct"), event, results::add);
    // The event is persisted before the upload is scheduled, and the attempt number is 1.
    assertEquals(Arrays.asList("persist cct event", "upload cct #1"), log);
    // The callback receives null on success.
    assertEquals(Collections.singletonList(null), results);
  }

  @Test
  public void reportsUnknownBackend() {
    dispatcher.schedule(context("nope"), event, results::add);
    assertTrue(log.isEmpty());
    // The error message names the backend that is not registered.
    assertEquals("Transport backend 'nope' is not registered", results.get(0).getMessage());
  }
}
