package di;

public final class d_2 {
  private d_2() {}

  public static <T> T c(T reference, String errorMessage) {
    if (reference == null) {
      throw new NullPointerException(errorMessage);
    }
    return reference;
  }
}
