/*
 * Checks that TintHelper.setCheckBoxTint gives a CheckBox a button tint list. The checked state
 * must be the given color, and the default state must be a different color that is not fully
 * transparent.
 */
package widget.tint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TintHelperTest {
    @Test
    public void tintsCheckBox() {
        CheckBox box = new CheckBox(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light));
        TintHelper.setCheckBoxTint(box, Color.RED);

        ColorStateList tint = box.getButtonTintList();
        assertEquals(Color.RED, tint.getColorForState(new int[]{android.R.attr.state_checked}, 0));
        // RED is passed as the fallback, so a tint list with no matching default entry would also
        // fail the not-equals check below.
        int unchecked = tint.getColorForState(new int[0], Color.RED);
        assertNotEquals(Color.RED, unchecked);
        assertNotEquals(0, Color.alpha(unchecked));
    }
}
