// Stand-in for the Android device: starts the app as Android would, under Robolectric, on the
// SDK server stand-in, and plays the game script's and the user's part from a script file.
// Not a test: surefire does not pick this class; run it with the README's start command.
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cocos.lib.JsbBridge;
import com.syvador.game.slsdk.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("start.script", args.length > 0 ? args[0] : "stubs/start/sample.txt");
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final List<Activity> screens = new ArrayList<>();
    private final List<Dialog> dialogs = new ArrayList<>();
    private int toasts, logs, requests;
    private SdkServer server;

    @Test
    public void play() throws Exception {
        server = SdkServer.start();
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // Grants every permission the manifest requests before the first screen opens, so the app
        // never sees a refusal or a prompt; on a real Android device, dangerous permissions stay
        // denied until the user allows them at runtime.
        shadowOf(app).grantPermissions(permissions);
        JsbBridge.setScriptListener((name, args) -> System.out.println("to script: " + name + " " + args));
        open(Robolectric.buildActivity(com.belnoro.taptap.TaptapAppActivity.class).setup().get());
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("start.script")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("{")) {
                JSONTokener tokens = new JSONTokener(line);
                JsbBridge.callFromScript(tokens.nextValue().toString(), tokens.nextValue().toString());
            } else {
                String[] parts = line.split(" ", 3);
                View view = find(R.id.class.getField(parts[1]).getInt(null));
                if ("type".equals(parts[0])) {
                    ((TextView) view).setText(parts.length > 2 ? parts[2] : "");
                } else {
                    Thread.sleep(500); // a person's pace, past the SDK's rapid-click guard
                    view.performClick();
                }
            }
            settle();
        }
    }

    private void open(Activity activity) {
        screens.add(activity);
        System.out.println("screen: " + activity.getClass().getSimpleName());
    }

    /** The view with this id on the dialog or screen in front. */
    private View find(int id) {
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i).findViewById(id);
            }
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing() && screens.get(i).findViewById(id) != null) {
                return screens.get(i).findViewById(id);
            }
        }
        throw new IllegalStateException("no view " + id + " in front");
    }

    /** Lets the app run until the server has been quiet for a while, printing what it shows. */
    private void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        while (System.currentTimeMillis() - quietSince < 2500 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            if (report() || server.requests.size() != requests) {
                requests = server.requests.size();
                quietSince = System.currentTimeMillis();
            }
        }
    }

    private boolean report() {
        boolean changed = false;
        for (Activity screen : new ArrayList<>(screens)) {
            Intent intent;
            while ((intent = shadowOf(screen).getNextStartedActivity()) != null) {
                changed = true;
                if (intent.getComponent() == null) {
                    System.out.println("intent: " + intent.getAction() + " " + intent.getData());
                    continue;
                }
                try {
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    // The new screen is built and resumed while the screen that started it is
                    // never paused or stopped, unlike Android, which pauses the caller first;
                    // intents naming no component are only printed here, where Android would
                    // resolve them to a handling app.
                    open(Robolectric.buildActivity(type, intent).setup().get());
                } catch (ClassNotFoundException e) {
                    System.out.println("intent: " + intent.getComponent());
                }
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialogs.contains(dialog)) {
                dialogs.add(dialog);
                changed = true;
                System.out.println("dialog: " + text(dialog, R.id.dialog_tips) + text(dialog, R.id.dialog_content)
                        + text(dialog, R.id.mg_dialog_Message) + text(dialog, R.id.real_name_done));
            }
        }
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts < shown.size()) {
            toasts = shown.size();
            changed = true;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> game = ShadowLog.getLogsForTag("SdkHelperTaptap");
        for (; logs < game.size(); logs++) {
            System.out.println("game: " + game.get(logs).msg);
        }
        return changed;
    }

    private static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText() + " " : "";
    }
}
