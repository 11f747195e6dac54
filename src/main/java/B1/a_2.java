package B1;

public interface a_2 {}
