package com.mingle.twine.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;

/**
 * Restarts the application process: triggerRebirth starts this activity in its own process
 * (":phoenix" in the manifest), which ends the main process, starts the launcher intent and then
 * ends its own process, so the app comes up as from a cold start.
 */
public final class ProcessPhoenix extends Activity {
    private static final String KEY_RESTART_INTENTS = "phoenix_restart_intents";
    private static final String KEY_MAIN_PROCESS_PID = "phoenix_main_process_pid";

    /**
     * Restarts the app with the activity that the manifest names as its launcher.
     */
    public static void triggerRebirth(Context context) {
        Intent nextIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (nextIntent == null) {
            throw new IllegalStateException("Unable to determine default activity for "
                    + context.getPackageName()
                    + ". Does an activity specify the DEFAULT category in its intent filter?");
        }
        nextIntent.addFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK);

        ArrayList<Intent> nextIntents = new ArrayList<>();
        nextIntents.add(nextIntent);
        Intent intent = new Intent(context, ProcessPhoenix.class);
        intent.addFlags(FLAG_ACTIVITY_NEW_TASK); // In case we are called with non-Activity context.
        intent.putParcelableArrayListExtra(KEY_RESTART_INTENTS, nextIntents);
        intent.putExtra(KEY_MAIN_PROCESS_PID, Process.myPid());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kill the original main process.
        Process.killProcess(getIntent().getIntExtra(KEY_MAIN_PROCESS_PID, -1));

        ArrayList<Intent> intents = getIntent().getParcelableArrayListExtra(KEY_RESTART_INTENTS);
        startActivities(intents.toArray(new Intent[0]));
        finish();
        Runtime.getRuntime().exit(0); // Ends the phoenix process too.
    }

    /**
     * Checks if the current process is a temporary Phoenix process. This can be used to avoid
     * initialisation of unused resources or to prevent running code that is not multi-process
     * ready.
     *
     * @return true if the current process is a temporary Phoenix process
     */
    public static boolean isPhoenixProcess(Context context) {
        int currentPid = Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.pid == currentPid && processInfo.processName.endsWith(":phoenix")) {
                    return true;
                }
            }
        }
        return false;
    }
}
