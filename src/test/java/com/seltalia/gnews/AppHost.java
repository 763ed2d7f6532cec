package com.seltalia.gnews;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.seltalia.gnews.server.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host: starts the backend stand-in on a free loopback port, points the app at it
 * ({@code gnews.server}), starts the manifest's launcher activity with the manifest's Application in
 * Robolectric, idles the main looper through the splash (following each activity the app starts),
 * then prints the activity in front with its visible views and saves a picture of its window under
 * target/ where Robolectric's native graphics renders it.
 * <p>
 * Run with {@code mvn test -Prun}. {@code -Dgnews.clicks=id1,id2} taps the views with those id names
 * in turn, as a user would, each on the screen in front at that moment; an item {@code id=text} types
 * the text into that field instead, and {@code id#n} taps the n-th view with that id (rows of a
 * list). A toast the app shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private static ShadowActivity.PermissionsRequest lastAsked;
    private static Toast lastToast;
    /** The activities started, oldest first. */
    private static final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    /** The activities of the task that are paused under another one. */
    private static final Set<Activity> paused = new HashSet<>();

    @Test
    public void run() throws Exception {
        BackendStandIn server = BackendStandIn.start(0);
        System.setProperty("gnews.server", server.getBaseUrl());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
            if (info == null) throw new IllegalStateException("no launcher activity in the manifest");
            launcher.setClassName(context, info.activityInfo.name);
            Activity front = start(launcher);
            front = settle(front);
            String clicks = System.getProperty("gnews.clicks", "");
            for (String item : clicks.split(",")) {
                String[] idAndText = item.trim().split("=", 2);
                String[] idAndIndex = idAndText[0].split("#", 2);
                String id = idAndText[0];
                if (id.isEmpty()) continue;
                View target = idAndIndex.length == 2
                        ? nth(front, idAndIndex[0], Integer.parseInt(idAndIndex[1])) : find(front, id);
                if (target == null) {
                    System.out.println("no visible view '" + id + "' on " + front.getClass().getName());
                    continue;
                }
                if (idAndText.length == 2) {
                    System.out.println("type " + id + " " + idAndText[1]);
                    type((TextView) target, idAndText[1]);
                } else {
                    System.out.println("tap " + id);
                    target.performClick();
                }
                front = settle(front);
            }
            System.out.println("In front: " + front.getClass().getName());
            for (View root : windowRoots(front)) print(root, 1);
            save(front);
        } finally {
            server.stop();
        }
    }

    /**
     * Starts the activity the intent names. A singleTask activity that is already running gets the
     * intent (onNewIntent) instead, and the activities above it end, as in a real task. The activity
     * below a new one pauses, and resumes when it is in front again.
     */
    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0);
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (int i = 0; i < task.size(); i++) {
                ActivityController<? extends Activity> running = task.get(i);
                if (running.get().getClass().getName().equals(info.name) && !running.get().isFinishing()) {
                    while (task.size() > i + 1) end(task.remove(task.size() - 1));
                    running.newIntent(intent);
                    if (paused.remove(running.get())) running.resume();
                    return running.get();
                }
            }
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
        if (!task.isEmpty() && paused.add(task.get(task.size() - 1).get())) task.get(task.size() - 1).pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        task.add(controller);
        return controller.get();
    }

    /** Types the text at the field's cursor, one character at a time, as a keyboard would. */
    private static void type(TextView field, String text) {
        field.requestFocus();
        for (char c : text.toCharArray()) {
            field.getEditableText().insert(Math.max(0, field.getSelectionEnd()), String.valueOf(c));
        }
    }

    private static void end(ActivityController<? extends Activity> controller) {
        if (controller.get().isDestroyed()) return;
        if (!controller.get().isFinishing()) controller.get().finish();
        if (!paused.remove(controller.get())) controller.pause();
        controller.stop().destroy();
    }

    /**
     * Idles the main looper a few seconds at a time and follows each activity the app starts. A
     * runtime permission the app asks for is allowed, as the user would on the system's dialog
     * (which Robolectric does not draw), and the answer goes back to the activity.
     */
    private static Activity settle(Activity front) throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100); // lets answers from the backend stand-in arrive in real time
            ShadowActivity.PermissionsRequest asked = shadowOf(front).getLastRequestedPermission();
            if (asked != null && asked != lastAsked) {
                lastAsked = asked;
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                System.out.println("allowed " + String.join(",", asked.requestedPermissions));
                front.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]); // 0: PERMISSION_GRANTED
            }
            Toast toast = ShadowToast.getLatestToast();
            if (toast != null && toast != lastToast) {
                lastToast = toast;
                System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
            }
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("started " + next.getComponent().getClassName());
                front = start(next);
            } else if (front.isFinishing() && task.size() > 1) {
                // the activity in front ended: the one below it comes back
                System.out.println("finished " + front.getClass().getName());
                end(task.remove(task.size() - 1));
                ActivityController<? extends Activity> below = task.get(task.size() - 1);
                if (paused.remove(below.get())) below.resume();
                front = below.get();
            }
        }
        return front;
    }

    /** The view with that id in the window on top that holds it: a dialog lies above its activity. */
    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) return null;
        View found = null;
        for (View root : windowRoots(activity)) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) found = view;
        }
        return found;
    }

    /** The n-th (from 1) shown view with that id in the activity's window, in layout order. */
    private static View nth(Activity activity, String idName, int n) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(),
                activity.getResources().getIdentifier(idName, "id", activity.getPackageName()), found);
        return n >= 1 && n <= found.size() ? found.get(n - 1) : null;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** The roots of the activity's window and then of its dialogs and popups, oldest first. */
    private static List<View> windowRoots(Activity front) {
        List<View> roots = new ArrayList<>();
        View activityRoot = front.getWindow().getDecorView().getRootView();
        roots.add(activityRoot);
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            Context context = root.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (root != activityRoot && context == front) roots.add(root);
        }
        return roots;
    }

    private static void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made at run time has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), depth + 1);
        }
    }

    private static void save(Activity activity) {
        try {
            View root = activity.getWindow().getDecorView().getRootView();
            if (root.getWidth() == 0 || root.getHeight() == 0) return;
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target", "apphost-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("picture: " + out.getAbsolutePath());
        } catch (Exception | LinkageError e) {
            System.out.println("no picture: " + e);
        }
    }
}
