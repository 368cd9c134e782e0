/*
 * Keeps process-wide state for the app as public fields: connection and login details, broadcast
 * and camera flags, chat entries, media data queues and notification settings. onCreate publishes
 * the instance to a static field for getInstance, creates the notification channel and then builds
 * MainService_Interface, so these are usable only after the system has created the application.
 * Helper methods read and write strings and booleans in one private SharedPreferences file. Other
 * helpers check whether a given activity is on top of the most recent task and build chat entries
 * that default the sender to the stored member name.
 */
package kr.co.mirovo.realstock.libs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import kr.co.mirovo.realstock.data.Chatting_data;
import kr.co.mirovo.realstock.service.MainService_Interface;
import kr.co.mirovo.realstock.ui.adapters.ChatAdapter;

/**
     MyApplication Class
     어플리케이션에서 사용되는 변수 및 자료형을 선언한다.
 */
public class MyApplication extends Application
{
    /**
     * Created in onCreate from the application context and null until then.
     * getMainServiceInterface returns this same reference.
     */
    public MainService_Interface m_MainService_Interface;

    public int m_nMainNotification_IDX =  7979;

    public boolean m_bConnected = false;

    public String m_strMacAddress_FCM = "";
    public String m_strMacAddress = "";
    public String m_strServerIP = "";

    public int m_nServerPort = 0;
    public String m_strMemID = "";
    public String m_strMemName = "";
    public String m_strConnectCode = "";
    public String m_strUserLevel = "";
    public String m_strMemPwd = "";
    public String m_strConfig_Url = "";
    public String m_strIsSave = "";

    public String m_Notice = "마켓트레이더 공지사항";

    public boolean m_bBroadClose = false;
    public boolean m_bChat_Use = true;
    public boolean m_bClose = false;

    public boolean m_bCamUse = false;
    public boolean m_bCamStart = false;

    public boolean m_bAttendanceCheck = false;
    /**
     * Captured when the Application object is constructed, which happens before onCreate runs.
     */
    public Date m_dtCreate = new Date(System.currentTimeMillis());

    public ArrayList<Chatting_data> m_arrChatData    = new ArrayList<>();

    public Hashtable<String, String> m_tblUsers = new Hashtable<>();

    // 비디오 디코딩용 인코딩 데이터를 저장하는 큐
    public Queue<Object>      m_ImageData_Queue     = new LinkedList<Object>();

    /**
     * LinkedList has no internal locking, so any access to these queues from more than one thread
     * needs outside synchronization.
     */
    public Queue<Object>      m_CameraData_Queue    = new LinkedList<Object>();

    /* 오디오 디코딩용 오디오 데이터를 저장하는 큐 */
    public Queue<Object>      m_SoundData_Queue     = new LinkedList<Object>();


    public ChatAdapter g_ChatAdapter = null;

    public NotificationChannel mChannel;
    /**
     * The id passed to NotificationChannel. On Android 8.0 and later, notifications must name this
     * same id to use the channel.
     */
    public String mNotification_Channel_id = "channel_id";
    /**
     * Set from the created channel on Android 8.0 and later, and stays null on older versions.
     */
    public String noti_Channel;

    public int m_nCameraView = 0;

    public int m_MenuBarHeight;

    public boolean m_bScreenOff = false;

    // fcm 알림 채널 생성
    public void fcm_Channel()
    {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // 안드로이드 8.0(Ocreo) 버전에서 알림 채널을 생성한다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Running this on every start is harmless, because an existing channel with the same
            // id keeps its user-controlled settings.
            mChannel = new NotificationChannel(mNotification_Channel_id,
                    "마켓트레이더", NotificationManager.IMPORTANCE_DEFAULT);

            mChannel.setDescription("마켓트레이더 알림설정");
            mChannel.setShowBadge(true);
            mChannel.canShowBadge();

            // 기기의 LED 켬
            mChannel.enableLights(true);
            // 기기의 LED  색상 빨간색 배정
            mChannel.setLightColor(Color.RED);

            // 진동
            mChannel.enableVibration(true);
            // The values alternate off and on durations in milliseconds: wait 100, vibrate 200,
            // wait 300, vibrate 400, wait 500.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            mNotificationManager.createNotificationChannel(mChannel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            noti_Channel = mChannel.getId();
        }
    }   // public void fcm_Channel()

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Published first so that getInstance returns this object for any code run from the calls
        // below.
        m_MyApplication = this;

        // fcm 알림 채널을 생성한다.
        fcm_Channel();

        m_MainService_Interface   = new MainService_Interface( getApplicationContext() );

    }   // public void onCreate()

    public String GetPreferences(String strKey)
    {
        // All four preference helpers use the same private file, so keys written by SetPreferences
        // are read back by GetPreferences.
        SharedPreferences pref = getSharedPreferences( "alphaonclass", Activity.MODE_PRIVATE );

        // A missing key yields an empty string rather than null.
        return pref.getString( strKey, "" );

    }   //	public String GetPreferences(String strKey)

    public Boolean GetBoolPreferences(String strKey)
    {
        SharedPreferences pref = getSharedPreferences("alphaonclass", Activity.MODE_PRIVATE);

        // A missing key reads as true, so a flag that was never written counts as enabled.
        return pref.getBoolean(strKey, true);

    }   //	public Boolean GetBoolPreferences(String strKey)

    public void SetPreferences(String strKey, String strValue)
    {
        SharedPreferences pref = getSharedPreferences("alphaonclass", Activity.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putString(strKey, strValue);

        // commit writes synchronously on the calling thread, and its boolean result is ignored
        // here.
        editor.commit();

    }   //	public void SetPreferences(String strKey, String strValue)

    public void SetBoolPreferences(String strKey, Boolean bValue)
    {
        SharedPreferences pref = getSharedPreferences("alphaonclass", Activity.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(strKey, bValue);

        editor.commit();

    }   //	public void SetBoolPreferences(String strKey, Boolean bValue)

    /**
     * Returns true only when the top activity of the most recent task matches both arguments.
     */
    public boolean IsTopActivityRunning( String strClassName, String strPackageName)
    {
        boolean bRet = false;

        ActivityManager manager = (ActivityManager)getApplicationContext().getSystemService( getApplicationContext().ACTIVITY_SERVICE );

        // Asks for just one task, the most recent. On newer Android versions this call may report
        // only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> info = manager.getRunningTasks(1);

        for ( ActivityManager.RunningTaskInfo runningTaskInfo : info )
        {
            String strTopClassName = (runningTaskInfo.topActivity.getClassName().toLowerCase());

            // Both tests are case-insensitive substring matches on the fully qualified top class
            // name. For example, "com.example.ui.MainActivity" matches class "mainactivity" and
            // package "com.example". An empty argument matches anything, because indexOf("") is 0.
            if ( (strTopClassName.indexOf( strClassName.toLowerCase() ) >= 0 )
                    && (strTopClassName.indexOf( strPackageName.toLowerCase() ) >= 0 ) )
            {
                // 리턴할 최상위 액티비티 변수의 값을 바꿔준다.
                bRet = true;
                break;
            }

        }   //  for ( ActivityManager.RunningTaskInfo runningTaskInfo : info )

        return bRet;
    }   //  public boolean IsTopActivityRunning()

    // 어플리케이션 클래스 데이터 선언
    private static MyApplication m_MyApplication;

    // 어플리케이션 클래스 데이터 값을 리턴
    public static MyApplication getInstance()
    {
        // Null before onCreate has run.
        return m_MyApplication;
    }   //  public static MyApplication getInstance()

    public MainService_Interface getMainServiceInterface()
    {
        return m_MainService_Interface;
    }

    // 채팅 메시지를 데이터에 저장
    public Chatting_data SetChattingData( String strSender, String strMsg )
    {
        Chatting_data data;

        // Only an empty sender is replaced with m_strMemName. A null sender stays null, because
        // "".equals(null) is false.
        if( "".equals( strSender ) )
            strSender = m_strMemName;

        // 채팅 데이터를 생성
        data = new Chatting_data( strSender, strMsg );

        Log.e("m_arrChatData", "add Complete");

        // The new entry is returned but is not appended to m_arrChatData here.
        return data;

    }   // public Chatting_data SetChattingData( String strSender, String strMsg )

    public ArrayList<Chatting_data> GetChattingData()
    {
        // Returns the live list, not a copy, so a caller's changes are seen by every other reader.
        return m_arrChatData;
    }
}   // public class MyApplication extends Application
