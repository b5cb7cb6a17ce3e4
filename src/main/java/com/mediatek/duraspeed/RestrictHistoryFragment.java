/*
 * Shows restriction history as a preference list: a description row with a button back to the main
 * screen, followed by one row per history entry. When the activity is created, the DuraSpeed
 * manager's restrict list is parsed into AppRestrictInfo objects. Each string holds four
 * "&&"-separated fields. The entries are then sorted by app label and added as rows, skipping
 * packages with no label. Each row's widgets are filled when the list inflates its view. Any
 * exception during loading is only printed.
 */
package com.mediatek.duraspeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RestrictHistoryFragment extends PreferenceFragment {
    private Activity mActivity;
    private PreferenceScreen mPreferenceScreen;
    /**
     * Parsed history entries, appended to by each onActivityCreated call and sorted in place by
     * addAllApps.
     */
    private List<AppRestrictInfo> mRestrictList = new ArrayList<AppRestrictInfo>();
    private List<RestrictPreference> mRestrictPreferences =
            new ArrayList<RestrictPreference>();
    private List<String> mRestricts;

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
        try {
            mRestricts = Utils.getDuraSpeedManager().getRestrictList();
            if (mRestricts != null && mRestricts.size() > 0) {
                for (String restrict : mRestricts) {
                    Log.e("RestrictHistoryFragment", "onActivityCreated, restrict list: " + restrict);
                    // An entry is kept only if it splits into exactly four fields: package, count,
                    // time and reason. For example "pkg&&3&&t&&restricted" is kept, while an entry
                    // with three or five fields is dropped without a log.
                    String[] info = restrict.split("&&");
                    if (info.length == 4) {
                        mRestrictList.add(new AppRestrictInfo(info[0], info[1], info[2], info[3]));
                    }
                }
            }
            // Runs even when nothing was parsed, so the description row still appears.
            showScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPreferenceScreen.removeAll();
    }

    private void showScreen() {
        // Removes the preferences loaded from the XML resource. The description row is added
        // before the history rows, so it always sits on top.
        mPreferenceScreen.removeAll();
        final Preference descPref = new DescPreference(mActivity, getResources().getString(R.string.restrict_desc));
        descPref.setSelectable(false);
        mPreferenceScreen.addPreference(descPref);
        addAllApps();
    }

    private void addAllApps() {
        // With no entries, only the description row remains on screen.
        if (mRestrictList.size() == 0) {
            return;
        }
        // Sorting happens before rows are added, so rows appear in label order; the comparator
        // looks up both labels on every comparison.
        Collections.sort(mRestrictList, new PackageComparator());
        mRestrictPreferences.clear();
        for (AppRestrictInfo item : mRestrictList) {
            // Entries whose package gives a null or empty label are logged and left out of the
            // screen, though they stay in mRestrictList.
            if (!TextUtils.isEmpty(Utils.getAppLabel(mActivity, item.getPkgName()))) {
                mPreferenceScreen.addPreference(new RestrictPreference(mActivity, item));
            } else {
                Log.w("RestrictHistoryFragment", "empty label for pkg: " + item.getPkgName());
            }
        }
    }

    final class RestrictPreference extends Preference {
        private Context mContext;
        private AppRestrictInfo mAppRestrictInfo;

        public RestrictPreference(Context context, AppRestrictInfo appRestrictInfo) {
            super(context);
            mContext = context;
            mAppRestrictInfo = appRestrictInfo;
            // Only the layout is set here; the row's icon and texts are filled in onCreateView.
            setLayoutResource(R.layout.restrict_history_preference);
        }

        @Override
        protected View onCreateView(ViewGroup parent) {
            final View layoutView = super.onCreateView(parent);
            ImageView icon = layoutView.findViewById(R.id.restrict_icon);
            TextView restrictStatus = layoutView.findViewById(R.id.restrict_status);
            TextView restrictNum = layoutView.findViewById(R.id.restrict_num);
            TextView restrictTime = layoutView.findViewById(R.id.restrict_time);
            String status;
            // Only a reason equal to "restricted" after trimming spaces selects the restricted
            // text; every other reason is shown as unrestricted.
            if (mAppRestrictInfo.getReason().trim().equals("restricted")) {
                status = Utils.getAppLabel(mContext, mAppRestrictInfo.getPkgName())
                        + getString(R.string.restrict_status_restrict);
            } else {
                status = Utils.getAppLabel(mContext, mAppRestrictInfo.getPkgName())
                        + getString(R.string.restrict_status_unrestrict);
            }
            // Count and time are appended as the raw strings from the entry, e.g. count "3" is
            // shown right after the restrict_count text.
            String count = getString(R.string.restrict_count) + mAppRestrictInfo.getCount();
            String time = getString(R.string.restrcit_time) + mAppRestrictInfo.getTime();
            icon.setImageDrawable(Utils.getAppDrawable(mContext, mAppRestrictInfo.getPkgName()));
            restrictStatus.setText(status);
            restrictNum.setText(count);
            restrictTime.setText(time);
            return layoutView;
        }
    }

    final class PackageComparator implements Comparator<AppRestrictInfo> {
        @Override
        public int compare(AppRestrictInfo object1, AppRestrictInfo object2) {
            // The default-locale Collator orders labels by language rules rather than by raw
            // character codes.
            final Collator collator = Collator.getInstance();
            return collator.compare(Utils.getAppLabel(mActivity, object1.getPkgName()),
                    Utils.getAppLabel(mActivity, object2.getPkgName()));
        }
    }

    final class DescPreference extends Preference{

        public DescPreference(Context context, String descString) {
            super(context);
            setLayoutResource(R.layout.desc_restriction);
            setSummary(descString);
        }

        @Override
        protected View onCreateView(ViewGroup parent) {
            final View layoutView = super.onCreateView(parent);
            final TextView liftRestrictBtn = layoutView.findViewById(R.id.lift_restrictions);

            // The button opens DuraSpeedMainActivity and finishes the hosting activity, so Back
            // does not return to this history screen.
            liftRestrictBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, DuraSpeedMainActivity.class);
                    startActivity(intent);
                    mActivity.finish();
                }
            });
            return layoutView;
        }
    }
}
