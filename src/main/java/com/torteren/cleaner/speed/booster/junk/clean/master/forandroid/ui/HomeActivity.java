/*
 * Hosts a single fragment container that shows an AllAppsFragment under the title "All
 * Applications". onCreate installs the first instance. onBackPressed leaves the activity only when
 * that fragment is current; otherwise it pops the back stack and puts a fresh AllAppsFragment back
 * in the container.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.fragment.AllAppsFragment;

public class HomeActivity extends AppCompatActivity {

    SharedPreferences prefs;
    FragmentManager fragmentManager;

    @Override
    public void onBackPressed() {
        // getCurrentFragment returns null when the container is empty, and null is not an
        // AllAppsFragment, so that case also takes the replace path.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof AllAppsFragment) {
            super.onBackPressed();
            return;
        }
        // Popping first and then replacing leaves the container holding a new AllAppsFragment
        // whatever was on the stack, and resets the toolbar title to match.
        this.fragmentManager.popBackStack();
        getSupportActionBar().setTitle("All Applications");
        AllAppsFragment allAppsFragment = AllAppsFragment.newInstance("all_apps");
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, allAppsFragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_home);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        this.prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        this.prefs.edit();
        this.fragmentManager = getSupportFragmentManager();
        getSupportActionBar().setTitle("All Applications");
        AllAppsFragment allAppsFragment = AllAppsFragment.newInstance("all_apps");
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, allAppsFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Finishing in onStop closes the screen whenever it leaves the foreground, so returning to
        // it always creates a new instance with a new fragment.
        finish();
        super.onStop();
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
