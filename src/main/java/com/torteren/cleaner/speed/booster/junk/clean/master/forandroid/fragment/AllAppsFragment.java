/*
 * Shows the installed apps of one category in a RecyclerView and fills the list asynchronously.
 * newInstance records the category in a static field. onCreateView builds the progress dialog, the
 * list and its AppListAdapter, then starts an AppListLoader for that category. updateApps sorts
 * the apps it is given and copies them into the list the adapter holds. showProgress and
 * hideProgress switch between the dialog and the list, and both need onCreateView to have created
 * them first.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter.AppListAdapter;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter.AppListLoader;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model2.AppInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AllAppsFragment extends Fragment {
  /**
   * Static, so every instance shares it: the latest newInstance call decides the category for any
   * instance whose view is built afterwards, and the value is not kept in the fragment arguments.
   */
  static String category;
  private RecyclerView recyclerView;
  private RecyclerView.Adapter adapter;
  private RecyclerView.LayoutManager layoutManager;
  List<AppInfo2> appList;
  ProgressDialog progressDialog;

  public static AllAppsFragment newInstance(String cat) {
    category = cat;
    return new AllAppsFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_all_apps, container, false);
    progressDialog=new ProgressDialog(getActivity());
    progressDialog.setMessage("Loading Apps ...");
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);

    recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

    // use this setting to improve performance if you know that changes
    // in content do not change the layout size of the RecyclerView
    recyclerView.setHasFixedSize(true);

    // The adapter keeps this very list, so updateApps must change its contents rather than assign
    // a new list, or the adapter would keep showing the old data.
    appList = new ArrayList<>();

//        use a linear layout manager
    layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    adapter = new AppListAdapter(appList, getActivity(), category);
    recyclerView.setAdapter(adapter);
    // The loader receives this fragment and the category, and it starts only after the list, the
    // adapter and the progress dialog exist.
    new AppListLoader(this).execute(category);

    return view;
  }

  public void updateApps(List<AppInfo2> installedAppsCategory) {
    // Sorts the caller's list in place by app name, ignoring case. For example, "apple", "Banana"
    // and "cherry" stay in that order, where a plain compareTo would put "Banana" first. An app
    // with a null name makes the sort throw.
    Collections.sort(installedAppsCategory, new Comparator<AppInfo2>() {
      @Override
      public int compare(AppInfo2 ai1, AppInfo2 ai2) {
        return ai1.getAppName().compareToIgnoreCase(ai2.getAppName());
      }
    });
    appList.clear();
    appList.addAll(installedAppsCategory);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public void hideProgress() {
      progressDialog.dismiss();
      recyclerView.setVisibility(View.VISIBLE);
  }

  public void showProgress() {
    recyclerView.setVisibility(View.INVISIBLE);
    progressDialog.show();
  }
}
