/*
 * Builds the whitelist screen. Once the activity exists, it reads the stored whitelist and lists
 * installed apps without FLAG_SYSTEM, sorted by label with the locale's collator. It adds one
 * unpersisted switch per app, checked when that package is on the whitelist. Flipping a switch
 * saves status 1 or 0 for its package, re-reads the whole whitelist from the database and hands it
 * to the service. Utils.sDatabaseManager must already exist when onActivityCreated runs;
 * DuraSpeedMainActivity creates it before adding this fragment.
 */
package com.mediatek.duraspeed;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** One switch per installed non-system app, sorted by label: on puts it on the whitelist. */
public class DuraSpeedFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener {
    private Activity mActivity;
    private PreferenceScreen mPreferenceScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.duraspeed_fragment);
        mActivity = getActivity();
        mPreferenceScreen = getPreferenceScreen();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Drops whatever the duraspeed_fragment resource added, so the screen holds only the app
        // switches built below.
        mPreferenceScreen.removeAll();
        List<String> whitelist = Utils.sDatabaseManager.getAppWhitelist();
        List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo info : mActivity.getPackageManager().getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(info);
            }
        }
        // Labels are looked up again on every comparison. An app whose label can't be found
        // compares as the empty string, so it sorts ahead of every labelled app.
        final Collator collator = Collator.getInstance();
        Collections.sort(apps, new Comparator<ApplicationInfo>() {
            @Override
            public int compare(ApplicationInfo object1, ApplicationInfo object2) {
                return collator.compare(Utils.getAppLabel(mActivity, object1.packageName),
                        Utils.getAppLabel(mActivity, object2.packageName));
            }
        });
        for (ApplicationInfo info : apps) {
            SwitchPreference appPref = new SwitchPreference(mActivity);
            // The database holds the state, not the shared preferences.
            appPref.setPersistent(false);
            appPref.setKey(info.packageName);
            appPref.setTitle(Utils.getAppLabel(mActivity, info.packageName));
            appPref.setIcon(Utils.getAppDrawable(mActivity, info.packageName));
            appPref.setChecked(whitelist.contains(info.packageName));
            appPref.setOnPreferenceChangeListener(this);
            mPreferenceScreen.addPreference(appPref);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is the switch's new checked state. Turning Zeta's switch on gives status 1 and
        // saves the record ("com.z", 1).
        int status = (Boolean) newValue ? 1 : 0;
        Utils.sDatabaseManager.saveAppRecord(new AppRecord(preference.getKey(), status));
        // The service gets the full list re-read from the database, not just the changed package,
        // so it matches what is stored.
        Utils.setAppWhitelist(Utils.sDatabaseManager.getAppWhitelist());
        // Returning true lets the switch keep its new state.
        return true;
    }
}
