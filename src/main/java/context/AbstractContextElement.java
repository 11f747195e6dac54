/*
 * Base for context elements that carry a fixed key, given once at construction and returned by
 * getKey.
 */
package context;

public abstract class AbstractContextElement implements ExecutionContext {
    private final Key<?> key;

    protected AbstractContextElement(Key<?> key) {
        this.key = key;
    }

    public Key<?> getKey() {
        return key;
    }
}
