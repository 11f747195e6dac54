package font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the assets folder "fonts/<name>.ttf", loaded once per name. A missing font
 * gives Typeface.DEFAULT.
 */
public class TypefaceLoader {

    private static final HashMap<String, Typeface> cache = new HashMap<>();

    public static synchronized Typeface load(Context context, String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
            cache.put(name, typeface);
        }
        return typeface;
    }
}
