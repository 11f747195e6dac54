package y1;

import r1.p_2;

public interface x_2 {
  void b(p_2 transportContext, int attemptNumber);
}
