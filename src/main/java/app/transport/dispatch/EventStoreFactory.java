/*
 * Supplies the WorkScheduler to the dependency-injection graph. provideEventStore passes a
 * context, an EventStore, a SchedulerConfig and a Clock to
 * SchedulingModule_WorkSchedulerFactory.workScheduler.
 */
package app.transport.dispatch;

import android.content.Context;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import com.google.android.datatransport.runtime.scheduling.SchedulingModule_WorkSchedulerFactory;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.time.Clock;

/**
 * Each get() call builds a new WorkScheduler from the current values of the four providers.
 */
public final class EventStoreFactory implements Factory<WorkScheduler> {
  private final Provider<Context> contextProvider;

  /**
   * Its EventStore is passed to the work scheduler as the second argument.
   */
  private final Provider<EventStore> writerProvider;

  private final Provider<SchedulerConfig> configProvider;

  /**
   * Despite its name, this provider supplies the Clock passed as the last argument.
   */
  private final Provider<Clock> schedulerProvider;

  public EventStoreFactory(Provider<Context> contextProvider, Provider<EventStore> writerProvider,
      Provider<SchedulerConfig> configProvider, Provider<Clock> schedulerProvider) {
    this.contextProvider = contextProvider;
    this.writerProvider = writerProvider;
    this.configProvider = configProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public WorkScheduler get() {
    // Provider values are taken in the order of provideEventStore's parameters: context, store,
    // config, clock.
    return provideEventStore(contextProvider.get(), writerProvider.get(), configProvider.get(), schedulerProvider.get());
  }

  /**
   * Only stores the providers, and none of them is read until get.
   */
  public static EventStoreFactory create(Provider<Context> contextProvider,
      Provider<EventStore> writerProvider, Provider<SchedulerConfig> configProvider,
      Provider<Clock> schedulerProvider) {
    return new EventStoreFactory(contextProvider, writerProvider, configProvider, schedulerProvider);
  }

  /**
   * Same null-result guard as the other provide methods, applied to the scheduler built by
   * SchedulingModule_WorkSchedulerFactory.workScheduler.
   */
  public static WorkScheduler provideEventStore(Context context, EventStore writer,
      SchedulerConfig config, Clock scheduler) {
    // A null scheduler makes checkNotNull throw a NullPointerException with the given message, so
    // null is never returned.
    return Preconditions.checkNotNull(
        SchedulingModule_WorkSchedulerFactory.workScheduler(context, writer, config, scheduler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
