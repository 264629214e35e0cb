/*
 * Starts the app as a user would: the stand-in servers, then, under its host Robolectric, the
 * launcher's activity; it runs the main looper until the version check and the IP lookup are
 * answered and prints what the screen shows. Run it with the README's start command.
 */
package com.calmelor.dailyearncash.standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calmelor.dailyearncash.webservices.WSUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String startFile = System.getProperty("standin.start", "stubs/servers/standin.json");
        final StandInServers servers = new StandInServers(new String(Files.readAllBytes(Paths.get(startFile)), "UTF-8"));
        System.setProperty(WSUtil.SERVER_SETTING, servers.address());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            Screen.runUntil(() -> servers.answered.contains("/json/") || Screen.shownDialog() != null, 20000);
            Screen.runUntil(() -> false, 500);
            System.out.println("Answered: " + servers.answered);
            System.out.println("---- " + activity.getClass().getSimpleName() + " ----");
            System.out.print(Screen.text(activity));
        } finally {
            servers.stop();
        }
    }
}
