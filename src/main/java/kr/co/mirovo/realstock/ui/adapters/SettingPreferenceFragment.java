/*
 * Builds the settings screen from an XML resource and links its items to values held through the
 * MyApplication singleton. Switch items are loaded from that store and write each change back to
 * it. Each link item puts a page address in the "strUrl_Move" extra and in m_strConfig_Url, then
 * sets result code 7979 and closes the host activity. onCreate first clears m_strConfig_Url, so it
 * is empty unless a link item was chosen. On Android O and later, the sound and vibrate switches
 * are removed in favour of the system's channel notification screen. On older versions, that
 * notification item is removed instead.
 */
package kr.co.mirovo.realstock.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import kr.co.mirovo.realstock.R;
import kr.co.mirovo.realstock.libs.MyApplication;

public class SettingPreferenceFragment extends PreferenceFragment {
    SharedPreferences prefs;
    SharedPreferences setting;
    SharedPreferences.Editor editor;
    /**
     * The singleton is read once, when the fragment is constructed. It is used alongside direct
     * MyApplication.getInstance() calls, which both reach the same application object.
     */
    private MyApplication myApplication = MyApplication.getInstance();
    Preference sound_noti;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any findPreference call. Until the screen is inflated, those calls
        // return null, and the casts and listener setups below would fail.
        addPreferencesFromResource(R.xml.settings_preferencescreen);

        PreferenceCategory otherCategory = (PreferenceCategory)
                findPreference("category_other");

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Clears the address left by any earlier visit. Each link item below sets it again just
        // before the activity finishes.
        MyApplication.getInstance().m_strConfig_Url = "";

        Preference edit_notification;
        edit_notification = findPreference("edit_notification");
        edit_notification.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // This item only stays on screen for O and later (see the removal below). So in
                // practice the channel id and package extras are always added, and they point the
                // system screen at this app's channel.
                Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, myApplication.mNotification_Channel_id);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                }
                // Request code 0. Nothing in this class reads the result.
                startActivityForResult(intent, 0 );
                return true;
            }
        });

        SwitchPreference sound_notification;
        sound_notification = (SwitchPreference)findPreference("sound_notification");
        sound_notification.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Preference.performClick runs the switch's own toggle before this listener. So
                // isChecked already holds the new state, and that state is what gets stored.
                SwitchPreference get_value = (SwitchPreference)findPreference("sound_notification");
                Boolean getBool= get_value.isChecked();
                MyApplication.getInstance().SetBoolPreferences("sound_notification",getBool);
                return true;
            }
        });

        // The MyApplication store is the source of truth: setChecked overwrites whatever state the
        // switch loaded for itself.
        if(MyApplication.getInstance().GetBoolPreferences("sound_notification")) {
            sound_notification.setChecked(true);
        }
        else {
            sound_notification.setChecked(false);
        }

        SwitchPreference vibrate_notification;
        vibrate_notification = (SwitchPreference)findPreference("vibrate_notification");
        vibrate_notification.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SwitchPreference get_value = (SwitchPreference)findPreference("vibrate_notification");
                Boolean getBool= get_value.isChecked();
                MyApplication.getInstance().SetBoolPreferences("vibrate_notification",getBool);
                return true;
            }
        });

        // The vibrate listener and the sound switch state are already set up before the removal.
        // Setting them up has no visible effect once the switch is removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            otherCategory.removePreference(sound_notification);
            otherCategory.removePreference(vibrate_notification);
        }
        else {
            otherCategory.removePreference(edit_notification);
        }

        if(MyApplication.getInstance().GetBoolPreferences("vibrate_notification")) {
            vibrate_notification.setChecked(true);
        }
        else {
            vibrate_notification.setChecked(false);
        }


        SwitchPreference auto_login_notification;
        auto_login_notification = (SwitchPreference)findPreference("auto_login");
        auto_login_notification.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SwitchPreference get_value = (SwitchPreference)findPreference("auto_login");
                Boolean getBool= get_value.isChecked();
                // The switch state is stored as "Y" or "N" under "strIsSave".
                if(getBool) {
                    MyApplication.getInstance().SetPreferences("strIsSave","Y");
                }
                else {
                    MyApplication.getInstance().SetPreferences("strIsSave","N");
                }

                return true;
            }
        });

        // Any stored value other than "Y", including an empty one, shows the switch off.
        if(MyApplication.getInstance().GetPreferences("strIsSave").equals("Y")) {
            auto_login_notification.setChecked(true);
        }
        else {
            auto_login_notification.setChecked(false);
        }

        Preference login_pref = findPreference("login_btn");
        login_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.e("Preference","LOGIN_AREA_CLICK@@@@@@");
                Activity act = getActivity();
                // getActivity() returns null once the fragment is detached. In that case the click
                // does nothing but still reports itself as handled.
                if(act!=null) {
                    Intent intent = new Intent();
                    // An empty member id means no one is logged in, so the item opens the login
                    // page. Otherwise it clears the stored "strMemName" and "strMemID" and opens
                    // the logout page instead.
                    if(myApplication.m_strMemID.equals(""))  {
                        intent.putExtra("strUrl_Move", "https://www.market-board.example/m/member/login.php");
                        MyApplication.getInstance().m_strConfig_Url = "https://www.market-board.example/m/member/login.php";
                    }
                    else  {
                        MyApplication.getInstance().SetPreferences("strMemName","");
                        MyApplication.getInstance().SetPreferences("strMemID","");
                        intent.putExtra("strUrl_Move", "https://www.market-board.example/m/member/logout.php");
                        MyApplication.getInstance().m_strConfig_Url = "https://www.market-board.example/m/member/logout.php";
                    }
                    // The caller receives code 7979 and this intent in onActivityResult, provided
                    // it started the activity for a result. finish() then returns control to it.
                    act.setResult(7979, intent);
                    act.finish();
                }
                return true;
            }
        });

        // The title is chosen once, when the screen is built. This matches the branch the click
        // handler takes, because both test m_strMemID.
        if(myApplication.m_strMemID.equals(""))  {
            login_pref.setTitle("로그인");
        }
        else {
            login_pref.setTitle("로그아웃");
        }


        Preference signup_pref = findPreference("signup_Btn");
        signup_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.e("Preference","SIGNUP_AREA_INSERT@@@@@@");
                Activity act = getActivity();
                if(act!=null) {
                    Intent intent = new Intent();

                    // Same hand-back as the other link items: store the address in the extra and
                    // in m_strConfig_Url, set result 7979, finish.
                    intent.putExtra("strUrl_Move", "http://www.market-board.example/m/member/join.php");
                    MyApplication.getInstance().m_strConfig_Url = "http://www.market-board.example/m/member/join.php";


                    act.setResult(7979, intent);
                    act.finish();
                }
                return true;
            }
        });


        Preference event_info_pref = findPreference("event_info_btn");
        event_info_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.e("Preference","SIGNUP_AREA_INSERT@@@@@@");
                Activity act = getActivity();
                if(act!=null) {
                    Intent intent = new Intent();

                    // Like every link item here, this one does not check the login state.
                    intent.putExtra("strUrl_Move", "http://www.market-board.example/m/service_center/event_info.php");
                    MyApplication.getInstance().m_strConfig_Url = "http://www.market-board.example/m/service_center/event_info.php";


                    act.setResult(7979, intent);
                    act.finish();
                }
                return true;
            }
        });

        Preference broadcast_pref = findPreference("broadcast_btn");
        broadcast_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.e("Preference","SIGNUP_AREA_INSERT@@@@@@");
                Activity act = getActivity();
                if(act!=null) {
                    Intent intent = new Intent();

                    intent.putExtra("strUrl_Move", "http://www.market-board.example/m/service_center/broadcast_schedule.php");
                    MyApplication.getInstance().m_strConfig_Url = "http://www.market-board.example/m/service_center/broadcast_schedule.php";


                    act.setResult(7979, intent);
                    act.finish();
                }
                return true;
            }
        });


        Preference message_pref = findPreference("message_list_btn");
        message_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.e("Preference","SIGNUP_AREA_INSERT@@@@@@");
                Activity act = getActivity();
                if(act!=null) {
                    Intent intent = new Intent();

                    intent.putExtra("strUrl_Move", "http://www.market-board.example/m/sms/sms_all.php");
                    MyApplication.getInstance().m_strConfig_Url = "http://www.market-board.example/m/sms/sms_all.php";


                    act.setResult(7979, intent);
                    act.finish();
                }
                return true;
            }
        });

        Preference edit_member_pref = findPreference("edit_member_btn");
        edit_member_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.e("Preference","SIGNUP_AREA_INSERT@@@@@@");
                // This is the only link item that requires a login. With no member id, it shows a
                // "login required" toast and leaves the screen open.
                if(!myApplication.m_strMemID.equals(""))  {
                    Activity act = getActivity();
                    if(act!=null) {
                        Intent intent = new Intent();

                        intent.putExtra("strUrl_Move", "http://www.market-board.example/m/member/my_info.php");
                        MyApplication.getInstance().m_strConfig_Url = "http://www.market-board.example/m/member/my_info.php";
                        act.setResult(7979, intent);
                        act.finish();
                    }
                }
                else {
                    // This toast passes getActivity() without the null check the other branch
                    // makes.
                    Toast.makeText(getActivity(),"로그인이 필요합니다.",Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        Preference agreement_pref = findPreference("agreement_btn");
        agreement_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.e("Preference","SIGNUP_AREA_INSERT@@@@@@");
                Activity act = getActivity();
                if(act!=null) {
                    Intent intent = new Intent();

                    intent.putExtra("strUrl_Move", "http://www.market-board.example/m/company/agreement.php");
                    MyApplication.getInstance().m_strConfig_Url = "http://www.market-board.example/m/company/agreement.php";


                    act.setResult(7979, intent);
                    act.finish();
                }
                return true;
            }
        });

        Preference privacy_pref = findPreference("privacy_btn");
        privacy_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.e("Preference","SIGNUP_AREA_INSERT@@@@@@");
                Activity act = getActivity();
                if(act!=null) {
                    Intent intent = new Intent();

                    intent.putExtra("strUrl_Move", "http://www.market-board.example/m/company/privacy.php");
                    MyApplication.getInstance().m_strConfig_Url = "http://www.market-board.example/m/company/privacy.php";


                    act.setResult(7979, intent);
                    act.finish();
                }
                return true;
            }
        });

    }

    /**
     * Attaches the shared change listener, then calls it once with the string stored under the
     * preference's key. If nothing is stored, that string is empty. The stored value must be a
     * string, or getString throws ClassCastException.
     */
    private void setOnPreferenceChange(Preference mPreference) {
        mPreference.setOnPreferenceChangeListener(onPreferenceChangeListener);
        onPreferenceChangeListener.onPreferenceChange(mPreference,
                PreferenceManager.getDefaultSharedPreferences(mPreference.getContext())
                        .getString(mPreference.getKey(), ""));
    }

    /**
     * The value is converted to a string and then ignored. Returning false tells the preference
     * framework to reject the change, so the new value is not saved.
     */
    private Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String stringValue = newValue.toString();
            return false;
        }
    };
    /**
     * Returning false marks the click as unhandled, so the preference's default click handling
     * still runs.
     */
    private Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            return false;
        }
    };
}
