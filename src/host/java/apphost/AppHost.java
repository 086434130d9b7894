package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import lockdevice.LockStandIn;
import lockdevice.NormalLockStandIn;
import lockdevice.PlatformLockStandIn;
import lockdevice.SpacLockStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host: runs the app under Robolectric as a phone would (MyApplication from the manifest, then
 * the launcher activity, Bluetooth on, runtime permissions granted as a user who allows them), and
 * takes typed commands so that a person can use it:
 *
 *   show                 what the screen shows: each visible view's id, class and text; dialogs; toasts
 *   tap ID|TEXT          tap a view by id, or a dialog button by its text
 *   type ID TEXT         type into a view by id
 *   back                 press back
 *   wait SECONDS         let the app run (main looper and background work) for that long
 *   shot FILE.png        save a picture of the window
 *   range NAME|all       put a lock of the seed data (stubs/backend/seed.json) in Bluetooth range
 *   quit
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppHost {
    private static final PrintStream out = System.out;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** For an activity started for a result: who asked, and with which request code. */
    private final Map<Activity, Object[]> resultTo = new HashMap<>();
    private ShadowActivity.IntentSenderRequest lastSenderRequest;
    private int toastsSeen;

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);

        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name))
                    .create(provider);
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        settle(Duration.ofMillis(500));
        out.println("started " + top().getClass().getSimpleName() + "; commands: show, tap, type, back, wait, shot, range, quit");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] parts = line.trim().split("\\s+", 3);
            String cmd = parts[0];
            try {
                if (cmd.equals("quit")) {
                    break;
                } else if (cmd.equals("show")) {
                    show();
                } else if (cmd.equals("tap") && parts.length > 1) {
                    tap(line.trim().substring(4).trim());
                } else if (cmd.equals("type") && parts.length > 2) {
                    View view = find(parts[1]);
                    ((TextView) view).setText(parts[2]);
                    out.println("typed into " + parts[1]);
                } else if (cmd.equals("back")) {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.onBackPressed();
                    } else {
                        top().onBackPressed();
                    }
                    out.println("back");
                } else if (cmd.equals("wait") && parts.length > 1) {
                    settle(Duration.ofMillis((long) (Double.parseDouble(parts[1]) * 1000)));
                    out.println("waited " + parts[1] + " s");
                } else if (cmd.equals("shot") && parts.length > 1) {
                    shot(parts[1]);
                } else if (cmd.equals("range") && parts.length > 1) {
                    range(parts[1]);
                } else if (!cmd.isEmpty()) {
                    out.println("unknown command: " + line);
                }
                settle(Duration.ofMillis(100));
            } catch (Exception e) {
                out.println("error: " + e);
            }
            if (stack.isEmpty()) {
                out.println("the app has closed");
                break;
            }
        }
        while (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** Runs the main looper with the clock moving, and starts what the app asked the system to start. */
    private void settle(Duration duration) throws InterruptedException {
        long end = System.currentTimeMillis() + duration.toMillis();
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            navigate();
        } while (System.currentTimeMillis() < end);
    }

    private void navigate() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            Activity caller = stack.isEmpty() ? null : top();
            Object[] result = null;
            if (caller != null) {
                ShadowActivity.IntentForResult forResult = shadowOf(caller).getNextStartedActivityForResult();
                ShadowActivity.IntentSenderRequest sender = shadowOf(caller).getLastIntentSenderRequest();
                if (forResult != null && forResult.intent.filterEquals(next)) {
                    result = new Object[]{caller, forResult.requestCode};
                } else if (sender != null && sender != lastSenderRequest) {
                    lastSenderRequest = sender;
                    result = new Object[]{caller, sender.requestCode};
                }
            }
            ComponentName component = next.getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName())
                    && app.getPackageManager().resolveActivity(next, 0) == null) {
                out.println("(the system would open: " + next + ")");
                continue;
            }
            if (start(next) && result != null) {
                resultTo.put(top(), result);
            }
        }
        while (!stack.isEmpty() && top().isFinishing()) {
            Activity finished = top();
            stack.pop().pause().stop().destroy();
            Object[] caller = resultTo.remove(finished);
            if (caller != null) {
                ReflectionHelpers.callInstanceMethod(caller[0], "onActivityResult",
                        ClassParameter.from(int.class, caller[1]),
                        ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
                        ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()));
            }
            if (!stack.isEmpty()) {
                stack.peek().restart().resume();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private boolean start(Intent intent) {
        try {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (!stack.isEmpty() && stack.peek().get().getClass() != type) {
                    stack.pop().pause().stop().destroy();
                }
                if (!stack.isEmpty()) {
                    stack.pop().pause().stop().destroy();
                }
            }
            if (!stack.isEmpty() && !top().isFinishing()) {
                stack.peek().pause().stop();
            }
            stack.push(Robolectric.buildActivity(type, intent).setup());
            out.println("(now showing " + type.getSimpleName() + ")");
            return true;
        } catch (ClassNotFoundException e) {
            out.println("(cannot open " + intent + ")");
            return false;
        }
    }

    private List<View> roots() {
        List<View> roots = new java.util.ArrayList<>();
        roots.add(top().getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private View find(String idName) {
        for (View root : roots()) {
            int id = root.getResources().getIdentifier(idName, "id", top().getPackageName());
            View view = id != 0 ? root.findViewById(id) : null;
            if (view == null) {
                id = root.getResources().getIdentifier(idName, "id", "android");
                view = id != 0 ? root.findViewById(id) : null;
            }
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view with id " + idName);
    }

    private void tap(String target) {
        View view;
        try {
            view = find(target);
        } catch (IllegalArgumentException e) {
            view = null;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    View match = byText(dialog.getWindow().getDecorView(), target);
                    view = match != null ? match : view;
                }
            }
            if (view == null) {
                view = byText(top().getWindow().getDecorView(), target);
            }
            if (view == null) {
                throw e;
            }
        }
        view.performClick();
        out.println("tapped " + target);
    }

    private View byText(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(text)
                && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show() {
        out.println("screen: " + top().getClass().getSimpleName());
        print(top().getWindow().getDecorView(), 1);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.println("dialog:");
                print(dialog.getWindow().getDecorView(), 1);
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.size() > toastsSeen) {
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = toasts.size();
    }

    private void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        if (view.getId() != View.NO_ID) {
            try {
                line.append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append('#').append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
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
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getError() != null) {
            line.append(" error \"").append(((TextInputLayout) view).getError()).append('"');
        }
        if (line.length() > 0 && !(view instanceof TextView && line.toString().startsWith("- "))) {
            out.println("  ".repeat(depth) + line.toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), depth + (line.length() > 0 ? 1 : 0));
            }
        }
    }

    /** Puts a stand-in lock in range, as walking up to the door does. */
    private void range(String which) throws Exception {
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/backend/seed.json"))).getAsJsonObject();
        for (JsonElement d : seed.getAsJsonArray("devices")) {
            JsonObject device = d.getAsJsonObject();
            String name = device.get("name").getAsString();
            if (!which.equals("all") && !which.equals(name)) {
                continue;
            }
            String type = device.get("type").getAsString();
            LockStandIn lock = type.equals("SPAC") ? new SpacLockStandIn(device)
                    : type.equals("NORMAL") ? new NormalLockStandIn(device) : new PlatformLockStandIn(device, false);
            lock.putInRange();
            out.println("in range: " + name);
        }
    }

    private void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View d = dialog.getWindow().getDecorView();
                Canvas canvas = new Canvas(bitmap);
                canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
                d.draw(canvas);
            }
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("saved " + file);
    }
}
