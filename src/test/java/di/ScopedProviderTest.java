package di;

import static org.junit.Assert.assertEquals;

import inject.ValueProvider;

import org.junit.Test;

public class ScopedProviderTest {
  @Test
  public void runsDelegateOnce() {
    int[] calls = {0};
    ValueProvider once = ScopedProvider.of(() -> "value" + ++calls[0]);
    assertEquals("value1", once.get());
    assertEquals("value1", once.get());
    assertEquals(1, calls[0]);
  }
}
