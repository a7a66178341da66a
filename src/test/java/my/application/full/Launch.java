package my.application.full;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.torrazo.controls.TableControl;
import com.torrazo.core.CoreApplication;
import com.torrazo.core.EmptyWindow;
import com.torrazo.richclient.remote.HandshakeTest.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start under Robolectric (not a test: surefire runs it only when asked for with -Dtest=Launch):
 * builds the launcher activity as Android would, runs the main looper while the client starts, opens
 * each activity that the client starts, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * Starts the launcher, runs the app until its first window (an EmptyWindow) is open, at most 30 s, then for the
     * given time more; returns the screen's text.
     */
    public static String start(Intent intent, long millis) throws InterruptedException {
        // the user granted the app the storage permission it asks for at its start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() runs create, start and resume, as Android does for a launched activity.
        Robolectric.buildActivity(DevActivity.class, intent).setup();
        return runUntilWindow(millis);
    }

    /** Runs the app until an EmptyWindow is open, at most 30 s, then for the given time more. */
    public static String runUntilWindow(long millis) throws InterruptedException {
        // The 30 s limit is wall-clock time; when it passes without a window the app still runs
        // for the given time and the screen is returned anyway.
        long end = System.currentTimeMillis() + 30000;
        while (!(CoreApplication.getInstance().currentActivity instanceof EmptyWindow) && System.currentTimeMillis() < end)
            runUntilIdle(100);
        return runUntilIdle(millis);
    }

    public static String runUntilIdle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper so far.
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric only records the activities the app starts; each is built here. Each
            // intent is returned once, and one without a component names no class, so it is
            // skipped.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null)
                open(next);
            // Real time passes between looper passes, so work on other threads can go on.
            Thread.sleep(50);
        }
        return screen();
    }

    @SuppressWarnings("unchecked")
    private static void open(Intent intent) {
        try {
            // The component's class is taken to be an Activity; a class that cannot be found ends
            // the run with IllegalStateException.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The current window's title and each view's text, then the dialog that is showing, if any. */
    public static String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = CoreApplication.getInstance().currentActivity;
        if (activity != null) {
            // The action bar's title when there is one, else the activity's own title.
            CharSequence title = activity.getActionBar() != null ? activity.getActionBar().getTitle() : activity.getTitle();
            out.append("window: ").append(activity.getClass().getSimpleName()).append(" \"").append(title).append("\"\n");
            describe(activity.getWindow().getDecorView(), out);
        }
        // The latest dialog may already be dismissed, so only a showing one is described.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:");
            if (dialog instanceof AlertDialog)
                out.append(" \"").append(shadowOf((AlertDialog) dialog).getTitle()).append("\" ").append(shadowOf((AlertDialog) dialog).getMessage());
            out.append('\n');
            describe(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        // Returns before the recursion, so the children of a hidden view are left out too.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // CompoundButton is tested before TextView because it is one; in the other order its
        // checked state would never be shown.
        if (view instanceof CompoundButton)
            out.append("  ").append(view.getClass().getSimpleName()).append(" \"").append(((TextView) view).getText())
                    .append("\" ").append(((CompoundButton) view).isChecked() ? "[x]" : "[ ]").append('\n');
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("  ").append(view.getClass().getSimpleName()).append(" \"").append(((TextView) view).getText()).append("\"\n");
        else if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null)
            out.append("  ").append(view.getClass().getSimpleName()).append(" \"").append(((Spinner) view).getSelectedItem()).append("\"\n");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                describe(((ViewGroup) view).getChildAt(i), out);
    }

    /** The visible views of the type under the view, in their order (a table's rows are looked into only for a table). */
    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE)
            found.add(type.cast(view));
        // Only the visibility of a match is checked: children of a hidden group are still
        // searched. A table's rows are searched only when looking for tables.
        if (view instanceof ViewGroup && !(view instanceof TableControl && type != TableControl.class))
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    /** The launcher's intent for a link whose query names the application URL ("url=..."). */
    public static Intent link(String url) {
        // The URL is appended without encoding, so the link's data string is exactly this text;
        // LaunchArgsTest compares against it.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/start?url=" + url));
    }

    /**
     * Starts the app with the application URL given with -Durl=, else with the sample application
     * (stubs/appserver/sample) served by the application-server stand-in on a free port.
     */
    @Test
    public void launch() throws Exception {
        CoreApplication.getInstance().ClearOldData();
        String url = System.getProperty("url");
        // The server is started only when no -Durl is given, and it is stopped in finally so its
        // port is freed even when the start fails.
        StandIn server = url == null ? new StandIn(StandIn.sample()) : null;
        try {
            if (server != null)
                url = server.url() + "?appname=Sample&prgname=Main";
            // -Dmillis sets how long the app runs after its window opens; 8000 ms by default.
            System.out.println(start(link(url), Long.getLong("millis", 8000)));
        } finally {
            if (server != null)
                server.stop();
        }
    }
}
