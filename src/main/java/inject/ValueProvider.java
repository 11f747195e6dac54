package inject;

public interface ValueProvider {
  Object get();
}
