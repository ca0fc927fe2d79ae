/*
 * Loads the installed apps that have a launcher entry on a background thread and hands them to an
 * AllAppsFragment, optionally filtered by lock state. onPreExecute shows the fragment's progress.
 * doInBackground builds the list with loadInstalledApps and splits it against the package names
 * that AppLockStore returns. onPostExecute hides the progress and passes the list to updateApps.
 * The first execute argument picks the filter: "locked", "unlocked", or any other value for no
 * filter.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.applock.AppLockStore;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model2.AppInfo2;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.fragment.AllAppsFragment;

import java.util.ArrayList;
import java.util.List;

public class AppListLoader extends AsyncTask<String, Void, List<AppInfo2>> {
    /**
     * Target of the progress and result calls; its activity also serves as the Context for the
     * package and lock lookups, read from both the worker and the UI thread.
     */
    AllAppsFragment fragment;
    public AppListLoader(AllAppsFragment appFragment) {
        fragment = appFragment;
    }

    // Only apps that have a launcher entry are listed
    public static List<AppInfo2> loadInstalledApps(Context context) {
        final PackageManager pm = context.getPackageManager();
        List<AppInfo2> apps = new ArrayList<>();
        List<PackageInfo> packages = pm
                .getInstalledPackages(PackageManager.GET_META_DATA);
        Log.i("ALLAPS", "getListOfInstalledApp: " + packages.size());
        // A device reporting no packages ends the load with null rather than an empty list.
        if (packages == null || packages.isEmpty()) {
            return null;
        }
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            // A failure on one package, such as loading its label or icon, is printed, and only
            // that package is left out; the loop goes on with the rest.
            try {
                if(pm.getLaunchIntentForPackage(packageInfo.packageName) != null){
                    AppInfo2 application = new AppInfo2();
                    application.setAppName(packageInfo.applicationInfo.loadLabel(pm).toString());
                    application.setPackageName(packageInfo.packageName);
                    application.setSummary(packageInfo.versionName);
                    // The version name becomes the summary and the version code the index.
                    application.setIndex(packageInfo.versionCode);
                    application.setIcon(packageInfo.applicationInfo.loadIcon(pm));
                    apps.add(application);
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }

        }

        return apps;
    }

    @Override
    protected List<AppInfo2> doInBackground(String... strings) {
        // execute must be given at least one argument, since the filter type is read from index 0.
        String type = strings[0];
        List<AppInfo2> appList = loadInstalledApps(fragment.getActivity());
        AppLockStore appLockStore = new AppLockStore();
        List<AppInfo2> lockedApps = new ArrayList<>();
        List<AppInfo2> unLockedApps = new ArrayList<>();
        // Filtering happens only for these two exact types; any other type returns the full
        // launchable list unchanged.
        if(type.matches("locked") || type.matches("unlocked")){
            for (int i = 0; i < appList.size(); i++){
                // A null lock list means nothing is locked, so the app goes to unLockedApps.
                // Example: with apps A, B and C and stored names [B], lockedApps ends as [B] and
                // unLockedApps as [A, C].
                ArrayList<String> lockedPackages = appLockStore.getLockedApps(fragment.getActivity());
                boolean isUnlock = true;
                if(lockedPackages != null){
                    for (int j = 0; j < appLockStore.getLockedApps(fragment.getActivity()).size() ; j++){
                        // A package counts as locked when its whole name matches a stored entry
                        // under String.matches; an entry stored twice adds the same app to
                        // lockedApps twice.
                        if(appList.get(i).getPackageName().matches(appLockStore.getLockedApps(fragment.getActivity()).get(j))){
                            lockedApps.add(appList.get(i));
                            isUnlock = false;
                        }
                    }
                }
                if(isUnlock){
                    unLockedApps.add(appList.get(i));
                }


            }
            // The loaded list is reused as the result: it is cleared and then refilled with the
            // chosen half.
            if(type.matches("locked")){
                appList.clear();
                appList.addAll(lockedApps);
            }
            else if(type.matches("unlocked")){
                appList.clear();
                appList.addAll(unLockedApps);
            }

        }

        return appList;
    }

    @Override
    protected void onPostExecute(List<AppInfo2> apps) {
        super.onPostExecute(apps);
        // Results are handed over only while fragment.getActivity() is non-null. Otherwise the progress
        // stays as it is and the list is dropped.
        if(fragment!=null && fragment.getActivity()!=null){
            fragment.hideProgress();
            fragment.updateApps(apps);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the progress is showing for the whole
        // scan.
        fragment.showProgress();
    }
}
