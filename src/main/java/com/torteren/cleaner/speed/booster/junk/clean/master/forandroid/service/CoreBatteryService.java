/*
 * Bound service that lists apps on a background AsyncTask, measures each app's private dirty
 * memory, and passes the resulting JunkItem list to one ScanListener; it can also stop a package
 * by name. Clients bind through LocalBinder, set a listener, then call startScan; the listener
 * field is read by every main-thread hook of the task. API 22 and below scan apps that declare
 * services, while later releases scan today's daily usage stats. Both forceStopApp and the memory
 * lookup use the activityManager cached in onCreate, so they depend on onCreate having run.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Debug;
import android.os.IBinder;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.junk.JunkItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CoreBatteryService extends Service {

    List<String> securityItems = new ArrayList<>();
    Context appContext;
    /**
     * The running scan, if any; startScan cancels and replaces it, and onUnbind cancels it.
     */
    private ScanTask scanTask;
    /**
     * Only one listener is kept. A later setScanListener call takes over any callbacks still to
     * come, and null drops them.
     */
    private ScanListener listener;
    private boolean scanning;
    int scanProgress;
    ActivityManager activityManager = null;
    PackageManager packageManager = null;

    /**
     * Returns the first installed application whose processName matches exactly, or null for a
     * null name or no match; it queries the full installed list each time.
     */
    public ApplicationInfo findAppInfo(String processName) {
        if (processName == null)
            return null;

        List<ApplicationInfo> installedAppInfos = getApplicationContext().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo appInfo : installedAppInfos) {
            if (processName.equals(appInfo.processName)) {
                return appInfo;
            }
        }

        return null;
    }

    /**
     * The task calls these from onPreExecute, onProgressUpdate and onPostExecute, so all of them
     * arrive on the main thread.
     */
    public interface ScanListener {
        void onScanStarted(Context context);

        void onScanProgress(Context context, int progress, int max);

        void onScanFinished(Context context, List<JunkItem> appList);
    }

    /**
     * A same-process client uses getService on this binder to call the service's public methods
     * directly.
     */
    public class LocalBinder extends Binder {

        public CoreBatteryService getService() {

            return CoreBatteryService.this;
        }
    }

    /**
     * The previous task is cancelled rather than awaited. Once cancelled, it gets onCancelled
     * instead of onPostExecute, so only the newest scan reports a result. The thread-pool executor
     * keeps the new task from queuing behind the old one.
     */
    public void startScan() {
        if (scanTask != null) {
            scanTask.cancel(true);
        }
        scanTask = new ScanTask();
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setScanListener(ScanListener listener) {
        this.listener = listener;
    }

    /**
     * Failures of either step are printed and otherwise ignored.
     */
    public void forceStopApp(String activePackage) {
        try {
            // Keeps the part before the first ":", e.g. "com.example.app:sync" becomes
            // "com.example.app", since package-level calls follow.
            if(activePackage.indexOf(":") != -1){
                String[] split = activePackage.split(":");
                activePackage = split[0];
            }
            // Issued first, so it takes effect even if the hidden method cannot be found or
            // invoked.
            activityManager.killBackgroundProcesses(activePackage);
            // forceStopPackage is a hidden API, reached through reflection
            Method method = activityManager.getClass().getDeclaredMethod("forceStopPackage", String.class);
            // Lets reflection call a member that might otherwise be inaccessible.
            method.setAccessible(true);
            method.invoke(activityManager, activePackage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // One binder is shared by all binds; it is created when the service object is constructed.
        return binder;
    }

    private CoreBatteryService.LocalBinder binder = new CoreBatteryService.LocalBinder();


    @Override
    public void onCreate() {
        // Any exception while fetching the managers is swallowed, leaving them null.
        appContext = getApplicationContext();
        try {
            activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            packageManager = getApplicationContext().getPackageManager();
        } catch (Exception e) {
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the action selects behaviour; other intents start nothing and just return.
        final String action = intent.getAction();

        if (action != null && action.equals("com.cleanerdev.service.cleaner.CLEAN_AND_EXIT")) {
            // A listener with empty callbacks, so a scan triggered this way runs but no one
            // receives its results.
            setScanListener(new CoreBatteryService.ScanListener() {
                @Override
                public void onScanStarted(Context context) {
                }

                @Override
                public void onScanProgress(Context context, int progress, int max) {

                }

                @Override
                public void onScanFinished(Context context, List<JunkItem> result) {

                }
            });
            startScan();
        }

        // The system will not restart this service with this intent after killing the process.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding cancels the scan and calls stopSelf, ending the service once no client remains
        // bound.
        if (scanTask != null) {
            scanTask.cancel(true);
        }
        stopSelf();
        return super.onUnbind(intent);
    }

    private class ScanTask extends AsyncTask<Void, Integer, List<JunkItem>> {

        /**
         * Items counted so far in this task; a new task starts again from 0.
         */
        private int count = 0;

        @Override
        protected void onPreExecute() {

            if (listener != null) {
                listener.onScanStarted(CoreBatteryService.this);
            }

        }

        /**
         * Each run fills an appList of its own, so a cancelled run still finishing its item cannot
         * add to the next run's list. The else branch runs only on API 23 and above, where usm has
         * been set.
         */
        @Override
        protected List<JunkItem> doInBackground(Void... params) {
            List<JunkItem> appList = new ArrayList<>();
            PackageManager pm = getPackageManager();
            // Only packages whose services array is non-null go on to the API 22 and below branch.
            List<PackageInfo> packList = pm.getInstalledPackages(PackageManager.GET_SERVICES);
            UsageStatsManager usm = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                usm = getSystemService(UsageStatsManager.class);
            }
            List<ApplicationInfo> applicationInfos = new ArrayList<>();
            for (PackageInfo pi : packList) {
                if (pi.services != null)
                    applicationInfos.add(pi.applicationInfo);
            }
            int count1 = applicationInfos.size();
            // Below API 23 the installed service apps are walked; from API 23 the usage stats take
            // over.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                int max = count1;
                publishProgress(0, max);
                for (ApplicationInfo applicationInfo : applicationInfos) {

                    // Published ahead of the cancel check, so with 4 apps the listener sees 0/4,
                    // 1/4, 2/4, 3/4 and 4/4.
                    publishProgress(++count, applicationInfos.size());

                    if (isCancelled())
                        break;

                    JunkItem junkItem = new JunkItem(applicationInfo.processName, 0, applicationInfo.uid);

                    try {
                        // The process name is used as a package name here; names with a ":" suffix
                        // fail and take the catch branch.
                        ApplicationInfo appInfo = packageManager.getApplicationInfo(applicationInfo.processName, 0);
                        // Selection is preset to true for system apps and false for user apps.
                        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            junkItem.selected = true;
                        } else {
                            junkItem.selected = false;
                        }

                        Drawable appIcon = appInfo.loadIcon(packageManager);
                        String appName = appInfo.loadLabel(packageManager).toString();
                        junkItem.icon = appIcon;
                        junkItem.path = appName;
                    } catch (PackageManager.NameNotFoundException e) {

                        Drawable appIcon = null;

                        // Prefers the base app's icon for a suffixed process name and falls back
                        // to the launcher icon. The item is then marked selected and named by its
                        // raw process name.
                        if (applicationInfo.processName.indexOf(":") != -1) {
                            String[] split = applicationInfo.processName.split(":");
                            ApplicationInfo baseAppInfo = findAppInfo(split[0]);
                            if (baseAppInfo != null) {
                                appIcon = baseAppInfo.loadIcon(packageManager);
                            } else {
                                appIcon = appContext.getResources().getDrawable(R.drawable.ic_launcher);
                            }
                        } else {
                            appIcon = appContext.getResources().getDrawable(R.drawable.ic_launcher);
                        }

                        String appName = applicationInfo.processName;
                        junkItem.icon = appIcon;
                        junkItem.selected = true;
                        junkItem.path = appName;

                    }

                    // Reads memory for the pid that CoreService.findPid returns for this name.
                    // getProcessMemoryInfo returns one entry per pid passed, so index 0 belongs to
                    // this process.
                    Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{CoreService.findPid(activityManager, applicationInfo.processName)});
                    // getTotalPrivateDirty reports kilobytes, and multiplying by 1024 stores
                    // bytes; for example, 3,000 kB becomes 3,072,000.
                    junkItem.size = memInfo[0].getTotalPrivateDirty() * 1024;

                        // The item is skipped when its label, or raw name when unresolved, equals
                        // this fixed string.
                        if (!junkItem.path.equals("Phone Cleaner Master"))
                            appList.add(junkItem);

                }
            } else {

                Calendar cal = Calendar.getInstance();
                // HOUR and AM_PM at 0 give the first hour of today, with seconds and milliseconds
                // untouched; for example, 09:15:30 becomes 00:00:30.
                cal.set(Calendar.HOUR, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.AM_PM, 0);
                Calendar cal2 = Calendar.getInstance();

                // Daily buckets from that start to now; the same package may appear in several
                // buckets and so yield several items.
                List<UsageStats> useStatsList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, cal.getTimeInMillis(), cal2.getTimeInMillis());

                int maxCount = useStatsList.size();

                publishProgress(0, maxCount);

                for (UsageStats usageStats : useStatsList) {

                    publishProgress(++count, useStatsList.size());

                    if (isCancelled())
                        break;

                    // Keyed by package name, with size starting at 0 until the memory reading
                    // below.
                    JunkItem junkItem = new JunkItem(usageStats.getPackageName(),0L);

                    try {
                        ApplicationInfo appInfo = packageManager.getApplicationInfo(usageStats.getPackageName(), 0);
                        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            junkItem.selected = true;
                        } else {
                            junkItem.selected = false;
                        }
                        Drawable appIcon = appInfo.loadIcon(packageManager);
                        String appName = appInfo.loadLabel(packageManager).toString();
                        junkItem.icon = appIcon;
                        junkItem.path = appName;

                    } catch (PackageManager.NameNotFoundException e) {

                        Drawable appIcon = null;

                        if (usageStats.getPackageName().indexOf(":") != -1) {
                            String[] split = usageStats.getPackageName().split(":");
                            ApplicationInfo baseAppInfo = findAppInfo(split[0]);
                            if (baseAppInfo != null) {
                                appIcon = baseAppInfo.loadIcon(packageManager);
                            } else {
                                appIcon = appContext.getResources().getDrawable(R.drawable.ic_launcher);
                            }
                        } else {
                            appIcon = appContext.getResources().getDrawable(R.drawable.ic_launcher);
                        }

                        String appName = usageStats.getPackageName();
                        junkItem.icon = appIcon;
                        junkItem.selected = true;
                        junkItem.path = appName;

                    }

                    // The pid lookup uses the package name, so the reading covers the process
                    // whose name CoreService.findPid matches to it.
                    Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{CoreService.findPid(activityManager, usageStats.getPackageName())});
                    junkItem.size = memInfo[0].getTotalPrivateDirty() * 1024;

                        if (!junkItem.path.equals("Phone Cleaner Master"))
                            appList.add(junkItem);

                }
            }

            // Cleared at the end of every completed scan; no other code in this class reads it.
            scanProgress = 0;
            return appList;

        }

        @Override
        protected void onPostExecute(final List<JunkItem> result) {


            // Called only for a task that was not cancelled.
            if (listener != null) {
                listener.onScanFinished(CoreBatteryService.this, result);
            }
            scanning = false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {


            // The pair arrives in the order publishProgress sent it: items done first, then the
            // total.
            if (listener != null) {
                listener.onScanProgress(CoreBatteryService.this, values[0], values[1]);
            }

        }

    }

}
