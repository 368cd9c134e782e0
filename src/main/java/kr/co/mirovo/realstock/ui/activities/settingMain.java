/*
 * Shows the settings screen by placing a preference fragment over the activity's whole content
 * area; loginMain opens it for a result.
 */
package kr.co.mirovo.realstock.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import kr.co.mirovo.realstock.ui.adapters.SettingPreferenceFragment;

/**
 * Hosts SettingPreferenceFragment; the fragment sets this activity's result.
 */
public class settingMain extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity gets its fragment back from saved state, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingPreferenceFragment()).commit();
        }
    }
}
