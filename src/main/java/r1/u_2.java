package r1;

public final class u_2 {
  private u_2() {}
}
