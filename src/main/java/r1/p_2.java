package r1;

public interface p_2 {
  String b();
}
