/*
 * Plays the Android side around the plug-ins under Robolectric. start must run first: it zeroes
 * the counters and sets UnityPlayer.currentActivity. install and installAppstore register packages
 * and the bound service, and answerGcm and deliverGcm push GCM intents through the app. Unity
 * messages are read from ShadowLog entries under UnityPlayer.TAG. runMainThread drains the main
 * looper a task at a time and calls print after each task. The four static counters are shared
 * state between await and print, indexing into the message log and the toast and dialog records.
 */
package com.lorralor.GuardianOfDragon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.nhn.android.appstore.AppstoreIAPService;
import com.nhn.android.appstore.iap.util.AppstorePackageChecker;
import com.unity3d.player.UnityPlayer;

import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays, under Robolectric, what is around the plug-in: Unity's activity, the device's packages
 * and services, and Google's push framework. The tests and the example share it.
 */
public final class Host {

    /** Where each Unity message, toast and dialog is printed as it comes; nowhere while null. */
    public static PrintStream out;

    /**
     * Index just past the message that await last returned; the next await searches from here, so
     * two waits for the same fragment get two different messages.
     */
    private static int unityAwaited;
    private static int unityPrinted;
    private static int toastsPrinted;
    private static int dialogsPrinted;

    private Host() {
    }

    /** Builds the activity that Unity runs in and sets it as UnityPlayer.currentActivity. */
    public static Activity start() {
        // The counters index into the log and the toast and dialog records, so they restart at
        // zero with each start.
        unityAwaited = unityPrinted = toastsPrinted = dialogsPrinted = 0;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        return UnityPlayer.currentActivity;
    }

    public static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Installs the Naver appstore and its IAP service's stand-in for the bind intent, as on a device. */
    public static AppstoreIAPService installAppstore() {
        String appstore = AppstorePackageChecker.APPSTORE_PACKAGE;
        install(appstore, AppstorePackageChecker.MIN_VERSION_CODE);
        AppstoreIAPService service = new AppstoreIAPService();
        // bindService for an intent with this action and package then connects to the returned
        // object in-process; a test keeps it to call payNextWith.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.nhn.android.appstore.iap.service.NIAPService").setPackage(appstore),
                new ComponentName(appstore, appstore + ".IAPService"), service);
        return service;
    }

    public static List<String> unityMessages() {
        return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** Runs the main thread until a Unity message after the last one awaited holds fragment; returns it. */
    public static String await(String fragment) {
        // Polls for up to ten seconds because some answers come from other threads, such as the
        // payment callback AppstoreIAPService posts once its caller thread ends; each round runs
        // the main thread first, then sleeps 5 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            runMainThread();
            List<String> messages = unityMessages();
            for (int i = unityAwaited; i < messages.size(); i++) {
                if (messages.get(i).contains(fragment)) {
                    unityAwaited = i + 1;
                    return messages.get(i);
                }
            }
            sleep();
        }
        throw new AssertionError("no Unity message with " + fragment + " in " + unityMessages());
    }

    /** Runs what waits on the main thread, a task at a time, printing what each one shows. */
    public static void runMainThread() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Printing once before the loop shows output made outside the looper, such as by a direct
        // call the caller has just made.
        print();
        while (!looper.isIdle()) {
            looper.runOneTask();
            print();
        }
    }

    /** Plays Google's framework: answers the REGISTER or UNREGISTER intent that the app sent. */
    public static void answerGcm() {
        // Precondition: a REGISTER or UNREGISTER intent must be next in the started-service queue;
        // for sender 1234 the answer carries registration_id reg-1234.
        Intent request = shadowOf(app()).getNextStartedService();
        Intent answer = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        if (request.getAction().endsWith(".REGISTER")) {
            answer.putExtra("registration_id", "reg-" + request.getStringExtra("sender"));
        } else {
            answer.putExtra("unregistered", app().getPackageName());
        }
        deliverGcm(answer);
    }

    /** Broadcasts a GCM intent to the app, as Google's framework does, and runs the service that it starts. */
    @SuppressWarnings("unchecked")
    public static void deliverGcm(Intent intent) {
        // The package and category match what checkManifest looks for; runMainThread then lets
        // GCMBroadcastReceiver run, which starts GCMIntentService.
        app().sendBroadcast(intent.setPackage(app().getPackageName()).addCategory(app().getPackageName()));
        runMainThread();
        // Robolectric only records the receiver's startService, so the service is built from the
        // recorded class name and started by hand with startId 1.
        Intent started = shadowOf(app()).getNextStartedService();
        try {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
            Robolectric.buildService(service, started).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        runMainThread();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void print() {
        if (out == null) {
            return;
        }
        List<String> messages = unityMessages();
        while (unityPrinted < messages.size()) {
            out.println("Unity <- " + messages.get(unityPrinted++));
        }
        // Only the latest toast is printed, so of several toasts shown between two prints only the
        // last appears.
        if (ShadowToast.shownToastCount() > toastsPrinted) {
            toastsPrinted = ShadowToast.shownToastCount();
            out.println("toast: " + ShadowToast.getTextOfLatestToast().replace('\n', ' '));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        while (dialogsPrinted < dialogs.size()) {
            TextView message = dialogs.get(dialogsPrinted++).findViewById(android.R.id.message);
            out.println("dialog: " + (message == null ? "" : message.getText()));
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
