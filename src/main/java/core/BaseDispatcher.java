package core;

public abstract class BaseDispatcher {
    protected BaseDispatcher() {}
}
