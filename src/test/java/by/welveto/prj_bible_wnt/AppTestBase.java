package by.welveto.prj_bible_wnt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app's screens as Android joins them; each screen's loading task runs in place. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void runTasksInPlace() {
        // AsyncTask background work runs on the calling thread. Its result is still posted to the
        // main looper, so idle() is needed before the screen shows it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The launcher screen: it counts the launch and creates the database. */
    static PreviewActivity launch() {
        return start(PreviewActivity.class, new Intent());
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // does.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Handles the posted task results, so callers see loaded lists.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Measures and lays the screen's window out at the given size, as a phone does between taps. */
    static void layOut(Activity screen, int width, int height) {
        View window = screen.getWindow().getDecorView();
        // EXACTLY fixes the window to these pixel sizes no matter what the content asks for.
        window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, width, height);
    }

    static void click(View view) {
        // Tests that call performClick directly skip this idle and check the screen before the
        // posted result arrives.
        view.performClick();
        idle();
    }

    /** Types text into a field and presses Enter on it. */
    static void enter(EditText field, String text) {
        field.setText(text);
        // Only ACTION_DOWN is sent, so the field must act on key down.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** The screen or app that the activity started last. */
    static Intent next(Activity activity) {
        // Each call takes the intent off the shadow's queue. A second call gives the following
        // intent, or null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.item_list);
        // Builds a new row from the adapter instead of reading on-screen children, so it works
        // without a layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    static int rows(Activity activity) {
        ListView list = activity.findViewById(R.id.item_list);
        // A list with no adapter yet counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(PreviewActivity.APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /** A chapter of Matthew as the book list, a bookmark or a search result opens it. */
    static Intent matthew(String chapter, String verse) {
        // All extras are strings, numbers included. The id 40 and the 28 chapters match the test
        // database.
        return new Intent().putExtra("id_book", "40").putExtra("book", "Matthew")
                .putExtra("count_chapter", "28").putExtra("num_chapter", chapter)
                .putExtra("num_verse", verse);
    }
}
