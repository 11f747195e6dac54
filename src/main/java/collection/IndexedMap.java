package collection;

import androidx.collection.SimpleArrayMap;

public class IndexedMap<K, V> extends SimpleArrayMap<K, V> {
    public IndexedMap() {}

    public IndexedMap(int capacity) {
        super(capacity);
    }
}
