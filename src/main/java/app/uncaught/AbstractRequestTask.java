/*
 * Abstract coroutine main dispatcher that also implements Delay; its public constructor takes a
 * DefaultConstructorMarker and calls the private one.
 */
package app.uncaught;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class AbstractRequestTask extends MainCoroutineDispatcher implements Delay {
    private AbstractRequestTask() {}

    public AbstractRequestTask(DefaultConstructorMarker marker) {
        this();
    }
}
