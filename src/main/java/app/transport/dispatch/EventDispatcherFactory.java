package app.transport.dispatch;

import i4.a_2;

import java.util.concurrent.Executor;

import s1.e_2;

import di.b_2;

import y1.x_2;

import z1.d_2;

/**
 * Each get() call builds a new EventDispatcher from whatever the five providers return at that
 * moment.
 */
public final class EventDispatcherFactory implements b_2<EventDispatcher> {
  private final a_2<Executor> executorProvider;

  private final a_2<e_2> registryProvider;

  private final a_2<x_2> storeProvider;

  private final a_2<d_2> writerProvider;

  private final a_2<A1.b_2> schedulerProvider;

  public EventDispatcherFactory(a_2<Executor> executorProvider,
      a_2<e_2> registryProvider, a_2<x_2> storeProvider,
      a_2<d_2> writerProvider, a_2<A1.b_2> schedulerProvider) {
    this.executorProvider = executorProvider;
    this.registryProvider = registryProvider;
    this.storeProvider = storeProvider;
    this.writerProvider = writerProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public EventDispatcher get() {
    // Providers are read on every get(), not at construction, so sharing and lifetime of the
    // collaborators are up to the providers.
    return newDispatcher(executorProvider.get(), registryProvider.get(), storeProvider.get(), writerProvider.get(), schedulerProvider.get());
  }

  public static EventDispatcherFactory create(a_2<Executor> executorProvider,
      a_2<e_2> registryProvider, a_2<x_2> storeProvider,
      a_2<d_2> writerProvider, a_2<A1.b_2> schedulerProvider) {
    return new EventDispatcherFactory(executorProvider, registryProvider, storeProvider, writerProvider, schedulerProvider);
  }

  /**
   * Lets callers build a dispatcher from ready-made collaborators without going through providers.
   */
  public static EventDispatcher newDispatcher(Executor executor, e_2 registry,
      x_2 store, d_2 writer, A1.b_2 scheduler) {
    return new EventDispatcher(executor, registry, store, writer, scheduler);
  }
}
