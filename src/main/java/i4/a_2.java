package i4;

import inject.ValueProvider;

public interface a_2<T> extends ValueProvider {
  @Override
  T get();
}
