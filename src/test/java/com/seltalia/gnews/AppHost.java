/*
 * run drives the whole session: it starts the launcher activity through start, and after the first
 * screen and after every click item it calls settle, which keeps the front activity current by
 * following the activities that are started and finished. find, tap, type and follow act on the
 * front screen, and print and save report it at the end. The static fields are shared by these
 * helpers for the one run: task is the back stack with its top last, and paused marks which of
 * them have been paused. lastAsked, lastToast and loaded remember what was already answered,
 * printed or reported, so each happens once.
 */
package com.seltalia.gnews;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.seltalia.gnews.server.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host: starts the backend stand-in on a free loopback port, points the app at it
 * ({@code gnews.server}), starts the manifest's launcher activity with the manifest's Application in
 * Robolectric, idles the main looper through the splash (following each activity the app starts),
 * then prints the activity in front with its visible views and saves a picture of its window and the
 * dialogs over it under target/ where Robolectric's native graphics renders it (a phone's xxhdpi
 * screen, the density of the app's images).
 * <p>
 * Run with {@code mvn test -Prun}. {@code -Dgnews.clicks=id1,id2} taps the views with those id names
 * in turn, as a user would, each on the screen in front at that moment; an item {@code id=text} types
 * the text into that field instead, {@code id:N} taps the N-th shown view with that id (from 0), or
 * turns a ViewPager to page N, {@code id/N} taps the view's N-th child (a row, a tab), and
 * {@code id>url} follows a link to url in the web page of that view. A WebView loads nothing here:
 * the host reports each page it is given as loaded, as the web engine would. A toast the app shows
 * is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class AppHost {

    /**
     * The last permission request answered; compared by identity, so the same request is not
     * granted again on every round of settle.
     */
    private static ShadowActivity.PermissionsRequest lastAsked;
    /**
     * The last toast printed, also compared by identity.
     */
    private static Toast lastToast;
    /** The activities started, oldest first. */
    private static final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    /** The activities of the task that are paused under another one. */
    private static final Set<Activity> paused = new HashSet<>();
    /** The page each WebView was last reported loaded with. */
    private static final Map<WebView, String> loaded = new WeakHashMap<>();

    @Test
    public void run() throws Exception {
        // Port 0 takes a free loopback port; its URL goes into gnews.server before any activity
        // starts.
        BackendStandIn server = BackendStandIn.start(0);
        // animation frames run as the looper's clock moves, as on a device, not all at once
        ShadowChoreographer.setPaused(true);
        System.setProperty("gnews.server", server.getBaseUrl());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            // The launcher activity is resolved from the manifest's MAIN/LAUNCHER filter within
            // the app's own package.
            ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
            if (info == null) throw new IllegalStateException("no launcher activity in the manifest");
            launcher.setClassName(context, info.activityInfo.name);
            Activity front = start(launcher);
            front = settle(front);
            // With no property, the list is one empty item, which the empty-id check skips, so the
            // host only settles and reports.
            String clicks = System.getProperty("gnews.clicks", "");
            for (String item : clicks.split(",")) {
                // An item is a link only if no '=' comes before its '>': name=a>b is typed as a>b,
                // not followed, because link[0] then holds '='.
                String[] link = item.trim().split(">", 2);
                if (link.length == 2 && !link[0].contains("=")) {
                    View target = find(front, link[0], -1);
                    System.out.println("link " + link[0] + " " + link[1]);
                    if (target != null) follow(target, link[1]);
                    front = settle(front);
                    continue;
                }
                String[] idAndText = item.trim().split("=", 2);
                // For example, tab:2 gives id tab and index 2, while list/3 keeps '/3' in the id,
                // which find reads as the child number; an item with no ':' gets index -1.
                String[] idAndIndex = idAndText[0].split(":", 2);
                String id = idAndIndex[0];
                int index = idAndIndex.length == 2 ? Integer.parseInt(idAndIndex[1]) : -1;
                if (id.isEmpty()) continue;
                View target = find(front, id, -1);
                // A ViewPager with an index is turned to that page rather than tapped; the pager
                // is the one in the top window, found with index -1.
                if (target instanceof ViewPager && index >= 0) {
                    System.out.println("swipe " + id + " to page " + index);
                    ((ViewPager) target).setCurrentItem(index);
                    front = settle(front);
                    continue;
                }
                // Otherwise an index picks the index-th shown view with the id, counted across all
                // windows.
                if (index >= 0) target = find(front, id, index);
                if (target == null) {
                    System.out.println("no visible view '" + id + "' on " + front.getClass().getName());
                    continue;
                }
                if (idAndText.length == 2) {
                    System.out.println("type " + id + " " + idAndText[1]);
                    // Typing needs a TextView; any other kind of view fails the cast.
                    type((TextView) target, idAndText[1]);
                } else {
                    System.out.println("tap " + idAndText[0]);
                    tap(target);
                }
                // Each action is followed by a settle, so the next item acts on whatever screen is
                // in front by then.
                front = settle(front);
            }
            System.out.println("In front: " + front.getClass().getName());
            for (View root : windowRoots(front)) print(root, 1);
            save(front);
        } finally {
            // The server is stopped even when a step throws.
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
        // The launch mode comes from the manifest entry of the intent's component.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0);
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            // The oldest matching singleTask activity that is not finishing is reused, and the
            // ones above it are ended, top first.
            for (int i = 0; i < task.size(); i++) {
                ActivityController<? extends Activity> running = task.get(i);
                if (running.get().getClass().getName().equals(info.name) && !running.get().isFinishing()) {
                    while (task.size() > i + 1) end(task.remove(task.size() - 1));
                    running.newIntent(intent);
                    // paused.remove is true only if the activity had been paused, so resume is
                    // never called on one that is already resumed.
                    if (paused.remove(running.get())) running.resume();
                    return running.get();
                }
            }
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
        // The current top is paused only when paused.add reports it was not already in the set, so
        // it is never paused twice.
        if (!task.isEmpty() && paused.add(task.get(task.size() - 1).get())) task.get(task.size() - 1).pause();
        // setup takes the new activity through create, start and resume, so it becomes the resumed
        // top.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        task.add(controller);
        return controller.get();
    }

    /** Types the text at the field's cursor, one character at a time, as a keyboard would. */
    private static void type(TextView field, String text) {
        field.requestFocus();
        for (char c : text.toCharArray()) {
            // getSelectionEnd is -1 when the field has no selection; max(0, ...) then inserts at
            // the start.
            field.getEditableText().insert(Math.max(0, field.getSelectionEnd()), String.valueOf(c));
        }
    }

    private static void end(ActivityController<? extends Activity> controller) {
        // Ending an activity that is already destroyed does nothing, so end may be called twice.
        if (controller.get().isDestroyed()) return;
        if (!controller.get().isFinishing()) controller.get().finish();
        // The lifecycle must go pause, stop, destroy; an activity already paused under another is
        // not paused again.
        if (!paused.remove(controller.get())) controller.pause();
        controller.stop().destroy();
    }

    /**
     * Idles the main looper 20 s, a fifth of a second at a time, and follows each activity the app
     * starts. A runtime permission the app asks for is allowed, as the user would on the system's
     * dialog (which Robolectric does not draw), and the answer goes back to the activity.
     */
    private static Activity settle(Activity front) throws Exception {
        // 100 rounds of 200 ms give 20 s of looper time, and the 20 ms sleeps add about 2 s of
        // wall time.
        for (int i = 0; i < 100; i++) {
            // Pages are reported before each idle, so a load started in the previous round is
            // finished in this one.
            for (View root : windowRoots(front)) loadPages(root);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20); // lets answers from the backend stand-in arrive in real time
            ShadowActivity.PermissionsRequest asked = shadowOf(front).getLastRequestedPermission();
            if (asked != null && asked != lastAsked) {
                lastAsked = asked;
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                System.out.println("allowed " + String.join(",", asked.requestedPermissions));
                // The grant goes to the application's shadow first, so a later check of the
                // permission agrees with the answer.
                front.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]); // 0: PERMISSION_GRANTED
            }
            Toast toast = ShadowToast.getLatestToast();
            if (toast != null && toast != lastToast) {
                lastToast = toast;
                System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
            }
            // Starts from the front activity are taken first, then starts from the application
            // context; one start is followed per round, and any other waits for the next round.
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("started " + next.getComponent().getClassName());
                front = start(next);
            } else if (front.isFinishing() && task.size() > 1) {
                // the activity in front ended: the one below it comes back
                System.out.println("finished " + front.getClass().getName());
                // Only reached with more than one activity in task, so a lone finishing activity
                // stays in front.
                end(task.remove(task.size() - 1));
                ActivityController<? extends Activity> below = task.get(task.size() - 1);
                if (paused.remove(below.get())) below.resume();
                front = below.get();
            }
        }
        return front;
    }

    /** A tap on a link: the app's WebViewClient may take it, else the WebView in the view loads it. */
    private static void follow(View view, String url) {
        while (!(view instanceof WebView)) view = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1);
        // The view reached by descending through last children is the WebView used, so the WebView
        // is looked for only along that path.
        WebView web = (WebView) view;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // When shouldOverrideUrlLoading returns true the app has handled the link; otherwise
        // loadUrl records the URL for loadPages to report.
        if (client == null || !client.shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
    }

    /** Reports the page each WebView under the view was last given as loaded, once. */
    private static void loadPages(View view) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            WebViewClient client = shadowOf(web).getWebViewClient();
            // loaded.put returns the URL reported before, so an unchanged page is skipped; the URL
            // is recorded before the client check, so a page seen while no client is set counts as
            // reported.
            if (url == null || url.isEmpty() || url.equals(loaded.put(web, url)) || client == null) return;
            client.onPageFinished(web, url);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) loadPages(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * The view with that id in the window on top that holds it (a dialog lies above its activity),
     * or with an index, the index-th of the shown views with that id (windows and views in order);
     * with "/N", its N-th child.
     */
    private static View find(Activity activity, String item, int index) {
        String idName = item.split("/")[0];
        // An id name the app does not define resolves to 0 and finds nothing.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) return null;
        View found = null;
        List<View> all = new ArrayList<>();
        for (View root : windowRoots(activity)) {
            List<View> shown = new ArrayList<>();
            collect(root, id, shown);
            // Later windows lie above earlier ones, so the first match in the last window that
            // holds one wins.
            if (!shown.isEmpty()) found = shown.get(0);
            all.addAll(shown);
        }
        // The index counts over all windows in order; an index past the end gives null.
        if (index >= 0) found = index < all.size() ? all.get(index) : null;
        if (found != null && item.contains("/")) {
            // The child number after '/' applies once the view is found: list/3 gives child 3 of
            // the view with id list.
            found = ((ViewGroup) found).getChildAt(Integer.parseInt(item.split("/")[1]));
        }
        return found;
    }

    private static void collect(View view, int id, List<View> shown) {
        // Only shown views are kept, meaning the view and all its ancestors are visible and
        // attached, in depth-first order.
        if (view.getId() == id && view.isShown()) shown.add(view);
        if (!(view instanceof ViewGroup)) return;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, shown);
    }

    /** Taps the view; one without a listener of its own in an item of a list or grid taps that item. */
    private static void tap(View view) {
        // A view with its own listener skips the loop and is clicked directly; otherwise the walk
        // goes up until some ancestor sits directly in an AdapterView, and that row's item click
        // is performed.
        for (View child = view; !view.hasOnClickListeners() && child.getParent() instanceof View;
                child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Views inside a RecyclerView fall through to here, since it is not an AdapterView.
        view.performClick();
    }

    /** The roots of the activity's window and then of its dialogs and popups, oldest first. */
    private static List<View> windowRoots(Activity front) {
        List<View> roots = new ArrayList<>();
        // The activity's decor root is always first, even when WindowManagerGlobal lists it too.
        View activityRoot = front.getWindow().getDecorView().getRootView();
        roots.add(activityRoot);
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            Context context = root.getContext();
            // Dialog and popup windows often hold a wrapped context; unwrapping reaches the
            // Activity they belong to.
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // Windows of other activities are left out.
            if (root != activityRoot && context == front) roots.add(root);
        }
        return roots;
    }

    private static void print(View view, int depth) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder();
        // Two spaces per level of depth.
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made at run time has no name
            }
        }
        // A WebView shows the URL it was last given, since nothing is rendered in it.
        if (view instanceof WebView) line.append(" <").append(shadowOf((WebView) view).getLastLoadedUrl()).append('>');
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
            // A window that has not yet been laid out has no size, and no picture is made.
            if (root.getWidth() == 0 || root.getHeight() == 0) return;
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // the activity's window, then its dialogs and popups over it, each where it lies on screen
            // (placed by their gravity and dimming what lies below, as the window manager would)
            for (View window : windowRoots(activity)) {
                Rect at = new Rect();
                if (window != root && window.getLayoutParams() instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
                    if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                        // The dim alpha is dimAmount scaled to 0..255: a dimAmount of 0.6 draws
                        // black at alpha 153.
                        canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
                    }
                    // Gravity.apply places the window's size in the activity's bounds with its x
                    // and y offsets; the activity's own root keeps the empty Rect and is drawn at
                    // 0,0.
                    Gravity.apply(params.gravity, window.getWidth(), window.getHeight(),
                            new Rect(0, 0, root.getWidth(), root.getHeight()), params.x, params.y, at);
                }
                // save and restore undo each translation, so every window is placed from the
                // origin.
                canvas.save();
                canvas.translate(at.left, at.top);
                window.draw(canvas);
                canvas.restore();
            }
            // Written under target relative to the working directory, one file per activity class,
            // so a later run overwrites it.
            File out = new File("target", "apphost-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("picture: " + out.getAbsolutePath());
        } catch (Exception | LinkageError e) {
            // Any Exception or LinkageError lands here, such as an UnsatisfiedLinkError when
            // native graphics cannot load, so the run still ends after its printout.
            System.out.println("no picture: " + e);
        }
    }
}
