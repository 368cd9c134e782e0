/*
 * Robolectric tests of the settings screen opened from loginMain's settings button. openSettings
 * stores the launcher and the intent it started for a result in fields, so a test can later hand
 * the settings result back to that same launcher. tap clicks a preference by finding its row in
 * the fragment's list. The tests check three things: the auto-login switch and logout write the
 * app's preferences; a link finishes settings with result 7979 and a URL extra that the launcher
 * then opens as a VIEW intent; and a member saved during a Loopback join shows up in the launcher.
 */
package kr.co.mirovo.realstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import kr.co.mirovo.realstock.libs.MyApplication;
import kr.co.mirovo.realstock.ui.activities.loginMain;
import kr.co.mirovo.realstock.ui.activities.settingMain;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ActivityController<loginMain> launcher;
    private Intent settingsIntent;

    /** Opens the settings from the launcher's settings button, as a user does. */
    private PreferenceFragment openSettings() {
        // setup drives the launcher through create, start and resume, so its views exist before
        // the click.
        launcher = Robolectric.buildActivity(loginMain.class).setup();
        launcher.get().findViewById(R.id.settingBtn).performClick();
        // The click must start settings for a result. If none was started this way, this gives
        // null and the test fails here.
        settingsIntent = shadowOf(launcher.get()).getNextStartedActivityForResult().intent;
        ActivityController<settingMain> settings = Robolectric.buildActivity(settingMain.class, settingsIntent).setup();
        // The settings fragment is looked up where it is placed, in android.R.id.content.
        return (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps a preference's row in the fragment's list. */
    private static void tap(PreferenceFragment fragment, String key) {
        // Clicking through the list row reaches the preference the way a user's tap does. The row
        // is matched by identity with the fragment's own Preference object.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        Preference preference = fragment.findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // This is also reached for an unknown key, because findPreference then gives null and no
        // row matches.
        throw new AssertionError("no row for " + key);
    }

    @Test
    public void switchesAreStoredAndLinksComeBackToTheLauncher() {
        PreferenceFragment fragment = openSettings();
        // Android O and later: the channel settings link stands instead of sound and vibrate
        assertNull(fragment.findPreference("sound_notification"));
        assertNull(fragment.findPreference("vibrate_notification"));

        // The first tap turns the switch on, so it starts off, and stores "Y"; the second tap
        // stores "N".
        tap(fragment, "auto_login");
        assertTrue(((SwitchPreference) fragment.findPreference("auto_login")).isChecked());
        assertEquals("Y", MyApplication.getInstance().GetPreferences("strIsSave"));
        tap(fragment, "auto_login");
        assertEquals("N", MyApplication.getInstance().GetPreferences("strIsSave"));

        // No member is logged in here, so editing the member only shows a toast.
        tap(fragment, "edit_member_btn");
        assertEquals("로그인이 필요합니다.", ShadowToast.getTextOfLatestToast());

        tap(fragment, "privacy_btn");
        // Links do not open inside settings. It finishes with code 7979 and leaves the URL in
        // strUrl_Move.
        assertTrue(fragment.getActivity().isFinishing());
        ShadowActivity settings = shadowOf(fragment.getActivity());
        assertEquals(7979, settings.getResultCode());
        String url = settings.getResultIntent().getStringExtra("strUrl_Move");
        assertEquals("http://www.market-board.example/m/company/privacy.php", url);

        // Handing that result back to the launcher must make it start a VIEW intent with the same
        // URL as its data.
        shadowOf(launcher.get()).receiveResult(settingsIntent, 7979, settings.getResultIntent());
        Intent view = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void autoLoginSavesTheMemberAndLogoutForgetsThem() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // Saving is switched on before the join, so the join stores the member.
        app.SetPreferences("strIsSave", "Y");
        try (Loopback main = new Loopback()) {
            // The activity is left inside the try so the main Loopback closes afterwards; the
            // saved values outlive both.
            Loopback.leave(Loopback.join(main, "저장된이", "10"));
        }
        assertEquals("id_저장된이", app.GetPreferences("strMemID"));
        assertEquals("저장된이", app.GetPreferences("strMemName"));
        launcher = Robolectric.buildActivity(loginMain.class).setup();
        // A fresh launcher fills the ID field from the saved strMemID.
        assertEquals("id_저장된이", ((EditText) launcher.get().findViewById(R.id.editMemID)).getText().toString());

        PreferenceFragment fragment = openSettings();
        // With a member saved, the login row reads as logout. Tapping it clears both saved values
        // and returns the logout URL.
        assertEquals("로그아웃", fragment.findPreference("login_btn").getTitle());
        tap(fragment, "login_btn");
        assertEquals("", app.GetPreferences("strMemID"));
        assertEquals("", app.GetPreferences("strMemName"));
        assertEquals("https://www.market-board.example/m/member/logout.php",
                shadowOf(fragment.getActivity()).getResultIntent().getStringExtra("strUrl_Move"));
    }
}
