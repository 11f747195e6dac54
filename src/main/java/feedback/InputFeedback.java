/*
 * Shakes an activity's whole content view sideways.
 */
package feedback;

import android.app.Activity;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class InputFeedback {

    public static void shake(Activity activity) {
        // The CycleInterpolator's sine swings the offset between -20 and +20 px four times over
        // 400 ms, ending back at 0.
        TranslateAnimation shake = new TranslateAnimation(0, 20, 0, 0);
        shake.setDuration(400);
        shake.setInterpolator(new CycleInterpolator(4));
        activity.findViewById(android.R.id.content).startAnimation(shake);
    }
}
