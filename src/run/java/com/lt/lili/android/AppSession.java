/*
 * Starts the app as a user would under Robolectric and plays the page's part so tests can drive it
 * with text steps. The constructor starts the stub server and points every static String field of
 * AdUrls at it. It creates the debug marker, launches MainActivity, fakes the page load and runs
 * Cordova's bridge handshake. step parses a line and waits, calls BannerController, clicks, or
 * sends an AdvertPlugin action through exec, then idles the main looper. exec and the constructor
 * both reach the bridge through prompt, and exec's polls need the secret from the handshake.
 * changes keeps per-source counters, so each call reports only what is new since the last.
 */
package com.lt.lili.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ads.banner.BannerController;
import com.ads.config.AdUrls;

import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubAdServer;

/**
 * The app started as a user would, under Robolectric: the stub ad server on 127.0.0.1 with a data
 * folder, AdUrls pointed at it, MainActivity launched (Cordova loads AdvertPlugin), and the page's
 * part played: plugin calls go through Cordova's PluginManager as cordova.exec would send them.
 */
public class AppSession implements AutoCloseable {
    /**
     * Reported to the WebViewClient and passed to onJsPrompt as the page URL; Robolectric's
     * WebView never actually loads it.
     */
    private static final String PAGE = "file:///android_asset/www/index.html";
    public final StubAdServer server;
    public final MainActivity activity;
    public final SystemWebView webView;
    private final ActivityController<MainActivity> controller;
    private final PluginManager plugins;
    private final WebChromeClient chrome;
    /**
     * Bridge secret returned by the "gap_init:0" prompt; every "gap_poll:" prompt must carry it
     * for Cordova to hand over queued messages.
     */
    private final String secret;
    /**
     * Makes callback IDs unique: the first exec uses "AdvertPlugin1", the next "AdvertPlugin2", so
     * replies to earlier calls can be told apart.
     */
    private int calls = 0;
    /**
     * Index up to which changes() has reported each growing list; requestsSeen at 3 means entries
     * 0 to 2 were already reported. The lists are assumed only to grow.
     */
    private int requestsSeen = 0;
    private int toastsSeen = 0;
    private int logsSeen = 0;
    private int urlsSeen = 0;
    /**
     * Starts empty, so an empty overlay on the first changes() call counts as unchanged and isn't
     * reported.
     */
    private String lastOverlay = "";
    /**
     * Keyed by identity, not equals, holding whether each dialog was showing at the last changes()
     * call; a null from put marks a dialog seen for the first time.
     */
    private final Map<Dialog, Boolean> dialogs = new IdentityHashMap<>();

    /** facebookInstalled: the device counts the Facebook app as installed. */
    public AppSession(Path data, boolean facebookInstalled) throws Exception {
        server = new StubAdServer(data);
        // field.set(null, ...) needs static fields; the URL is the server URL plus "/" plus the
        // field name, so a field adConfigUrl becomes "<server>/adConfigUrl". That is why tests
        // look for "/adConfigUrl" in the requests, and fields of other types are left alone.
        for (Field field : AdUrls.class.getFields()) {
            if (field.getType() == String.class) {
                field.set(null, server.url() + "/" + field.getName());
            }
        }
        if (facebookInstalled) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.facebook.katana";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // the app's debug switch: its log (tag "Logger") shows what the SDK decided
        File marker = new File(Environment.getExternalStorageDirectory(), ".aa/aa/aa/aaa.txt");
        // createNewFile fails when the parent folders are missing, so they are made first; an
        // existing marker is simply kept.
        marker.getParentFile().mkdirs();
        marker.createNewFile();
        // frames only as the clock moves, so the house banner's endless pulse can't stall the looper
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Assumes the page WebView is the first child of the content frame; describe() skips index
        // 0 for the same reason.
        webView = (SystemWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        plugins = webView.getCordovaWebView().getPluginManager();
        chrome = shadowOf(webView).getWebChromeClient();
        // Robolectric's WebView loads nothing: report the page as loaded, as a device would
        shadowOf(webView).getWebViewClient().onPageStarted(webView, PAGE, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        // Cordova's bridge handshake: a prompt with default "gap_init:0" is answered with the
        // secret that later polls must send.
        secret = prompt("", "gap_init:0");
        // Runs the work posted during startup before the first step.
        idle();
    }

    /**
     * Runs one step: "wait SECONDS", "BannerController.show X Y WIDTH HEIGHT ANIMATE",
     * "BannerController.hide", "click" (the topmost clickable view over the page), or
     * "ACTION [JSON_ARG, ...]" sent to AdvertPlugin. Returns the plugin call's result, else "".
     */
    public String step(String line) throws Exception {
        // Splits at the first whitespace run only: "showBanner \"2\"" gives the command
        // "showBanner" and the rest "\"2\"".
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        // Used only by BannerController.show: "50 50 600 150 true" gives five words, and fewer
        // makes the parse below throw.
        String[] args = rest.split("\\s+");
        String result = "";
        switch (words[0]) {
            case "wait":
                waitSeconds(Double.parseDouble(rest));
                break;
            case "BannerController.show":
                BannerController.show(activity, Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                        Integer.parseInt(args[2]), Integer.parseInt(args[3]), Boolean.parseBoolean(args[4]));
                break;
            case "BannerController.hide":
                BannerController.hide();
                break;
            case "click":
                // With no visible clickable view, the click is silently skipped.
                View view = topClickable(activity.findViewById(android.R.id.content));
                if (view != null) view.performClick();
                break;
            default:
                // Bare arguments are wrapped into a JSON array, so "\"2\"" becomes ["2"] and an
                // empty rest becomes []. A rest already starting with "[" is taken as is, and
                // malformed JSON throws JSONException.
                result = exec(words[0], new JSONArray(rest.startsWith("[") ? rest : "[" + rest + "]").toString());
        }
        // Idles after every kind of step so its posted UI work has run before the caller looks.
        idle();
        return result;
    }

    /** cordova.exec("AdvertPlugin", action, args): the PluginResult as "STATUS message". */
    public String exec(String action, String argsJson) {
        String callbackId = "AdvertPlugin" + (++calls);
        plugins.exec("AdvertPlugin", action, callbackId, argsJson);
        // Polls as the page would; only messages queued by the time of this poll are read, so
        // results sent later are missed.
        String messages = prompt("", "gap_poll:" + secret);
        StringBuilder out = new StringBuilder();
        // Messages are framed as a length, a space, then that many characters. For "5 hello3 abc",
        // space is 1 and end is 7, giving "hello"; the rest, "3 abc", gives "abc".
        while (!messages.isEmpty()) {
            int space = messages.indexOf(' ');
            int end = space + 1 + Integer.parseInt(messages.substring(0, space));
            // A message holds at most three parts: status field, callback ID and payload. The
            // status field's first two characters are skipped, and the rest indexes
            // PluginResult.Status.
            String[] parts = messages.substring(space + 1, end).split(" ", 3);
            messages = messages.substring(end);
            // Messages for other callbacks, such as late replies to earlier calls, are dropped.
            if (!parts[1].equals(callbackId)) continue;
            PluginResult.Status status = PluginResult.Status.values()[Integer.parseInt(parts[0].substring(2))];
            // A payload starting with "s" loses that letter, so a status OK with payload "sOK"
            // reads "OK OK".
            out.append(status).append(' ').append(parts[2].startsWith("s") ? parts[2].substring(1) : parts[2]);
        }
        return out.toString();
    }

    /** Lets real time pass for background work while the main looper's clock moves with it. */
    public void waitSeconds(double seconds) throws InterruptedException {
        // Moves in 100 ms steps, rounding up. 1.1 s runs ms = 0 to 1000, which is 11 steps; 0.05 s
        // still runs one step, and 0 runs none. The real sleep lets background threads progress
        // while the looper's fake clock keeps pace.
        for (long ms = 0; ms < seconds * 1000; ms += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs what is due, and one frame, so that a pending layout pass lets the messages behind it run. */
    public void idle() {
        // The choreographer is paused, so a frame only comes when the clock moves by one frame
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    /** What the app did since the last call: requests, toasts, dialogs, views, URLs, activities. */
    public List<String> changes() {
        List<String> out = new ArrayList<>();
        // Works on a copy so the loop sees a fixed list while the server keeps recording.
        List<String> requests = new ArrayList<>(server.requests);
        for (; requestsSeen < requests.size(); requestsSeen++) {
            out.add("server got " + requests.get(requestsSeen));
        }
        // Only the "Logger" tag is collected, which is the tag the marker file turns on.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Logger");
        for (; logsSeen < logs.size(); logsSeen++) {
            out.add("log: " + logs.get(logsSeen).msg);
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // The toast text is read from the shadow's "text" field by reflection.
            out.add("toast \"" + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text") + "\"");
        }
        // A dialog is reported once when first seen, with ", closed again" if it was already
        // dismissed. It is reported again when a dialog seen showing is later found closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Boolean wasShowing = dialogs.put(dialog, dialog.isShowing());
            if (wasShowing == null) {
                out.add("dialog shown: " + describe(dialog) + (dialog.isShowing() ? "" : ", closed again"));
            } else if (wasShowing && !dialog.isShowing()) {
                out.add("dialog closed: " + describe(dialog));
            }
        }
        // Starting at child 1 skips the page WebView; the description is reported only when it
        // differs from the last one.
        String overlay = describe((ViewGroup) activity.findViewById(android.R.id.content), 1, "");
        if (!overlay.equals(lastOverlay)) {
            lastOverlay = overlay;
            out.add("views over the page:" + (overlay.isEmpty() ? " none" : overlay));
        }
        // The cast requires RecordingWebView to be the WebView shadow in effect.
        List<String> urls = ((RecordingWebView) Shadow.extract(webView)).urls;
        for (; urlsSeen < urls.size(); urlsSeen++) {
            out.add("WebView loaded " + urls.get(urlsSeen));
        }
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity removes each intent it returns, so an intent reported here can no
        // longer be fetched by a test, and vice versa.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            out.add("activity started: " + intent.getAction() + " " + intent.getData()
                    + (intent.getPackage() != null ? " in " + intent.getPackage() : ""));
        }
        return out;
    }

    /** Robolectric's WebView, keeping every URL loaded into it, repeats included (AppLauncher's shadow). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Holds every URL passed to loadUrl, javascript: URLs included.
         */
        private final List<String> urls = new ArrayList<>();

        @Override
        @Implementation
        protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
            urls.add(url);
            // Calling super keeps ShadowWebView's own tracking, so getLastLoadedUrl still works.
            super.loadUrl(url, additionalHttpHeaders);
        }
    }

    @Override
    public void close() {
        // Runs the activity down through its lifecycle in order, then stops the server.
        controller.pause().stop().destroy();
        server.stop();
    }

    private String prompt(String message, String defaultValue) {
        String[] answer = {""};
        // The receiver runs when the bridge confirms a value, and the one-element array lets the
        // lambda store it. If the client never confirms during onJsPrompt, "" is returned.
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        chrome.onJsPrompt(webView, PAGE, message, defaultValue, result);
        return answer[0];
    }

    private static String describe(Dialog dialog) {
        StringBuilder text = new StringBuilder(dialog.getClass().getSimpleName());
        // ProgressDialog extends AlertDialog, so a progress dialog can get both its quoted message
        // and a button label, as in "ProgressDialog \"msg\" [label]".
        if (dialog instanceof ProgressDialog) {
            text.append(" \"").append(shadowOf((ProgressDialog) dialog).getMessage()).append('"');
        }
        if (dialog instanceof AlertDialog) {
            Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            // A positive button is shown only when visible, giving e.g. "AlertDialog [close]".
            if (button != null && button.getVisibility() == View.VISIBLE) {
                text.append(" [").append(button.getText()).append(']');
            }
        }
        return text.toString();
    }

    /** The views after the page (Cordova's WebView), one line each, indented by depth. */
    private static String describe(ViewGroup group, int from, String indent) {
        // Each child gets one line: two spaces, the indent, class name and size. A banner might
        // read "FrameLayout 600x150 margins 240,885 visible animated", with its children nested
        // two spaces deeper.
        StringBuilder out = new StringBuilder();
        for (int i = from; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            out.append("\n  ").append(indent).append(view.getClass().getSimpleName())
                    .append(' ').append(size(params.width)).append('x').append(size(params.height));
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                out.append(" margins ").append(margins.leftMargin).append(',').append(margins.topMargin);
            }
            // -1 is FrameLayout's unspecified gravity, so only an explicit gravity is printed, in
            // hex.
            if (params instanceof FrameLayout.LayoutParams && ((FrameLayout.LayoutParams) params).gravity != -1) {
                out.append(" gravity 0x").append(Integer.toHexString(((FrameLayout.LayoutParams) params).gravity));
            }
            out.append(view.getVisibility() == View.VISIBLE ? " visible" : " hidden");
            if (view instanceof ImageView) {
                out.append(((ImageView) view).getDrawable() != null ? " with image" : " empty");
            }
            if (view.getAnimation() != null) out.append(" animated");
            // Nested groups are listed from child 0, since only the top level has the page to
            // skip.
            if (view instanceof ViewGroup) out.append(describe((ViewGroup) view, 0, indent + "  "));
        }
        return out.toString();
    }

    private static String size(int size) {
        // MATCH_PARENT prints "match" and WRAP_CONTENT prints "wrap"; any other value prints as
        // its pixel number.
        return size == ViewGroup.LayoutParams.MATCH_PARENT ? "match" : size == ViewGroup.LayoutParams.WRAP_CONTENT ? "wrap" : String.valueOf(size);
    }

    /**
     * Searches depth first from the last child to the first, since later children draw on top. A
     * clickable child wins over its clickable parent, and any view that isn't VISIBLE hides its
     * whole subtree.
     */
    private static View topClickable(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = topClickable(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return view.hasOnClickListeners() ? view : null;
    }
}
