package app.transport.dispatch;

public final class f_2 {
  private f_2() {}

  public static y1.f_2 a(B1.a_2 clock) {
    return new y1.f_2();
  }
}
