/*
 * Gives editor tests a fresh temporary folder and a set of helpers. open writes a bitmap as a PNG
 * working file and starts EditPhotoActivity on it through the "inputUrl" extra. tapTool and
 * runTool then drive one tool's fragment, and idle and await pump the main looper. before and
 * after bracket each test, so the RxJava scheduler override never carries over into other tests.
 */
package editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gallery.TwoLineSeekBar;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.EditPhotoActivity;
import com.mivazo.photography.photogalleryhd.gallery.R;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import model.EditTool;

/** Runs the editor on a PNG working file; Rx io work runs inline, the main looper is idled by hand. */
public class EditorRule extends TemporaryFolder {
    /**
     * Path of the working file written by open; null until open runs. Tests read the edited result
     * back from it.
     */
    public String path;

    @Override
    protected void before() throws Throwable {
        super.before();
        // Every request for the io scheduler gets the trampoline, so that work runs on the calling
        // test thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @Override
    protected void after() {
        // Clears every RxJava plugin hook, not only the io one, before the folder is deleted.
        RxJavaPlugins.reset();
        super.after();
    }

    /**
     * Creates an ARGB_8888 bitmap where every pixel has one color. For example, filled(40, 30,
     * Color.RED) is a solid red 40×30 image.
     */
    public static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public EditPhotoActivity open(Bitmap source) throws IOException {
        // Each call overwrites the same work.png in the rule's folder.
        path = new File(getRoot(), "work.png").getPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless and ignores the quality value, so the saved file keeps the source's
            // exact pixels.
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("inputUrl", path);
        EditPhotoActivity activity = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
        // Lets the editor's posted loading work finish before the activity is handed back.
        idle();
        return activity;
    }

    /** Taps the tool's row in the editor's strip and returns the screen it opens over the editor. */
    public static Fragment tapTool(EditPhotoActivity activity, EditTool tool) {
        RecyclerView tools = activity.findViewById(R.id.toolsRecycler);
        // The strip's adapter position is taken to be the tool's ordinal, so the strip must list
        // tools in EditTool's declaration order. Scrolling first makes sure that row's view holder
        // exists.
        tools.scrollToPosition(tool.ordinal());
        idle();
        tools.findViewHolderForAdapterPosition(tool.ordinal()).itemView.performClick();
        idle();
        // Returns whatever fragment now occupies fragment_container, which is the tool's screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Opens the tool on the source, moves its slider to value, saves, and returns the working file as written. */
    public Bitmap runTool(Bitmap source, EditTool tool, int seekBarId, float value, int saveId) throws IOException {
        EditPhotoActivity activity = open(source);
        Fragment screen = tapTool(activity, tool);
        ((TwoLineSeekBar) screen.requireView().findViewById(seekBarId)).setValue(value);
        // Clicks the view with saveId, then idles so the save and the return to the editor finish.
        screen.requireView().findViewById(saveId).performClick();
        idle();
        ImageEditFragment editor = (ImageEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The editor fragment back in the container must report the width of the file as saved.
        assertEquals(saved.getWidth(), editor.imageWidth);
        return saved;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart (about 5 seconds), idling the looper each time. It
        // returns quietly on timeout, so the caller must assert the outcome itself.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }
}
