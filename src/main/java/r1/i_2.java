package r1;

public interface i_2 {}
