package z1;

import r1.i_2;
import r1.p_2;

public interface d_2 {
  void W(p_2 transportContext, i_2 event);
}
