/*
 * Reads the launcher Intent from the package manager, loads its activity class by name and drives
 * it through setup under Robolectric, then lets five seconds of main-looper time pass. print then
 * walks the decor view depth-first, logging each visible view's class, resource name, text and
 * screen box. Finally the decor view is drawn into an ARGB bitmap, which is saved as a PNG.
 */
package ir.velderex.editfilm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, the way a launcher does: the manifest's launcher Intent under the app's
 * own Application, in a 720x1280 window. Prints the screen that is up with its visible views and writes
 * target/launch.png. Not a test (CI does not run it); the README names the command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher Intent names its component only by class name, and asSubclass throws if
        // that class is not an Activity.
        Class<? extends Activity> start = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the window is attached
        // before it is read.
        Activity activity = Robolectric.buildActivity(start, intent).setup().get();
        // Runs posted work and delayed messages due within five seconds, so timers started at
        // launch can settle before the screen is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        print(root, "  ");

        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        // try-with-resources closes the stream even when compress fails; FileOutputStream throws
        // if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree, because its
        // children are never reached.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        String line = indent + view.getClass().getSimpleName();
        // Only views with an id get a name; the lookup throws for ids that are not resource
        // entries, and the catch drops the name for them.
        if (view.getId() != View.NO_ID && view.getResources() != null) {
            try {
                line += " @id/" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        // Each line reads indent, class, optional @id and quoted text, then [x,y WxH] in screen
        // pixels; a 720x96 view at the top left prints [0,0 720x96].
        System.out.println(line + " [" + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight() + "]");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level adds two spaces of indent, so nesting depth shows in the output.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
