/*
 * Launches the app under Robolectric the way the system would, then prints the text of the
 * launcher screen's visible views. start asks the package manager for the package's launch intent
 * and loads the activity class that intent names. It takes the activity through setup and drains
 * the main looper, so work posted during startup has finished. It then walks the window's view
 * tree with print.
 */
package by.welveto.prj_bible_wnt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here: launches the manifest's launcher activity as
 * Android would, and prints what that screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String appPackage = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(appPackage);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible in turn, so the layout is
        // inflated before the decor view is read.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the messages the activity posted while starting, so text filled in after resume is
        // already on screen when printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + launcher.getSimpleName() + " of " + appPackage + "; the screen shows:");
        print(screen.getWindow().getDecorView());
    }

    /**
     * Depth-first walk. A view that is not VISIBLE is skipped along with its whole subtree. Any
     * TextView, including subclasses such as Button and EditText, prints its class and text. Any
     * ViewGroup then recurses into its children in index order.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
