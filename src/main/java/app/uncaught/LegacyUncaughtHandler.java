/*
 * Context element keyed by ExceptionHandler.KEY that, on API 26 and 27 only, passes an exception
 * to the handler returned by Thread's getUncaughtExceptionPreHandler method, found by reflection.
 * getPreHandler looks the method up once and caches the result. handleException invokes it and
 * calls the handler with the current thread. On other API levels, or when no handler is found,
 * nothing happens.
 */
package app.uncaught;

import context.AbstractContextElement;
import context.ExecutionContext;
import core.ExceptionHandler;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class LegacyUncaughtHandler extends AbstractContextElement implements ExceptionHandler {
    // Holds "this" until the pre-handler lookup has run, then the Method or null
    private volatile Object preHandler = this;

    public LegacyUncaughtHandler() {
        super(ExceptionHandler.KEY);
    }

    private Method getPreHandler() {
        // Anything other than this means the lookup already ran, including a cached null, so a
        // failed lookup is not retried.
        Object cached = this.preHandler;
        if (cached != this) {
            return (Method) cached;
        }
        Method method = null;
        try {
            Method m = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
            // Only a public static method is kept, because handleException invokes it with a null
            // target.
            if (Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers())) {
                method = m;
            }
        } catch (Throwable ignored) {
        }
        // Stores the outcome, null if the method is missing or not public static, since any
        // Throwable during lookup is ignored.
        this.preHandler = method;
        return method;
    }

    @Override
    public void handleException(ExecutionContext context, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        int sdk = Build.VERSION.SDK_INT;
        // O <= sdk < P limits this to API 26 and 27.
        if (Build.VERSION_CODES.O <= sdk && sdk < Build.VERSION_CODES.P) {
            Method preHandlerMethod = getPreHandler();
            Thread.UncaughtExceptionHandler h = null;
            // Errors from invoke propagate as the declared exceptions; a result that is not an
            // UncaughtExceptionHandler is ignored.
            Object result = preHandlerMethod != null ? preHandlerMethod.invoke(null, new Object[0]) : null;
            if (result instanceof Thread.UncaughtExceptionHandler) {
                h = (Thread.UncaughtExceptionHandler) result;
            }
            if (h != null) {
                h.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
