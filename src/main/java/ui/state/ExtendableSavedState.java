/*
 * Carries a view's saved state plus a map of named Bundles through a Parcel. writeToParcel stores
 * the superclass state, the entry count, all keys as a string array and all values as a typed
 * Bundle array. The private Parcel constructor reads them back in the same order and rebuilds the
 * map pair by pair.
 */
package ui.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {

    /**
     * Keys must be Strings and values Bundles, since writeToParcel casts each entry to those
     * types.
     */
    public final SimpleArrayMap states;

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        states = new SimpleArrayMap();
    }

    private ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);

        // The arrays are sized to the count written first, so the array-filling reads receive
        // exactly N keys and N bundles, matched by index.
        final int N = in.readInt();
        String[] keys = new String[N];
        in.readStringArray(keys);
        Bundle[] savedStates = new Bundle[N];
        in.readTypedArray(savedStates, Bundle.CREATOR);
        states = new SimpleArrayMap(N);
        for (int i = 0; i < N; i++) {
            states.put(keys[i], savedStates[i]);
        }
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states + "}";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        final int N = states.size();
        out.writeInt(N);
        String[] keys = new String[N];
        Bundle[] savedStates = new Bundle[N];
        for (int i = 0; i < N; i++) {
            keys[i] = (String) states.keyAt(i);
            savedStates[i] = (Bundle) states.valueAt(i);
        }
        out.writeStringArray(keys);
        out.writeTypedArray(savedStates, 0);
    }

    /**
     * A ClassLoaderCreator, so the loader reaches AbsSavedState when the superclass state is
     * restored; the form without a loader passes null.
     */
    public static final Creator<ExtendableSavedState> CREATOR =
        new ClassLoaderCreator<ExtendableSavedState>() {
            @Override
            public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new ExtendableSavedState(in, loader);
            }

            @Override
            public ExtendableSavedState createFromParcel(Parcel in) {
                return new ExtendableSavedState(in, null);
            }

            @Override
            public ExtendableSavedState[] newArray(int size) {
                return new ExtendableSavedState[size];
            }
        };

}
