/*
 * Checks that ScopedProvider.of runs its delegate once and hands back the same result on later
 * get() calls, counted by the lambda's single-slot array.
 */
package di;

import static org.junit.Assert.assertEquals;

import javax.inject.Provider;

import org.junit.Test;

public class ScopedProviderTest {
  @Test
  public void runsDelegateOnce() {
    int[] calls = {0};
    Provider once = ScopedProvider.of(() -> "value" + ++calls[0]);
    assertEquals("value1", once.get());
    assertEquals("value1", once.get());
    assertEquals(1, calls[0]);
  }
}
