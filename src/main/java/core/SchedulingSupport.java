package core;

public interface SchedulingSupport {}
