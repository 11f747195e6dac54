package app.transport.dispatch;

import android.content.Context;

import i4.a_2;

import di.b_2;
import di.d_2;

import app.transport.dispatch.h_2;

import y1.f_2;
import y1.x_2;

/**
 * Each get() call builds a new x_2 store from the current values of the four providers.
 */
public final class EventStoreFactory implements b_2<x_2> {
  private final a_2<Context> contextProvider;

  private final a_2<z1.d_2> writerProvider;

  private final a_2<f_2> configProvider;

  private final a_2<B1.a_2> schedulerProvider;

  public EventStoreFactory(a_2<Context> contextProvider, a_2<z1.d_2> writerProvider,
      a_2<f_2> configProvider, a_2<B1.a_2> schedulerProvider) {
    this.contextProvider = contextProvider;
    this.writerProvider = writerProvider;
    this.configProvider = configProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public x_2 get() {
    // Provider values are passed in the same order as the parameters of provideEventStore.
    return provideEventStore(contextProvider.get(), writerProvider.get(), configProvider.get(), schedulerProvider.get());
  }

  public static EventStoreFactory create(a_2<Context> contextProvider,
      a_2<z1.d_2> writerProvider, a_2<f_2> configProvider,
      a_2<B1.a_2> schedulerProvider) {
    return new EventStoreFactory(contextProvider, writerProvider, configProvider, schedulerProvider);
  }

  /**
   * Same null-result guard as the other provide methods, applied to the store built by h_2.a.
   */
  public static x_2 provideEventStore(Context context, z1.d_2 writer,
      f_2 config, B1.a_2 scheduler) {
    return d_2.c(
        h_2.a(context, writer, config, scheduler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
