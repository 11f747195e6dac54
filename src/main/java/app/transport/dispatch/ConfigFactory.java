package app.transport.dispatch;

import i4.a_2;

import di.b_2;
import di.d_2;

import app.transport.dispatch.f_2;

public final class ConfigFactory implements b_2<y1.f_2> {
  private final a_2<B1.a_2> configProvider;

  public ConfigFactory(a_2<B1.a_2> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public y1.f_2 get() {
    return provideConfig(configProvider.get());
  }

  public static ConfigFactory create(a_2<B1.a_2> configProvider) {
    return new ConfigFactory(configProvider);
  }

  /**
   * The result of f_2.a goes through d_2.c with a message about null results, so a null
   * configuration is not silently handed out.
   */
  public static y1.f_2 provideConfig(B1.a_2 scheduler) {
    return d_2.c(
        f_2.a(scheduler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
