package app.transport.dispatch;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;

public final class ConfigFactory implements Factory<SchedulerConfig> {
  private final Provider<Clock> configProvider;

  public ConfigFactory(Provider<Clock> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public SchedulerConfig get() {
    return provideConfig(configProvider.get());
  }

  public static ConfigFactory create(Provider<Clock> configProvider) {
    return new ConfigFactory(configProvider);
  }

  /**
   * The result of SchedulerConfig.getDefault goes through Preconditions.checkNotNull with a
   * message about null results, so a null configuration is not silently handed out.
   */
  public static SchedulerConfig provideConfig(Clock scheduler) {
    return Preconditions.checkNotNull(
        SchedulerConfig.getDefault(scheduler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
