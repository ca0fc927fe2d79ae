/*
 * Scans for app processes in the background and reports each one, with its label, icon,
 * pre-selection and memory size, to a single ProgressListener; it can also kill a process by
 * package name. Clients bind through LocalBinder, set the listener, then call startLoading. The
 * LoadProcessesTask it starts picks one of three sources by Android version and uses the
 * packageManager and activityManager fields that onCreate fills. Starting a new scan cancels the
 * one before, and unbinding cancels the scan and stops the service. A start intent with the
 * clean-and-exit action runs a scan with a listener that ignores every callback.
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
import java.util.List;

public class CoreService extends Service {

	private boolean loading;
	Context appContext;

	private class LoadProcessesTask extends AsyncTask<Void, Integer, List<JunkItem>> {

		/**
		 * Counts the items reported so far in this run; each branch increments it before
		 * publishing, so the first item reports 1.
		 */
		private int published = 0;

		@Override
		protected List<JunkItem> doInBackground(Void... voids) {
			// Each run fills a list of its own, so a cancelled run that is still finishing its item
			// cannot add to the next run's list.
			List<JunkItem> processes = new ArrayList<>();
			// Packages are fetched with GET_SERVICES so that packageInfo.services is filled in;
			// packages that declare no service are skipped by the loop below.
			List<PackageInfo> packageList = getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES);
			List<ApplicationInfo> installserviceappinfo = new ArrayList<>();


			for (PackageInfo packageInfo : packageList) {
				if (isCancelled()) break;
				if (packageInfo.services != null) {
					installserviceappinfo.add(packageInfo.applicationInfo);
				}
			}
			installserviceappinfo.size();

			// Levels above N (API 25 onward) use the installed-package list. Level N itself (24)
			// is neither above N nor in the Lollipop-to-M check, so it falls to the
			// running-process branch at the end.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
				// Progress is reported as (done, total), where the total is the count of the
				// packages with services that the loop goes through.
				publishProgress(0, installserviceappinfo.size());
				for (ApplicationInfo applicationInfo : installserviceappinfo){
					publishProgress(++published, installserviceappinfo.size());

					if (isCancelled()) break;

				JunkItem item = new JunkItem(applicationInfo.processName, 0,applicationInfo.uid);
				try {
					ApplicationInfo appInfo = packageManager.getApplicationInfo(applicationInfo.processName, 0);
					// System apps start selected and all other resolved apps start unselected.
					if (isSystemApp(appInfo)) item.selected = true;
					else item.selected = false;
					Drawable icon = appInfo.loadIcon(packageManager);
					String title = appInfo.loadLabel(packageManager).toString();
					item.icon = icon;
					item.path = title;
				} catch (PackageManager.NameNotFoundException e) {
					ApplicationInfo appInfo;
					Drawable icon = null;
					if (applicationInfo.processName.indexOf(":") != -1) {
						appInfo = findAppInfoByProcess(applicationInfo.processName.split(":")[0]);
						if (appInfo != null)
							icon = appInfo.loadIcon(packageManager);
					}
					if (icon == null)
						icon = appContext.getResources().getDrawable(R.drawable.ic_launcher);
					item.icon = icon;
					item.selected = true;
					item.path = applicationInfo.processName;
				}

				int[] selectedPID = new int[1];
				// findPid gives 0 when the process is not listed as running, and that 0 is passed
				// to the memory query as is.
				selectedPID[0] = findPid(activityManager, applicationInfo.processName);
				Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(selectedPID);
				long memorydata = memoryInfoArray[0].getTotalPrivateDirty();

				// Private dirty memory is given in kilobytes, so it is scaled to bytes: 2048 kB
				// becomes 2,097,152.
				item.size = memorydata * 1024;
				// Items whose label is exactly this string are left out of the result.
				if (!item.path.equals("Phone Cleaner Master"))
					processes.add(item);
				progress++;
			}
			}
			else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
				// Running processes are not listed on these versions, so recent usage stats are used instead
				UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
				long time = System.currentTimeMillis();
				// The window reaches back 1000 × 1000 ms = 1,000,000 ms, about 16.7 minutes. A
				// null or empty result yields an empty list without any progress call.
				List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000L * 1000, time);
				if (appList != null && !appList.isEmpty()) {
					for (int i = 0; i < appList.size(); i++) {
						publishProgress(++published, appList.size());
						if (isCancelled())
							break;
						String processName = appList.get(i).getPackageName();
						JunkItem item = new JunkItem(processName, findPid(activityManager, processName), 0);
						try {
							ApplicationInfo appInfo = packageManager.getApplicationInfo(processName, 0);
							if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
								item.selected = true;
							else
								item.selected = false;
							Drawable icon = appInfo.loadIcon(packageManager);
							String title = appInfo.loadLabel(packageManager).toString();
							item.icon = icon;
							item.path = title;
						} catch (PackageManager.NameNotFoundException e) {
							ApplicationInfo appInfo;
							Drawable icon = null;
							if (processName.indexOf(":") != -1) {
								appInfo = findAppInfoByProcess(processName.split(":")[0]);
								if (appInfo != null)
									icon = appInfo.loadIcon(packageManager);
							}
							if (icon == null)
								icon = appContext.getResources().getDrawable(R.drawable.ic_launcher);
							item.icon = icon;
							item.selected = true;
							item.path = processName;
						}
						Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[]{item.type});
						long memorydata = memoryInfoArray[0].getTotalPrivateDirty();
						item.size = memorydata * 1024;
						if (!item.path.equals("Phone Cleaner Master"))
						processes.add(item);
					}
				}
			} else {
				// Below Lollipop, and on N, the running-process list supplies pid and uid
				// directly, so no pid lookup is needed.
				List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
				publishProgress(0, procList.size());
				for (ActivityManager.RunningAppProcessInfo proc : procList) {
					publishProgress(++published, procList.size());
					if (isCancelled())
						break;
					JunkItem item = new JunkItem(proc.processName, proc.pid, proc.uid);
					try {
						ApplicationInfo appInfo = packageManager.getApplicationInfo(proc.processName, 0);
						if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
							item.selected = true;
						else
							item.selected = false;
						Drawable icon = appInfo.loadIcon(packageManager);
						String title = appInfo.loadLabel(packageManager).toString();
						item.icon = icon;
						item.path = title;
					} catch (PackageManager.NameNotFoundException e) {
						ApplicationInfo appInfo;
						Drawable icon = null;
						if (proc.processName.indexOf(":") != -1) {
							appInfo = findAppInfoByProcess(proc.processName.split(":")[0]);
							if (appInfo != null)
								icon = appInfo.loadIcon(packageManager);
						}
						if (icon == null)
							icon = appContext.getResources().getDrawable(R.drawable.ic_launcher);
						item.icon = icon;
						item.selected = true;
						item.path = proc.processName;

					}
					Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[]{proc.pid});
					long memorydata = memoryInfoArray[0].getTotalPrivateDirty();
					item.size = memorydata * 1024;
					if (!item.path.equals("Phone Cleaner Master"))
						processes.add(item);
				}
			}
			// Resets the shared progress counter for the next run before the list goes to
			// onPostExecute.
			progress = 0;
			return processes;
		}

		@Override
		protected void onPostExecute(List<JunkItem> result) {
			if (listener != null)
				listener.onFinished(CoreService.this, result);
			loading = false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (listener != null)
				listener.onScanProgress(CoreService.this, values[0], values[1]);
		}

		@Override
		protected void onPreExecute() {
			if (listener != null)
				listener.onScanStarted(CoreService.this);
		}
	}

	private boolean isSystemApp(ApplicationInfo packageInfo) {
		return (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * Queries the full installed-application list on each call and returns the first app whose
	 * process name equals the given name. Returns null when the name is null or nothing matches.
	 */
	public ApplicationInfo findAppInfoByProcess(String processName) {
		if (processName == null) return null;
		List<ApplicationInfo> packages = getApplicationContext().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo applicationInfo : packages) {
			if (processName.equals(applicationInfo.processName))
				return applicationInfo;
		}
		return null;
	}

	/**
	 * Returns the pid of the running process with this name, or 0 when none is listed as running.
	 */
	static int findPid(ActivityManager activityManager, String processName) {
		// Names are compared whole, so "a:b" matches only a process with exactly that name.
		for (ActivityManager.RunningAppProcessInfo proc : activityManager.getRunningAppProcesses()) {
			if (proc.processName.equals(processName))
				return proc.pid;
		}
		return 0;
	}

	private LoadProcessesTask loadTask;
	PackageManager packageManager;
	ActivityManager activityManager;
	private ProgressListener listener;
	int progress;

	/**
	 * Cancels any running scan with interruption and starts a fresh one on the shared thread pool.
	 * The cancelled task may keep going until its next isCancelled check, which is why each run
	 * keeps its own list.
	 */
	public void startLoading() {

		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new LoadProcessesTask();
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * Strips a ":suffix" so that "a:b" targets package "a", asks the system to kill its background
	 * processes, then calls forceStopPackage. Any exception from these steps, such as the method
	 * not being found, is printed and swallowed, so callers get no failure signal.
	 */
	public void killProcess(String processName) {
		try {
			if (processName.indexOf(":") != -1) {
				String[] split = processName.split(":");
				processName = split[0];
			}
			activityManager.killBackgroundProcesses(processName);
			// forceStopPackage is a hidden API, so it is reached through reflection
			Method forceStopPackage = activityManager.getClass().getDeclaredMethod("forceStopPackage", String.class);
			forceStopPackage.setAccessible(true);
			forceStopPackage.invoke(activityManager, processName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called on the main thread: once at start, after each item as (done, total), and once with
	 * the list when a run finishes uncancelled.
	 */
	public interface ProgressListener {
		void onScanStarted(Context context);

		void onScanProgress(Context context, int progress, int maximum);

		void onFinished(Context context, List<JunkItem> processes);
	}

	private List<String> specialImportant = new ArrayList<String>();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}


	@Override
	public void onCreate() {
		// Fills the managers that the scan and killProcess rely on; if a lookup throws, the
		// exception is ignored and the fields stay null.
		appContext = getApplicationContext();
		try {
			activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			packageManager = getApplicationContext().getPackageManager();
		} catch (Exception e) {}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = (intent == null) ? null : intent.getAction();
		if (action != null) {
			// Only this action triggers a scan; any other action, or a null intent, returns
			// without work.
			if (action.equals("com.samplecleaner.service.cleaner.CLEAN_AND_EXIT")) {
				setListener(new ProgressListener() {
					@Override
					public void onScanStarted(Context context) {
					}

					@Override
					public void onScanProgress(Context context, int progress, int maximum) {
					}

					@Override
					public void onFinished(Context context, List<JunkItem> processes) {
					}
				});
				startLoading();
			}
		}
		// START_NOT_STICKY: the system does not recreate the service after killing it.
		return Service.START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (loadTask != null)
			loadTask.cancel(true);
		stopSelf();
		return super.onUnbind(intent);
	}

	private LocalBinder binder = new LocalBinder();

	/**
	 * Gives clients in the same process the service instance, so they can call setListener and
	 * startLoading directly.
	 */
	public class LocalBinder extends Binder {
		public CoreService getService() {
			return CoreService.this;
		}
	}

}
