package p1;

public interface h_2 {
  void a(Exception error);
}
