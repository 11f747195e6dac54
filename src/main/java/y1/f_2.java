package y1;

public final class f_2 {}
