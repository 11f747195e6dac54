package app.uncaught;

import core.BaseDispatcher;
import core.SchedulingSupport;

import markers.ConstructorMarker;

public abstract class AbstractRequestTask extends BaseDispatcher implements SchedulingSupport {
    private AbstractRequestTask() {}

    /**
     * Subclasses must go through this constructor because the no-arg one is private.
     */
    public AbstractRequestTask(ConstructorMarker marker) {
        this();
    }
}
