/*
 * Marks the app started and shows RestrictHistoryFragment as the whole content. Unlike the main
 * screen, it creates no database manager.
 */
package com.mediatek.duraspeed;

import android.app.Activity;
import android.os.Bundle;

public class RestrictHistoryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.sStarted = true;
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new RestrictHistoryFragment()).commit();
    }
}
