package A1;

public interface b_2 {
  <T> T b(a_2<T> criticalSection);

  interface a_2<T> {
    T a();
  }
}
