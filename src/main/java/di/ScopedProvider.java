package di;

import javax.inject.Provider;

/**
 * A {@link Provider} that memoizes the value returned from a specified delegate.
 *
 * <p>The delegate could return {@code null} safely. Once {@link #get()} method is called on this
 * provider, the value cached will be returned ({@code null} could be cached as well).
 */
public final class ScopedProvider implements Provider {
  /**
   * Sentinel distinct from null, so a cached null still counts as initialized.
   */
  private static final Object UNINITIALIZED = new Object();

  /** The underlying delegate */
  private volatile Provider delegate;
  private volatile Object value = UNINITIALIZED;

  private ScopedProvider(Provider delegate) {
    this.delegate = delegate;
  }

  public static Provider of(Provider delegate) {
    NullChecks.checkNotNull(delegate);

    // Returns an existing ScopedProvider as is rather than stacking a second cache on it.
    if (delegate instanceof ScopedProvider) {
      return delegate;
    }

    return new ScopedProvider(delegate);
  }

  /**
   * Throws if a recursive call produced a different instance than the one already cached,
   * otherwise returns the new instance.
   */
  public static Object checkRecursion(final Object existingScopedInstance, Object newScopedInstance) {
    if (existingScopedInstance != UNINITIALIZED
      && (existingScopedInstance != newScopedInstance)) {
      throw
           new IllegalStateException(
              "Scoped provider was invoked recursively returning "
                + "different results: "
                  + existingScopedInstance
                  + " & "
                  + newScopedInstance
                  + ". This is likely due to a circular dependency.");
    }
    return newScopedInstance;
  }

  /**
   * Returns the cached value, or uses the delegate to get the value first and then cache the value.
   *
   * <p>The cached value is returned, even if {@code null}.
   */
  @Override
  public Object get() {
    Object result = value;
    // Double-checked locking. The volatile read skips the lock once a value is cached, and the
    // recheck inside keeps the delegate to one successful call. If the delegate throws, nothing is
    // cached and the next call retries.
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = value;
        if (result == UNINITIALIZED) {
          result = delegate.get();
          // Passes the current value rather than the sentinel. A delegate that calls back into
          // get() on the same thread re-enters the lock and may already have cached a value, which
          // must be the same instance.
          value = checkRecursion(value, result);
          // Once we call the delegate, null the reference so GC can happen.
          delegate = null;
        }
      }
    }
    return result;
  }
}
