package app.transport.dispatch;

import p1.h_2;
import r1.i_2;
import r1.p_2;

public interface e_2 {
  void a(p_2 event, i_2 context, h_2 callback);
}
