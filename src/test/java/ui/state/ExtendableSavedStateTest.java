/*
 * Checks that ExtendableSavedState survives writeToParcel and CREATOR: a Bundle stored under
 * "pager" comes back as the only entry, with its int intact.
 */
package ui.state;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtendableSavedStateTest {
    @Test
    public void roundTripsThroughParcel() {
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle extra = new Bundle();
        extra.putInt("page", 3);
        state.states.put("pager", extra);

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts from what was just written.
        parcel.setDataPosition(0);
        ExtendableSavedState restored = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(1, restored.states.size());
        assertEquals(3, ((Bundle) restored.states.get("pager")).getInt("page"));
    }
}
