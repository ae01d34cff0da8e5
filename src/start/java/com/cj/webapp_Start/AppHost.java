/*
 * Runs the app inside Robolectric as a phone would and turns what happens into "# " lines. The
 * constructor stands in for the system parts the app expects: the download provider, bound
 * download services, a settings screen and storage figures. launch() builds LaunchActivity, and
 * step() then advances time. Each step slice idles the main looper and calls observe(), which
 * polls Robolectric's shadows for new toasts, dialogs, started screens, due alarms, notifications
 * and the finishing launch screen, reports each once and answers prompts by running the prompted
 * screen itself. page() and user() feed input and then take one step, so immediate effects are
 * reported before they return. Most methods dereference the launch controller, so launch() must
 * come first.
 */
package com.cj.webapp_Start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.UtilsTransActivity;
import com.cj.webapp_Start.activity.LaunchActivity;
import com.cj.webapp_Start.fragment.MyPartnerFragment;
import com.cj.webapp_Start.utils.floatutils.FloatActivity;
import com.gen.mh.webapps.WebViewFragment;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The phone around the app, under Robolectric: it launches LaunchActivity, runs the main thread in
 * step with the clock, answers the permission prompt as the user, hands page calls to the applet
 * fragment, and reports what the user would see (toasts, dialogs, started screens) as "# " lines.
 */
public class AppHost {
    /** How the user answers the permission prompt. */
    public enum Permissions { GRANT, DENY, DENY_FOREVER }

    /** The screens the app started, in order. */
    public final List<Intent> started = new ArrayList<>();
    /**
     * Every "# " line goes to this consumer; the constructor also hands it to
     * WebViewFragment.pageOutput, so page output and host reports land in one stream in the order
     * they occur.
     */
    private final Consumer<String> out;
    /**
     * Fixed for the host's life, so every permission prompt during a run gets the same answer.
     */
    private final Permissions permissions;
    /**
     * Null until launch(); close() destroys the activity but keeps the controller, and relaunch
     * replaces it with a fresh one.
     */
    private ActivityController<LaunchActivity> launch;
    /**
     * The last toast reported, compared by identity in observe(); once set it never returns to
     * null, so launchSettled() stays true after the first toast.
     */
    private Toast lastToast;
    /**
     * Captured the first time the network action runs, so "on" can restore the original connection
     * after "off" has cleared it.
     */
    private NetworkInfo network;
    /**
     * The last AlertDialog reported; the dialog user action clicks its buttons only while it is
     * still showing.
     */
    private AlertDialog lastDialog;

    public AppHost(Consumer<String> out, Permissions permissions) {
        this.out = out;
        this.permissions = permissions;
        // The field is static, so the consumer of the most recently constructed host is the one
        // that receives page output.
        WebViewFragment.pageOutput = out;
        // the manifest's provider, which Android starts with the app
        Robolectric.setupContentProvider(OkDownloadProvider.class, "io.saas.ol11gt.com.liulishuo.okdownload");
        // the download service, which Android starts when the app binds it
        Application app = RuntimeEnvironment.getApplication();
        // Both service variants are created here and their binders registered, so a bindService
        // call for either component connects straight to that binder.
        for (Class<? extends Service> type : List.of(FileDownloadService.SeparateProcessService.class,
                FileDownloadService.SharedMainProcessService.class)) {
            // create() runs onCreate before onBind is asked for the binder.
            Service service = Robolectric.buildService(type).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                    service.onBind(new Intent(app, type)));
        }
        // the phone's settings app, which shows an app's details
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.AppDetails";
        // With this entry the package manager resolves the app-details intent for this package, so
        // code that checks for a settings screen before starting it finds one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:io.saas.ol11gt")), settings);
        // the phone's storage: 64 GB in 4 KB blocks, 16 GB of them free
        ShadowStatFs.registerStats("/", 16777216, 4194304, 4194304);
    }

    /**
     * setup() takes the activity through create, start and resume; step(0) then runs one slice, so
     * work the launch posted for immediate running has run and been reported.
     */
    public LaunchActivity launch() {
        launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        step(0);
        return launch.get();
    }

    public ActivityController<LaunchActivity> launchController() {
        return launch;
    }

    /** The applet fragment once the launch flow has shown it, else null. */
    public MyPartnerFragment fragment() {
        // Null before launch() has been called.
        if (launch == null) return null;
        for (Object f : launch.get().getSupportFragmentManager().getFragments()) {
            // A fragment that has been added but has no view yet, or whose view is gone, does not
            // count as shown.
            if (f instanceof MyPartnerFragment && ((MyPartnerFragment) f).getView() != null) {
                return (MyPartnerFragment) f;
            }
        }
        return null;
    }

    /** The user closes the app's screen: the applet page unloads its plug-ins. */
    public void close() {
        // Guarded so that closing twice, or before any launch, does nothing.
        if (launch != null && !launch.get().isDestroyed()) {
            launch.pause().stop().destroy();
            step(0);
        }
    }

    /** Runs the app for millis of time: the main thread's due work, and the other threads' meanwhile. */
    public void step(long millis) {
        // The loop is do-while, so step(0) still runs one slice. Each slice advances the looper
        // clock by 10 ms and sleeps 10 ms of real time, which gives background threads real time
        // too; step(20) usually runs two slices.
        long end = System.currentTimeMillis() + millis;
        do {
            // Runs every main-thread task due within the next 10 ms of the paused looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            observe();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and ends the step after the current slice instead of
                // swallowing the interruption.
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until condition holds, at most timeoutMillis; true when it held. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        // The condition is checked before each step, so a condition that already holds returns
        // true without running anything. The deadline is only checked between steps, so a wait can
        // overrun by about one step.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            step(20);
        }
        return true;
    }

    /** Whether the launch has come to a stop: the applet, a dialog or a message shows, or it closed. */
    public boolean launchSettled() {
        // Dereferences launch, so it is only valid after launch(). A dialog counts only while it
        // is still showing.
        return fragment() != null || launch.get().isFinishing() || lastToast != null
                || (lastDialog != null && lastDialog.isShowing());
    }

    /** One page call, once the applet fragment is shown. */
    public void page(String line) {
        // If the applet never appears within 20 s, the line is reported and dropped instead of
        // being sent.
        if (!waitFor(() -> fragment() != null, 20000)) {
            out.accept("# no applet page to call: " + line);
            return;
        }
        fragment().pageCall(line);
        // Lets the call's immediate effects run and be reported before the next input.
        step(0);
    }

    /**
     * A user action: ["app","back"], ["app","pause"|"resume"], ["app","dialog","positive"|"negative"],
     * ["app","network","off"|"on"], ["app","relaunch"] (close the app's screen and start it again),
     * ["app","tap","<text, description or id name>"] (the topmost shown view with it), ["app","type","<text>"]
     * (into the topmost shown text field).
     */
    public void user(String action, String argument) {
        switch (action) {
            case "back":
                // back, pause and resume act on the current launch controller, so they need
                // launch() first.
                launch.get().onBackPressed();
                break;
            case "pause":
                launch.pause().stop();
                break;
            case "resume":
                launch.start().resume();
                break;
            case "network":
                ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // If the first use is "on", it stores the current network and sets it back, which
                // changes nothing.
                if (network == null) network = connectivity.getActiveNetworkInfo();
                // Any argument other than "off", null included, restores the stored network; "off"
                // leaves no active network.
                shadowOf(connectivity).setActiveNetworkInfo("off".equals(argument) ? null : network);
                break;
            case "relaunch":
                close();
                launch();
                break;
            case "dialog":
                if (lastDialog != null && lastDialog.isShowing()) {
                    // Nothing happens when no dialog is showing; any argument other than
                    // "positive" presses the negative button.
                    lastDialog.getButton("positive".equals(argument) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                }
                break;
            case "tap":
                tap(argument);
                break;
            case "type":
                type(argument);
                break;
            default:
                out.accept("# no such user action: " + action);
        }
        // Runs even after an unknown action, so each input takes the same amount of time.
        step(0);
    }

    private void observe() {
        // Only the latest toast is checked, so when several toasts are shown within one slice,
        // only the last is reported.
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            out.accept("# toast: " + toastText(toast));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != lastDialog) {
            lastDialog = dialog;
            out.accept("# dialog: " + shadowOf(dialog).getMessage() + " [" + text(dialog, AlertDialog.BUTTON_POSITIVE)
                    + "|" + text(dialog, AlertDialog.BUTTON_NEGATIVE) + "]");
        }
        observeDialog();
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The application's queue is read first, then the launch screen's. Only one started intent
        // is taken per pass, so several starts are handled over successive slices.
        if (started == null && launch != null) started = shadowOf(launch.get()).getNextStartedActivity();
        if (started != null) {
            this.started.add(started);
            // Implicit intents have no component, so their action names them instead.
            String name = started.getComponent() == null ? started.getAction() : started.getComponent().getClassName();
            // The raw permission request is still recorded in started but is not printed, because
            // the answer is printed by answerPermissionPrompt.
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(name)) out.accept("# screen: " + name);
            // The prefix check also catches names that begin with the class name, such as its
            // nested classes.
            if (UtilsTransActivity.class.getName().equals(name) || name.startsWith(UtilsTransActivity.class.getName())) {
                answerPermissionPrompt(started);
            }
            if (CaptureActivity.class.getName().equals(name)) {
                returnResult(started);
            }
            if (FloatActivity.class.getName().equals(name)) {
                answerOverlayPrompt(started);
            }
        }
        // the phone's alarm clock: each alarm goes off once its time has come
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // RTC_WAKEUP and RTC (types 0 and 1) are wall-clock alarms; the elapsed-realtime types
            // compare against time since boot.
            long now = alarm.getType() <= AlarmManager.RTC ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime();
            if (alarm.getTriggerAtMs() <= now) alarms.fireAlarm(alarm);
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            // The set compares by identity, so each posted notification object is printed once,
            // while a new object with the same texts is printed again.
            if (seenNotifications.add(notification)) {
                out.accept("# notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        // The flag keeps the finishing message to a single line.
        if (launch != null && launch.get().isFinishing() && !finishedReported) {
            finishedReported = true;
            out.accept("# LaunchActivity finished");
        }
    }

    private boolean finishedReported;
    /**
     * Identity-based, so Notification.equals plays no part in deciding what has already been seen.
     */
    private final Set<Notification> seenNotifications = Collections.newSetFromMap(new IdentityHashMap<>());

    private static String toastText(Toast toast) {
        // Used only with the toast just fetched as latest, so the shadow's latest text belongs to
        // it; a text toast returns that text, possibly null.
        if (ShadowToast.getTextOfLatestToast() != null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        // Breadth-first search of a custom toast view: the list grows while it is walked, and the
        // first TextView in level order wins.
        List<View> views = new ArrayList<>(List.of(toast.getView()));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView) return String.valueOf(((TextView) view).getText());
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) views.add(((ViewGroup) view).getChildAt(c));
            }
        }
        return null;
    }

    private static String text(AlertDialog dialog, int which) {
        // A missing button gives an empty text, so a dialog with only a positive button shows as
        // "[OK|]".
        return dialog.getButton(which) == null ? "" : String.valueOf(dialog.getButton(which).getText());
    }

    /** Whether the user lets the app draw over other apps when asked. */
    public boolean overlay = true;

    /** The system's screen that asks to let the app draw over other apps, answered as the user chose. */
    private void answerOverlayPrompt(Intent intent) {
        ActivityController<FloatActivity> screen = Robolectric.buildActivity(FloatActivity.class, intent).setup();
        // The request FloatActivity made for a result is the system overlay settings screen,
        // answered below instead of being run.
        Intent asked = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // Takes the application's next started screen off its queue so observe() does not report
        // the settings screen a second time.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        out.accept("# screen: " + asked.getAction());
        // The overlay permission is set before the result is delivered, so a check the screen
        // makes on receiving the result sees the user's choice.
        ShadowSettings.setCanDrawOverlays(overlay);
        out.accept("# overlay " + (overlay ? "granted" : "denied"));
        shadowOf(screen.get()).receiveResult(asked, overlay ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        // The prompt screen is torn down after answering so it does not stay alive alongside the
        // launch screen.
        screen.pause().stop().destroy();
    }

    /** The system's permission prompt, answered as the user chose. */
    private void answerPermissionPrompt(Intent intent) {
        // setup() lets UtilsTransActivity make its permission request, which is read back below.
        ActivityController<? extends Activity> prompt = Robolectric.buildActivity(UtilsTransActivity.class, intent).setup();
        Activity activity = prompt.get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so under GRANT every
        // result already reads as granted.
        int[] results = new int[asked.length];
        if (permissions == Permissions.GRANT) {
            // Granting in the app as well makes later permission checks pass, not just this
            // result.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            for (String permission : asked) {
                // Rationale true for DENY means the app may ask again; false for DENY_FOREVER is
                // the state after "don't ask again".
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, permissions == Permissions.DENY);
            }
        }
        out.accept("# permissions " + permissions.name().toLowerCase() + ": " + String.join(", ", asked));
        // The result is handed straight to the screen, as the system would after the dialog
        // closes.
        activity.onRequestPermissionsResult(code, asked, results);
        prompt.pause().stop().destroy();
    }

    /** The topmost shown view, over all windows, that match accepts; null if none. */
    public View findView(java.util.function.Predicate<View> match) {
        // Windows are walked from the last added, so the view in the newest window, such as an
        // open dialog, wins over the activity below.
        List<View> roots = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = findView(roots.get(i), match);
            if (found != null) return found;
        }
        return null;
    }

    private static View findView(View view, java.util.function.Predicate<View> match) {
        // A view that is not shown hides its whole subtree, so nothing inside it can match.
        if (!view.isShown()) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are walked from the last, which draws on top, and a child is checked before
            // its parent, so the deepest topmost match is returned.
            for (int c = group.getChildCount() - 1; c >= 0; c--) {
                View found = findView(group.getChildAt(c), match);
                if (found != null) return found;
            }
        }
        return match.test(view) ? view : null;
    }

    private static boolean named(View view, String name) {
        // A text match is tried first, then the content description, then the id's resource name.
        if (view instanceof TextView && name.equals(String.valueOf(((TextView) view).getText()))) return true;
        if (name.equals(String.valueOf(view.getContentDescription()))) return true;
        try {
            // An id without a resource entry, such as a generated one, makes getResourceEntryName
            // throw, which counts as no match.
            return view.getId() != View.NO_ID && name.equals(view.getResources().getResourceEntryName(view.getId()));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void tap(String name) {
        // A clickable view with the name wins; a non-clickable label is only used when no
        // clickable match exists.
        View view = findView(v -> v.isClickable() && named(v, name));
        if (view != null) {
            view.performClick();
            return;
        }
        view = findView(v -> named(v, name));
        if (view == null) {
            out.accept("# nothing to tap: " + name);
            return;
        }
        // a view that takes no clicks: the finger lands on it, and its container hands the touch on
        View container = (View) view.getParent();
        // getLeft and getTop are relative to the parent, so the point is the view's centre in the
        // container's coordinates: left 100 and width 50 give x = 125.
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        container.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, which makes it a tap rather
        // than a long press or a drag.
        container.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    private void type(String text) {
        // Takes the topmost shown EditText whether or not it has focus; setText replaces its whole
        // content.
        View view = findView(v -> v instanceof android.widget.EditText);
        if (view == null) {
            out.accept("# no text field to type in");
            return;
        }
        ((android.widget.EditText) view).setText(text);
    }

    /**
     * The last non-alert dialog reported; it is set only once the dialog is showing, so a dialog
     * that is not showing yet is checked again on the next pass.
     */
    private android.app.Dialog lastPlainDialog;

    /** A dialog of the app's own (not an AlertDialog) as it shows: its texts. */
    private void observeDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // AlertDialogs are left to observe(), which reports them with their buttons.
        if (dialog == null || dialog == lastPlainDialog || dialog instanceof AlertDialog || !dialog.isShowing()) return;
        lastPlainDialog = dialog;
        List<String> texts = new ArrayList<>();
        // Breadth-first walk of the window, collecting non-empty texts in order: a title and two
        // buttons print as "# dialog: Title | OK | Cancel".
        List<View> views = new ArrayList<>(List.of(dialog.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(String.valueOf(((TextView) view).getText()));
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) views.add(((ViewGroup) view).getChildAt(c));
            }
        }
        out.accept("# dialog: " + String.join(" | ", texts));
    }

    /** The scan screen runs (the camera sees what it sees) and hands its result to the launch screen. */
    private void returnResult(Intent intent) {
        // Only create() runs, so the result the scan screen sets in onCreate is what is delivered.
        ActivityController<CaptureActivity> screen = Robolectric.buildActivity(CaptureActivity.class, intent).create();
        // The original intent is passed so the launch screen's pending request for it is matched
        // with this result.
        shadowOf(launch.get()).receiveResult(intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        screen.destroy();
    }
}
