/*
 * Interface for execution contexts, with an empty generic Key type used to tag elements.
 */
package context;

public interface ExecutionContext {
    interface Key<E> {}
}
