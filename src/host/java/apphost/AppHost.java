package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;

import lockdevice.LockStandIn;
import lockdevice.NormalLockStandIn;
import lockdevice.PlatformLockStandIn;
import lockdevice.SpacLockStandIn;
import testing.Backend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host: runs the app under Robolectric as a phone would (MyApplication from the manifest, then
 * the launcher activity, Bluetooth on, the network connected, runtime permissions granted as a user
 * who allows them; the window drawn, WorkManager's work and the app's services run as the system
 * runs them), and takes typed commands so that a person can use it:
 *
 *   show                 what the screen shows: each visible view's id, class and text (a web view's
 *                        URL); dialogs; toasts; the app's notifications
 *   tap ID|TEXT          tap a view by id, or the view that shows that text (dialogs first, then the
 *                        screen, then the notifications and their buttons)
 *   press ID|TEXT        long-press a view
 *   type [ID] TEXT       type into a view by id, or into the first text field (dialogs first)
 *   back                 press back
 *   home / open          the app goes to the background / comes back to the foreground
 *   power                a fast press of the power button: the screen goes off and on
 *   reboot               the phone restarts: the app's services end and boot completed is delivered
 *   wait SECONDS         let the app run (main looper and background work) for that long
 *   shot FILE.png        save a picture of the window
 *   range NAME|all       put a lock of the seed data (stubs/backend/seed.json) in Bluetooth range; a
 *                        lock that comes in range while the phone advertises connects to it
 *   range new TYPE       put a factory-new SPAC, NORMAL or PLATFORM lock in range
 *   quit
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = AppHost.PhoneBluetooth.class)
public class AppHost {
    private static final PrintStream out = System.out;
    /**
     * The back stack of screens; the head of the deque is the top screen, so push, peek and pop
     * all work on it.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** For an activity started for a result: who asked, and with which request code. */
    private final Map<Activity, Object[]> resultTo = new HashMap<>();
    /** The app's running services, with the id of the latest start of each. */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * The start id most recently handed to each service; a stopSelf with an older id must not stop
     * it.
     */
    private final Map<Class<?>, Integer> lastStartId = new HashMap<>();
    /**
     * Counter shared by all services, so each start id is unique across the run.
     */
    private int startIds;
    /** Each job that the app has scheduled, with the time it is due at (on the looper's clock). */
    private final Map<JobInfo, Long> jobs = new IdentityHashMap<>();
    /**
     * One created JobService per class, kept and reused for every job that names it.
     */
    private final Map<Class<?>, JobService> jobServices = new HashMap<>();
    /** The notifications posted so far, each told once, as the phone shows a new one. */
    private final java.util.Set<Notification> notified = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
    /** The number of the latest factory-new lock; numbers follow the clock, so no run repeats one. */
    private long newLocks;
    /** The seed's locks put in range so far, by MAC: a lock put in range again is the same lock. */
    private final Map<String, LockStandIn> locks = new HashMap<>();
    /**
     * Set by home and cleared by open or by starting a screen; while set, nothing is resumed or
     * drawn.
     */
    private boolean inBackground;
    /** The screen that is started and resumed: the top one, while the app is in the foreground. */
    private ActivityController<? extends Activity> shown;
    /**
     * Reused from frame to frame and made again only when the decor view's size changes.
     */
    private Bitmap frame;
    /** Real time up to which the main looper's clock has been moved. */
    private long clock = System.currentTimeMillis();
    /**
     * The last IntentSenderRequest already matched to a started screen, so the same request is not
     * used twice.
     */
    private ShadowActivity.IntentSenderRequest lastSenderRequest;
    /**
     * Count of toasts at the last show, so show prints a toast only when a new one has appeared
     * since.
     */
    private int toastsSeen;

    /** The phone's Bluetooth: keeps the GATT server that the app opened last, for a lock to connect to. */
    @Implements(BluetoothManager.class)
    public static class PhoneBluetooth extends ShadowBluetoothManager {
        /**
         * Static so that range can reach it from outside the shadow; each new server the app opens
         * replaces the one kept before.
         */
        static BluetoothGattServer server;

        /**
         * Delegates to the stock shadow and only records the server it returns.
         */
        @Implementation
        @Override
        protected BluetoothGattServer openGattServer(Context context, BluetoothGattServerCallback callback,
                int transport, boolean eattSupport) {
            return server = super.openGattServer(context, callback, transport, eattSupport);
        }
    }

    /**
     * Runs the host through JUnit so that the Robolectric runner sets up the app; the exit status
     * is 0 only if run ended without a failure.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * One test that lasts the whole session: it boots the app, then reads commands until quit, end
     * of input or the app closing.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Application app = startPhone();
        // The launcher activity is resolved from the manifest, as a home screen tap would resolve
        // it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        // Lets the launch settle, so the first screen has been drawn and anything it started has
        // run before the prompt.
        settle(Duration.ofMillis(500));
        out.println("started " + top().getClass().getSimpleName()
                + "; commands: show, tap, press, type, pull, back, home, open, power, reboot, wait, shot, range, quit");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            // A limit of 3 keeps the rest of the line whole in parts[2]: "type user_name John
            // Smith" gives the id user_name and the text "John Smith". An empty line gives the
            // single part "" and prints nothing.
            String[] parts = line.trim().split("\\s+", 3);
            String cmd = parts[0];
            try {
                if (cmd.equals("quit")) {
                    break;
                } else if (cmd.equals("show")) {
                    show();
                } else if ((cmd.equals("tap") || cmd.equals("press")) && parts.length > 1) {
                    // tap and press take everything after the command word, so "tap Sign in" looks
                    // for the text "Sign in".
                    tap(line.trim().substring(cmd.length()).trim(), cmd.equals("press"));
                } else if (cmd.equals("type") && parts.length > 2) {
                    // With three or more words, the second word is always taken as a view id.
                    View view = find(parts[1]);
                    ((TextView) view).setText(parts[2]);
                    out.println("typed into " + parts[1]);
                } else if (cmd.equals("type") && parts.length == 2) {
                    // With a single word, it goes into the first shown EditText, with dialogs
                    // searched before the screen. If none is found, field stays null and the error
                    // is reported by the catch below.
                    View field = null;
                    for (View root : roots()) {
                        field = field != null ? field : firstShown(root, EditText.class);
                    }
                    ((TextView) field).setText(parts[1]);
                    out.println("typed into the text field");
                } else if (cmd.equals("pull")) {
                    pull();
                } else if (cmd.equals("back")) {
                    // Takes the last showing dialog in Robolectric's list, so back closes that
                    // dialog before it reaches the activity.
                    Dialog dialog = null;
                    for (Dialog shown : ShadowDialog.getShownDialogs()) {
                        dialog = shown.isShowing() ? shown : dialog;
                    }
                    if (dialog != null) {
                        dialog.onBackPressed();
                    } else {
                        top().onBackPressed();
                    }
                    out.println("back");
                } else if (cmd.equals("home") && !inBackground) {
                    hide();
                    inBackground = true;
                    out.println("the app is in the background");
                } else if (cmd.equals("open") && inBackground) {
                    inBackground = false;
                    showTop();
                    out.println("the app is in the foreground");
                } else if (cmd.equals("power")) {
                    // The screen-off and screen-on broadcasts are half a second apart, so
                    // receivers run between them.
                    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
                    settle(Duration.ofMillis(500));
                    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
                    out.println("the screen went off and on");
                } else if (cmd.equals("reboot")) {
                    // Iterates over a copy because stopService removes each entry from the map.
                    for (Class<?> type : new java.util.ArrayList<>(services.keySet())) {
                        stopService(type);
                    }
                    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
                    out.println("the phone restarted");
                } else if (cmd.equals("wait") && parts.length > 1) {
                    // Fractions are allowed: "wait 1.5" settles for 1500 ms.
                    settle(Duration.ofMillis((long) (Double.parseDouble(parts[1]) * 1000)));
                    out.println("waited " + parts[1] + " s");
                } else if (cmd.equals("shot") && parts.length > 1) {
                    shot(parts[1]);
                } else if (cmd.equals("range") && parts.length > 1) {
                    range(parts[1], parts.length > 2 ? parts[2] : "");
                } else if (!cmd.isEmpty()) {
                    out.println("unknown command: " + line);
                }
                // After every command, including failed ones, the looper gets 100 ms so that
                // clicks and broadcasts take effect before the next line.
                settle(Duration.ofMillis(100));
            } catch (Exception e) {
                // A failing command is printed, and the session goes on.
                out.println("error: " + e);
            }
            // Checked after every command: once back or a finish has closed the last screen, the
            // session ends.
            if (stack.isEmpty()) {
                out.println("the app has closed");
                break;
            }
        }
        // Destroys the screens that are left, top first, so results still reach the screens below
        // them.
        while (!stack.isEmpty()) {
            close(stack.pop());
        }
    }

    /** The phone's part as the app starts: Bluetooth on, permissions granted, the providers created. */
    @SuppressWarnings("unchecked")
    static Application startPhone() throws Exception {
        // Must run before the launcher activity starts, so that the adapter, the permissions and
        // the providers are ready when MyApplication's screens use them.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // View animations run as the window's frames are drawn, and end with the view told so.
        ShadowView.setUseRealViewAnimations(true);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Grants every permission that the manifest requests, as a user who allows each prompt
        // would.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // Granted as well even when the manifest does not list it.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Each provider declared in the manifest is built from its class name and created with its
        // ProviderInfo.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name))
                    .create(provider);
        }
        return app;
    }

    /**
     * Precondition: the stack is not empty; peek returns null on an empty stack and get then
     * throws.
     */
    private Activity top() {
        return stack.peek().get();
    }

    /**
     * Runs the main looper with the clock moving, draws the window as the phone does, and starts what
     * the app asked the system to start.
     */
    private void settle(Duration duration) throws Exception {
        // The loop is a do-while, so even a zero duration gets one pass, and "wait 0" still runs
        // everything once.
        long end = System.currentTimeMillis() + duration.toMillis();
        do {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            // clock holds the time of the last pass, and the next pass idles the looper by the
            // whole gap since then. Time spent waiting for the next typed line is therefore caught
            // up on the first pass of the next settle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            // The order within a pass is activities, services, jobs, notifications, drawing; a
            // screen that a job or service starts is taken up on the next pass.
            navigate();
            runServices();
            runJobs();
            for (Notification notification : notifications()) {
                // notified is keyed by identity, so each Notification object is printed once, when
                // it first appears.
                if (notified.add(notification)) {
                    out.println("(notification: " + summary(notification) + ")");
                }
            }
            if (!stack.isEmpty() && !inBackground) {
                drawWindow();
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Drains every activity start that the app has requested since the last pass, then drops
     * finished screens and resumes the new top.
     */
    private void navigate() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // The caller is whatever screen is on top when the start is taken, so a result goes to
            // that screen.
            Activity caller = stack.isEmpty() ? null : top();
            Object[] result = null;
            if (caller != null) {
                ShadowActivity.IntentForResult forResult = shadowOf(caller).getNextStartedActivityForResult();
                ShadowActivity.IntentSenderRequest sender = shadowOf(caller).getLastIntentSenderRequest();
                // A startActivityForResult is matched by filterEquals on the started intent.
                // Otherwise an IntentSenderRequest that has not been seen before supplies the
                // request code.
                if (forResult != null && forResult.intent.filterEquals(next)) {
                    result = new Object[]{caller, forResult.requestCode};
                } else if (sender != null && sender != lastSenderRequest) {
                    lastSenderRequest = sender;
                    result = new Object[]{caller, sender.requestCode};
                }
            }
            ComponentName component = next.getComponent();
            // Precedence groups the test as: no component, or (another package and no activity
            // resolves). A start that matches either is only printed, never opened.
            if (component == null || !component.getPackageName().equals(app.getPackageName())
                    && app.getPackageManager().resolveActivity(next, 0) == null) {
                out.println("(the system would open: " + next + ")");
                continue;
            }
            // The result target is recorded only once the new screen has been pushed, because it
            // is keyed by the new top activity.
            if (start(next) && result != null) {
                resultTo.put(top(), result);
            }
        }
        // Walks a copy because finished screens are removed from the stack during the walk.
        for (ActivityController<? extends Activity> screen : new java.util.ArrayList<>(stack)) {
            if (screen.get().isFinishing()) {
                stack.remove(screen);
                close(screen);
            }
        }
        // Resumes whatever is now on top if nothing is shown, for example after the top screen
        // finished.
        showTop();
    }

    @SuppressWarnings("unchecked")
    private boolean start(Intent intent) {
        try {
            // Only explicit intents reach here, since navigate and run pass intents that have a
            // component.
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            // CLEAR_TASK empties the whole stack. CLEAR_TOP acts only when a screen of that class
            // is on the stack: with [C, B, A] and A on top of nothing else, starting A pops C and
            // B, then pops A too, so a fresh A is pushed.
            if (clearTask || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    && stack.stream().anyMatch(screen -> screen.get().getClass() == type)) {
                while (!stack.isEmpty() && (clearTask || stack.peek().get().getClass() != type)) {
                    close(stack.pop());
                }
                if (!stack.isEmpty()) {
                    close(stack.pop());
                }
            }
            // The screen being left is paused and stopped before the new one is built, as the
            // platform orders it.
            hide();
            inBackground = false;
            // setup() runs create, start, post-create, resume and visible, so the new screen
            // becomes the shown one directly.
            stack.push(shown = Robolectric.buildActivity(type, intent).setup());
            out.println("(now showing " + type.getSimpleName() + ")");
            return true;
        } catch (ClassNotFoundException e) {
            out.println("(cannot open " + intent + ")");
            return false;
        }
    }

    /**
     * Safe to call when nothing is shown; after it, shown is null, and that is what lets showTop
     * resume a screen again.
     */
    private void hide() {
        if (shown != null) {
            shown.pause().stop();
            shown = null;
        }
    }

    /**
     * Only a screen that hide stopped is restarted; a screen that is already shown is left alone.
     */
    private void showTop() {
        if (shown == null && !inBackground && !stack.isEmpty()) {
            shown = stack.peek();
            shown.restart().resume();
        }
    }

    /** Destroys a screen, and hands its result to the screen that started it for one. */
    private void close(ActivityController<? extends Activity> screen) {
        // A shown screen is paused and stopped before its destroy, keeping the platform's order of
        // callbacks.
        if (screen == shown) {
            hide();
        }
        screen.destroy();
        // The result is looked up after destroy but read from the destroyed activity's shadow,
        // which still holds what setResult stored.
        Object[] caller = resultTo.remove(screen.get());
        if (caller != null) {
            // onActivityResult is protected, hence the reflective call with the request code, the
            // result code and the result intent.
            ReflectionHelpers.callInstanceMethod(caller[0], "onActivityResult",
                    ClassParameter.from(int.class, caller[1]),
                    ClassParameter.from(int.class, shadowOf(screen.get()).getResultCode()),
                    ClassParameter.from(Intent.class, shadowOf(screen.get()).getResultIntent()));
        }
    }

    /** Starts and stops the app's services as the system does. */
    @SuppressWarnings("unchecked")
    private void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Every start is delivered, but a service is created only on the first start; later starts
        // reuse the same instance with a new start id.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> service = services.get(type);
                if (service == null) {
                    service = Robolectric.buildService(type, intent).create();
                    services.put(type, service);
                    out.println("(service started: " + type.getSimpleName() + ")");
                }
                // Example: a service started as ids 3 and then 7 keeps 7 as its latest id.
                lastStartId.put(type, ++startIds);
                service.withIntent(intent).startCommand(0, startIds);
            } catch (ClassNotFoundException | NullPointerException e) {
                out.println("(the system would start: " + intent + ")");
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            try {
                stopService(Class.forName(intent.getComponent().getClassName()));
            } catch (ClassNotFoundException e) {
                out.println("(no such service: " + intent + ")");
            }
        }
        // Iterates over a copy because stopService removes entries. A stopSelf stops the service
        // only with id 0 or with its latest id; in the example above, a stopSelf(3) leaves it
        // running.
        for (Map.Entry<Class<?>, ServiceController<? extends Service>> service : new java.util.ArrayList<>(services.entrySet())) {
            org.robolectric.shadows.ShadowService shadow = shadowOf(service.getValue().get());
            if (shadow.isStoppedBySelf() && (shadow.getStopSelfId() == 0
                    || shadow.getStopSelfId() == lastStartId.get(service.getKey()))) {
                stopService(service.getKey());
            }
        }
    }

    /** Runs each job that the app has scheduled once it is due, as JobScheduler does on a connected phone. */
    @SuppressWarnings("unchecked")
    private void runJobs() throws Exception {
        // Job times use elapsedRealtime, which moves with the looper's clock that settle advances.
        long now = SystemClock.elapsedRealtime();
        for (JobInfo job : RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs()) {
            // putIfAbsent returns null the first time a job is seen, so a job never runs on the
            // pass that first sees it. Example: minimum latency 15000 first seen at 1000 is due at
            // 16000.
            Long due = jobs.putIfAbsent(job, now + job.getMinLatencyMillis());
            if (due != null && due <= now) {
                // Setting the due time to Long.MAX_VALUE keeps a job that is still listed as
                // pending from running again. Keys compare by identity, so a JobInfo object not
                // seen before is timed afresh.
                jobs.put(job, Long.MAX_VALUE);
                Class<? extends JobService> type = (Class<? extends JobService>) Class.forName(job.getService().getClassName());
                if (!jobServices.containsKey(type)) {
                    jobServices.put(type, Robolectric.buildService(type).create().get());
                }
                // Only the job id and the extras are filled in; the other arguments of the
                // JobParameters constructor are null, 0 or false.
                jobServices.get(type).onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(),
                        job.getTransientExtras(), null, 0, false, false, false, null, null, null));
            }
        }
    }

    /**
     * Does nothing for a service that is not running, so repeated stops print once.
     */
    private void stopService(Class<?> type) {
        ServiceController<? extends Service> service = services.remove(type);
        if (service != null) {
            service.destroy();
            out.println("(service stopped: " + type.getSimpleName() + ")");
        }
    }

    /**
     * Each showing dialog is inserted at the front, so the dialog listed last is searched first,
     * and the activity's decor view comes last.
     */
    private List<View> roots() {
        List<View> roots = new java.util.ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** The app's notifications, each as its own views where it has them. */
    private List<Notification> notifications() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * RemoteViews.apply inflates a new view tree on every call, so each caller gets its own copy
     * of the notification's custom view.
     */
    private static View contentOf(Notification notification) {
        return notification.contentView == null ? null
                : notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
    }

    /** A notification's title and text, or the texts of its own views. */
    private static String summary(Notification notification) {
        // The title and text extras come first, then the custom view's texts.
        View content = contentOf(notification);
        List<String> texts = new java.util.ArrayList<>();
        for (CharSequence text : new CharSequence[]{notification.extras.getCharSequence(Notification.EXTRA_TITLE),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT)}) {
            if (text != null) {
                texts.add(text.toString());
            }
        }
        // Breadth-first: children go to the tail and views are taken from the head, so the texts
        // are joined level by level.
        java.util.Deque<View> views = new ArrayDeque<>(content != null ? List.of(content) : List.of());
        while (!views.isEmpty()) {
            View view = views.pop();
            // Only visible, non-empty TextViews count, though a visible view inside a hidden
            // parent is still reached.
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return String.join(" | ", texts);
    }

    /**
     * Dialogs are tried before the screen, so an id present in both resolves to the dialog's view.
     */
    private View find(String idName) {
        for (View root : roots()) {
            View view = byId(root, idName);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view with id " + idName);
    }

    /**
     * The id name is looked up in the app's package first and then in "android", so framework ids
     * such as an alert dialog's button1 are found too. A name that exists in neither gives null.
     */
    private static View byId(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        View view = id != 0 ? root.findViewById(id) : null;
        if (view == null) {
            id = root.getResources().getIdentifier(idName, "id", "android");
            view = id != 0 ? root.findViewById(id) : null;
        }
        return view;
    }

    /** Taps (or long-presses) the view of that id or text; else a notification's button, or the notification. */
    private void tap(String target, boolean longPress) throws Exception {
        // First pass: an id wins over any text, whatever root it is found in.
        View view = null;
        for (View root : roots()) {
            view = view != null ? view : byId(root, target);
        }
        for (View root : roots()) {
            // The list-entry match runs only for a tap with no id match, and is tried root by root
            // before the text search of that same root.
            if (view == null && !longPress && tapItem(root, target)) {
                out.println("tapped " + target);
                return;
            }
            view = view != null ? view : byText(root, target);
        }
        // A match inside a hidden parent is found by the searches but is reported and not tapped.
        if (view != null && !view.isShown()) {
            out.println(target + " is not shown");
            return;
        }
        // A label inside a clickable row gives the row, which is what a finger on the label would
        // hit.
        view = clickable(view);
        // Notifications are searched only when no view in the windows matched.
        for (Notification notification : view != null ? new java.util.ArrayList<Notification>() : notifications()) {
            View content = contentOf(notification);
            View match = content == null ? null : byId(content, target);
            if (match == null && content != null) {
                match = byText(content, target);
            }
            // A custom-view match counts as a direct tap only if it or its clickable holder has a
            // click listener; the loop then breaks and the click below performs it.
            if (match != null && clickable(match).hasOnClickListeners()) {
                view = clickable(match);
                break;
            }
            // An action button is matched by its title, ignoring case, and sends its
            // PendingIntent.
            for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
                if (action.title.toString().equalsIgnoreCase(target)) {
                    action.actionIntent.send();
                    out.println("tapped " + target);
                    return;
                }
            }
            CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
            // Otherwise a custom-view match without a listener, or a matching title, opens the
            // notification through its content intent.
            if (match != null || title != null && title.toString().equalsIgnoreCase(target)) {
                notification.contentIntent.send();
                out.println("tapped " + target);
                return;
            }
        }
        if (view == null) {
            throw new IllegalArgumentException("no view with id or text " + target);
        }
        if (longPress) {
            view.performLongClick();
        } else {
            view.performClick();
        }
        out.println((longPress ? "pressed " : "tapped ") + target);
    }

    /** Pulls down, as a finger does, the first list that shows and refreshes on a pull. */
    private void pull() {
        // Dialogs are searched before the screen, and the first shown SwipeRefreshLayout is used.
        View list = null;
        for (View root : roots()) {
            list = list != null ? list : firstShown(root, SwipeRefreshLayout.class);
        }
        if (list == null) {
            throw new IllegalArgumentException("nothing here refreshes on a pull");
        }
        long down = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // The finger goes down at y = 1 in the middle of the list's width.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 1, 0));
        // Twelve moves at y = 1, 51, … 551, each timed y ms after the down, then the lift at y =
        // 600 and 600 ms.
        for (int y = 1; y <= 600; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, x, 600, 0));
        out.println("pulled down");
    }

    /** Taps the entry of that text in a list that shows, as scrolling to it and tapping it does. */
    private static boolean tapItem(View view, String text) {
        // An entry matches when String.valueOf of its item equals the text, ignoring case, so the
        // item's toString is what is compared.
        if (view instanceof AdapterView && view.isShown()) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (String.valueOf(list.getItemAtPosition(i)).equalsIgnoreCase(text)) {
                    // The row view passed is the child at the entry's position relative to the
                    // first visible one, that is, among the rows that are laid out.
                    return list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i,
                            list.getItemIdAtPosition(i));
                }
            }
        }
        // Recurses into every child, so nested lists are found; the first entry that matches is
        // the one clicked.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapItem(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The view that takes a tap on this one: itself, or the clickable view that holds it. */
    private static View clickable(View view) {
        View target = view;
        // Climbs the parent chain until a view takes clicks or long clicks; it stops at the root,
        // whose parent is not a View.
        while (target != null && !target.isClickable() && !target.isLongClickable()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        // If no view up the chain is clickable, the original view is returned, and the click goes
        // to it anyway.
        return target != null ? target : view;
    }

    /** The first view of that type that shows (a text field, a list that refreshes on a pull). */
    private static View firstShown(View view, Class<? extends View> type) {
        // Depth-first in child order; isShown also requires every parent to be visible.
        if (type.isInstance(view) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstShown(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View byText(View view, String text) {
        // An exact text match, ignoring case; a TextView that is not VISIBLE is skipped.
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)
                && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        // A group that is not VISIBLE is not searched, so nothing under a hidden group matches.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Prints the top screen even while the app is in the background, marked as such, then the
     * dialogs, the newest toast and each notification.
     */
    private void show() {
        out.println("screen: " + top().getClass().getSimpleName() + (inBackground ? " (in the background)" : ""));
        print(top().getWindow().getDecorView(), 1);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.println("dialog:");
                print(dialog.getWindow().getDecorView(), 1);
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Only the latest toast's text is printed, and only if toasts have been added since the
        // last show.
        if (toasts.size() > toastsSeen) {
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = toasts.size();
        for (Notification notification : notifications()) {
            Object title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
            Object text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            out.println("notification:" + (title != null ? " \"" + title + "\"" : "") + (text != null ? " \"" + text + "\"" : ""));
            for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
                out.println("  action \"" + action.title + "\"");
            }
            View content = contentOf(notification);
            if (content != null) {
                print(content, 1);
            }
        }
    }

    /**
     * A view that is not VISIBLE is skipped along with its whole subtree.
     */
    private void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no entry name in the resources is printed as # and the id in hex.
                line.append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append('#').append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // A TextView with no id and no text is marked "-", and the check below then leaves it
            // unprinted unless it is an EditText, so empty fields still appear.
            if (line.length() == 0 && text.length() == 0) {
                line.append("-");
            }
            line.append(" ").append(view.getClass().getSimpleName()).append(" \"").append(text).append('"');
            if (hint != null && view instanceof EditText) {
                line.append(" hint \"").append(hint).append('"');
            }
            if (((TextView) view).getError() != null) {
                line.append(" error \"").append(((TextView) view).getError()).append('"');
            }
            if (!view.isEnabled()) {
                line.append(" (disabled)");
            }
        } else if (line.length() > 0) {
            line.append(" ").append(view.getClass().getSimpleName());
        }
        if (view instanceof WebView) {
            line.append(" url \"").append(shadowOf((WebView) view).getLastLoadedUrl()).append('"');
        }
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getError() != null) {
            line.append(" error \"").append(((TextInputLayout) view).getError()).append('"');
        }
        // Views with nothing to say, such as groups without an id, print no line, and their
        // children keep this depth instead of being indented.
        if (line.length() > 0 && !(view instanceof TextView && !(view instanceof EditText) && line.toString().startsWith("- "))) {
            out.println("  ".repeat(depth) + line.toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), depth + (line.length() > 0 ? 1 : 0));
            }
        }
    }

    /**
     * Puts a stand-in lock in range, as walking up to the door does: one of the seed data, or a
     * factory-new one of a type. A lock that comes in range while the phone advertises connects to it.
     */
    private void range(String which, String type) throws Exception {
        if (which.equals("new")) {
            // Numbers follow the clock's seconds taken modulo 0x1000000 (16777216), so they fit in
            // 24 bits and in eight digits, and each is at least one more than the last.
            long n = newLocks = Math.max(newLocks + 1, System.currentTimeMillis() / 1000 % 0x1000000);
            String name = (type.equals("SPAC") ? "SPACP_" : type.equals("NORMAL") ? "BSRLWK_" : "PLATFORM_")
                    + String.format("%08d", n);
            // The three low bytes of the number form the last three MAC octets: n = 1193046
            // (0x123456) gives name "SPACP_01193046" and a MAC ending 12:34:56.
            String mac = String.format("C0:FF:EE:%02X:%02X:%02X", (n >> 16) & 0xFF, (n >> 8) & 0xFF, n & 0xFF);
            JsonObject device = Backend.factoryNew(name, mac);
            device.addProperty("type", type);
            putInRange(standIn(device, true), device);
            return;
        }
        List<JsonObject> devices = seedLocks(which);
        for (JsonObject device : devices) {
            putInRange(locks.computeIfAbsent(device.get("MAC").getAsString(), mac -> standIn(device, false)), device);
        }
        if (devices.isEmpty()) {
            out.println("no lock named " + which + " in the seed data");
        }
    }

    /** The locks of the seed data (stubs/backend/seed.json) of that name, or all of them. */
    static List<JsonObject> seedLocks(String which) {
        List<JsonObject> devices = new java.util.ArrayList<>();
        for (JsonElement d : Backend.seed().getAsJsonArray("devices")) {
            // Names are matched exactly and case-sensitively; "all" takes every device of the
            // seed.
            if (which.equals("all") || which.equals(d.getAsJsonObject().get("name").getAsString())) {
                devices.add(d.getAsJsonObject());
            }
        }
        return devices;
    }

    /** The stand-in of a lock of its type; a factory-new PLATFORM lock waits to be initialised. */
    static LockStandIn standIn(JsonObject device, boolean factoryNew) {
        String type = device.get("type").getAsString();
        return type.equals("SPAC") ? new SpacLockStandIn(device)
                : type.equals("NORMAL") ? new NormalLockStandIn(device) : new PlatformLockStandIn(device, factoryNew);
    }

    private void putInRange(LockStandIn lock, JsonObject device) {
        lock.putInRange();
        out.println("in range: " + lock.getName());
        BluetoothGattServer server = PhoneBluetooth.server;
        // A lock connects only while the app has a GATT server open; otherwise it is just in
        // range.
        if (server != null && !shadowOf(server).isClosed()) {
            // The connecting remote device is the adapter's device for the lock's MAC, so the app
            // sees the same address that the seed data gives.
            shadowOf(server).notifyConnection(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.get("MAC").getAsString()));
            out.println(lock.getName() + " connected to the phone");
        }
    }

    /** Draws the window and its dialogs, as the phone does for each frame. */
    private Bitmap drawWindow() {
        View root = top().getWindow().getDecorView();
        // Sizes are clamped to at least 1 pixel because a bitmap cannot be created with a zero
        // width or height, as a window before layout has.
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
            frame = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
        }
        // Cleared to transparent each frame, so nothing from the previous frame shows through.
        frame.eraseColor(0);
        Canvas canvas = new Canvas(frame);
        // Each frame is drawn at its time, which view animations (a pull's spinner) run by.
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View d = dialog.getWindow().getDecorView();
                canvas.save();
                // Dialogs are centred over the window: a 900×600 dialog on a 1080×1920 window is
                // drawn at (90, 660).
                canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
                d.draw(canvas);
                canvas.restore();
            }
        }
        return frame;
    }

    /** Saves a picture of the window; a relative name is taken from the project's directory. */
    private void shot(String file) throws Exception {
        // The basedir system property, or the working directory, is the base; an absolute name
        // stays as given, since Path.resolve returns it unchanged.
        try (FileOutputStream stream = new FileOutputStream(Paths.get(System.getProperty("basedir", ".")).resolve(file).toFile())) {
            // Draws a fresh frame rather than reusing the last one, so the picture is current even
            // while the app is in the background.
            drawWindow().compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("saved " + file);
    }
}
