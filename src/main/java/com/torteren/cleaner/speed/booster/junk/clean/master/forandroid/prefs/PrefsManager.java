/*
 * Wraps the default SharedPreferences with typed getters and setters and stores each list as a
 * single string. String lists are joined with a fixed separator sequence and split back on read.
 * Object lists first turn each element into JSON with Gson and then go through the same
 * string-list path. Writes use apply(), which updates memory at once and saves to disk in the
 * background.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrefsManager {
    private static PrefsManager instance;
    private SharedPreferences prefs;

    public PrefsManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The first context passed creates the shared instance; contexts passed later are ignored.
     */
    public static PrefsManager getInstance(Context context) {
        PrefsManager prefsManager = instance;
        if (prefsManager != null) {
            return prefsManager;
        }
        PrefsManager prefsManager2 = new PrefsManager(context);
        instance = prefsManager2;
        return prefsManager2;
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    /**
     * Each stored piece is parsed back into cls, keeping the stored order.
     */
    public <T> ArrayList<T> getObjectList(String key, Class<T> cls) {
        Gson converter = new Gson();
        ArrayList<String> stringList = getStringList(key);
        ArrayList<T> arrayList = new ArrayList<>();
        for (String json : stringList) {
            arrayList.add(converter.fromJson(json, cls));
        }
        return arrayList;
    }

    /**
     * Throws before any edit is opened, so a null key writes nothing.
     */
    public void checkKey(String str) {
        if (str == null) {
            throw new NullPointerException();
        }
    }

    public void putInt(String key, int n) {
        checkKey(key);
        prefs.edit().putInt(key, n).apply();
    }

    public void putString(String key, String value) {
        checkKey(key);
        checkValue(value);
        prefs.edit().putString(key, value).apply();
    }

    public void putStringList(String str, ArrayList<String> arrayList) {
        checkKey(str);
        // An element that contains the separator sequence would be read back as several elements,
        // so elements must not contain it.
        String[] strArr = (String[]) arrayList.toArray(new String[arrayList.size()]);
        prefs.edit().putString(str, TextUtils.join("\u201a\u2017\u201a", strArr)).apply();
    }

    public <T> void putObjectList(String str, List<T> list) {
        checkKey(str);
        Gson converter = new Gson();
        ArrayList<String> arrayList = new ArrayList<>();
        for (T item : list) {
            arrayList.add(converter.toJson(item));
        }
        putStringList(str, arrayList);
    }

    public void putBoolean(String str, boolean value) {
        checkKey(str);
        prefs.edit().putBoolean(str, value).apply();
    }

    public void checkValue(String str) {
        if (str == null) {
            throw new NullPointerException();
        }
    }

    public void putLong(String str, long value) {
        checkKey(str);
        prefs.edit().putLong(str, value).apply();
    }

    public boolean getBoolean(String str) {
        return prefs.getBoolean(str, false);
    }

    public int getInt(String str) {
        return prefs.getInt(str, 0);
    }

    /**
     * Unlike getBoolean, a missing key reads as true.
     */
    public boolean getBooleanOrTrue(String str) {
        return prefs.getBoolean(str, true);
    }

    public ArrayList<String> getStringList(String str) {
        // TextUtils.split returns an empty array for an empty string, so a missing key gives an
        // empty list. The separator is applied as a regular expression.
        return new ArrayList<>(Arrays.asList(TextUtils.split(prefs.getString(str, ""), "\u201a\u2017\u201a")));
    }

    public String getString(String str) {
        return prefs.getString(str, "");
    }
}
