package di;

import i4.a_2;

public interface b_2<T> extends a_2<T> {}
