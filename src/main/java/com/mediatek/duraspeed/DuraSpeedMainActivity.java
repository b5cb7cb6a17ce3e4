/*
 * Opens the whitelist screen. It marks the app started and creates the shared database manager
 * before adding the fragment, whose onActivityCreated reads that manager.
 */
package com.mediatek.duraspeed;

import android.app.Activity;
import android.os.Bundle;

public class DuraSpeedMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.sStarted = true;
        Utils.createDatabaseManager(this);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new DuraSpeedFragment()).commit();
    }
}
