package app.transport.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import r1.i_2;

public class EventDispatcherTest {
  private final List<String> log = new ArrayList<>();
  private final List<Exception> results = new ArrayList<>();
  private final i_2 event = new i_2() {};
  private final EventDispatcher dispatcher = EventDispatcherFactory.newDispatcher(Runnable::run,
      name -> "cct".equals(name) ? e -> e : null,
      (ctx, attempt) -> log.add("upload " + ctx.b() + " #" + attempt),
      (ctx, e) -> log.add("persist " + ctx.b() + (e == event ? " event" : "")),
      new A1.b_2() {
        @Override
        public <T> T b(A1.b_2.a_2<T> work) {
          return work.a();
        }
      });

  @Test
  public void storesEventThenAsksForUpload() {
    dispatcher.a(() -> "cct", event, results::add);
    assertEquals(Arrays.asList("persist cct event", "upload cct #1"), log);
    assertEquals(Collections.singletonList(null), results);
  }

  @Test
  public void reportsUnknownBackend() {
    dispatcher.a(() -> "nope", event, results::add);
    assertTrue(log.isEmpty());
    assertEquals("Transport backend 'nope' is not registered", results.get(0).getMessage());
  }
}
