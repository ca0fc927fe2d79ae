/*
 * Keeps the list of locked app package names and the lock password in the private
 * SharedPreferences file "MyPreferences". Locked apps are stored as a Gson JSON array:
 * getLockedApps decodes it, and lockApp and unlockApp read the list, change it and write the whole
 * list back through saveLockedApps.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.applock;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppLockStore {


    // Locked apps are stored as a JSON array under "locked_app"
    public ArrayList<String> getLockedApps(Context context) {
        SharedPreferences pref = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // When the key was never written the result is null rather than an empty list, so callers
        // must check for it; lockApp and unlockApp both do.
        if (pref.contains("locked_app")) {
            String json = pref.getString("locked_app", null);
            Gson converter = new Gson();
            // The JSON is decoded as String[] and then copied into a new ArrayList, because the
            // list from Arrays.asList has a fixed size and would reject the later add and remove
            // calls.
            Object array = converter.fromJson(json, String[].class);
            String[] listOfUsers = (String[]) array;
            ArrayList<String> lockedApps = new ArrayList<>(Arrays.asList(listOfUsers));
            return lockedApps;
        } else
            return null;
    }

    public void lockApp(Context context, String appPkg) {
        List<String> lockedApps = getLockedApps(context);
        if (lockedApps == null)
            lockedApps = new ArrayList<String>();

        // Locking a package that is already listed appends a second copy, and List.remove in
        // unlockApp drops only the first match, so one copy stays in the stored list.
        lockedApps.add(appPkg);
        saveLockedApps(context, lockedApps);
    }


    public void saveLockedApps(Context context, List<String> lockedApps) {
        SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("locked_app", new Gson().toJson(lockedApps));
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        editor.commit();
    }

    public String getPassword(Context context) {
        String password = "";
        SharedPreferences settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // A missing password gives the empty string, never null.
        if (settings.contains("password")) {
            password = settings.getString("password", "");
        }

        return password;
    }

    public void unlockApp(Context context, String packageName) {
        List<String> lockedApps = getLockedApps(context);
        if (lockedApps != null) {
            lockedApps.remove(packageName);
            saveLockedApps(context, lockedApps);
        }

    }
}
