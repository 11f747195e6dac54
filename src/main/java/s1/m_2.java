package s1;

import r1.i_2;

public interface m_2 {
  i_2 b(i_2 event);
}
