/*
 * Applies a given accent color to checkboxes, radio buttons and edit texts through
 * ColorStateLists, using the theme's colorControlNormal for the other states. Edit texts also get
 * their text cursor tinted by reflection on TextView internals.
 */
package widget.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.lang.reflect.Field;

import androidx.appcompat.R;

import com.afollestad.materialdialogs.util.DialogUtils;

public abstract class TintHelper {

    /**
     * ColorStateList uses the first state set that matches, so order matters: disabled views get
     * colorControlNormal, enabled views that are neither pressed nor focused get it too, and the
     * empty set at the end catches the rest. For an enabled, focused field, entry 0 fails on
     * enabled, entry 1 fails on focused, and entry 2 yields color.
     */
    private static ColorStateList createColorStateList(Context context, int color) {
        final int[][] states = new int[3][];
        final int[] colors = new int[3];

        states[0] = new int[]{-android.R.attr.state_enabled};
        colors[0] = DialogUtils.resolveColor(context, R.attr.colorControlNormal);

        states[1] = new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused};
        colors[1] = DialogUtils.resolveColor(context, R.attr.colorControlNormal);

        states[2] = new int[]{};
        colors[2] = color;
        return new ColorStateList(states, colors);
    }

    // Tints the text cursor through TextView's private fields.
    private static void setCursorTint(EditText editText, int color) {
        // Reads the cursor drawable resource id from TextView, loads two separately tinted copies
        // and stores them in the editor's cursor drawable field. If any field is absent or
        // inaccessible, the exception is printed and the cursor keeps its default look.
        try {
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Unchecked boxes take the theme's colorControlNormal and checked boxes take primary_color.
     */
    public static void setCheckBoxTint(CheckBox checkBox, int primary_color) {

        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        int[] colors = new int[]{
                DialogUtils.resolveColor(checkBox.getContext(), R.attr.colorControlNormal),
                primary_color
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        checkBox.setButtonTintList(colorStateList);
    }

    public static void setEditTextTint(EditText editText, int primary_color) {
        final ColorStateList editTextTint = createColorStateList(editText.getContext(), primary_color);
        // AppCompatEditText instances take the tint through setSupportBackgroundTintList; other EditTexts use
        // the platform setter.
        if (editText instanceof AppCompatEditText) {
            ((AppCompatEditText) editText).setSupportBackgroundTintList(editTextTint);
        } else {
            editText.setBackgroundTintList(editTextTint);
        }
        // The background tint list covers only the background, so the cursor gets the same color
        // separately.
        setCursorTint(editText, primary_color);
    }

    /**
     * Same two-state scheme as setCheckBoxTint, applied to the radio button's button drawable.
     */
    public static void setRadioButtonTint(RadioButton radioButton, int primary_color) {

        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        int[] colors = new int[]{
                DialogUtils.resolveColor(radioButton.getContext(), R.attr.colorControlNormal),
                primary_color
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        radioButton.setButtonTintList(colorStateList);
    }
}
