/*
 * Handler for exceptions raised under an execution context, looked up through the shared KEY.
 * Handling may itself throw ReflectiveOperationException.
 */
package core;

import context.ExecutionContext;

public interface ExceptionHandler {
    /**
     * The anonymous subclass creates one distinct key instance shared by all users.
     */
    ExecutionContext.Key<ExceptionHandler> KEY = new ExecutionContext.Key<ExceptionHandler>() {};

    void handleException(ExecutionContext context, Throwable exception) throws ReflectiveOperationException;
}
