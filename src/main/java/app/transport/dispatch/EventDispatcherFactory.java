/*
 * Supplies EventDispatcher instances to the dependency-injection graph. get reads each of the five
 * providers once and passes the values to newDispatcher, so every call yields a new dispatcher,
 * and nothing is cached here.
 */
package app.transport.dispatch;

import javax.inject.Provider;

import java.util.concurrent.Executor;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class EventDispatcherFactory implements Factory<EventDispatcher> {
  private final Provider<Executor> executorProvider;

  private final Provider<BackendRegistry> registryProvider;

  private final Provider<WorkScheduler> storeProvider;

  private final Provider<EventStore> writerProvider;

  private final Provider<SynchronizationGuard> schedulerProvider;

  public EventDispatcherFactory(Provider<Executor> executorProvider,
      Provider<BackendRegistry> registryProvider, Provider<WorkScheduler> storeProvider,
      Provider<EventStore> writerProvider, Provider<SynchronizationGuard> schedulerProvider) {
    this.executorProvider = executorProvider;
    this.registryProvider = registryProvider;
    this.storeProvider = storeProvider;
    this.writerProvider = writerProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public EventDispatcher get() {
    // The store provider supplies the WorkScheduler and the scheduler provider supplies the
    // SynchronizationGuard, following EventDispatcher's field names rather than their types.
    return newDispatcher(executorProvider.get(), registryProvider.get(), storeProvider.get(), writerProvider.get(), schedulerProvider.get());
  }

  /**
   * This static creation point only stores the providers, and none of them is read until get is
   * called.
   */
  public static EventDispatcherFactory create(Provider<Executor> executorProvider,
      Provider<BackendRegistry> registryProvider, Provider<WorkScheduler> storeProvider,
      Provider<EventStore> writerProvider, Provider<SynchronizationGuard> schedulerProvider) {
    return new EventDispatcherFactory(executorProvider, registryProvider, storeProvider, writerProvider, schedulerProvider);
  }

  /**
   * Builds a dispatcher from values that are already resolved, bypassing the providers.
   */
  public static EventDispatcher newDispatcher(Executor executor, BackendRegistry registry,
      WorkScheduler store, EventStore writer, SynchronizationGuard scheduler) {
    return new EventDispatcher(executor, registry, store, writer, scheduler);
  }
}
