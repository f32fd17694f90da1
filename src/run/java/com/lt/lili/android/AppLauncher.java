/*
 * A Robolectric test used as a launcher. It reads steps from the file named by run.steps and
 * starts an AppSession over the run.data directory. It then runs each non-blank step and writes
 * the echoed steps, the plugin results and the session's reported changes to the file named by
 * run.output.
 */
package com.lt.lili.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The app's start (README, ./start): Robolectric is the Android host, a 1080x1920 phone. Runs the
 * steps of the file run.steps, one a line, and writes what each did to run.output.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = AppSession.RecordingWebView.class)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        List<String> steps = Files.readAllLines(Paths.get(System.getProperty("run.steps")));
        // When run.offline is set, the shadow ConnectivityManager reports no active network before
        // the session starts.
        if (Boolean.getBoolean("run.offline")) {
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // try-with-resources closes the session and then the output stream, even when a step
        // throws.
        try (PrintStream out = new PrintStream(System.getProperty("run.output"), "UTF-8");
             AppSession app = new AppSession(Paths.get(System.getProperty("run.data")), Boolean.getBoolean("run.facebook"))) {
            out.println("app started; stub ad server at " + app.server.url());
            // Changes made during startup are printed before the first step.
            print(out, app.changes());
            for (String step : steps) {
                if (step.trim().isEmpty()) continue;
                out.println("> " + step);
                String result = app.step(step);
                // An empty result prints no PluginResult line.
                if (!result.isEmpty()) out.println("  PluginResult " + result);
                print(out, app.changes());
            }
        }
    }

    private static void print(PrintStream out, List<String> lines) {
        for (String line : lines) out.println("  " + line);
    }
}
