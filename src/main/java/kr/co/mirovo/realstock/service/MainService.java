/*
 * Runs as an Android service that owns the app's TCP connections: one to a main server and, when
 * that server asks for it, one agent connection for either screen or sound. onStartCommand opens
 * the main connection. A channel-server packet from the main server then picks which agent
 * connection to open by its screen flag, and chat packets are appended to the application-wide
 * chat list before its adapter is refreshed. Bound callers get this instance through the binder
 * and use the public methods to queue outgoing packets, to show or hide the screen stream and to
 * manage a foreground notification. MainSocketStop, which onDestroy also runs, closes the sound
 * agent, then the screen agent, then the main connection.
 */
package kr.co.mirovo.realstock.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.net.Socket;
import java.util.Date;
import java.util.List;

import kr.co.mirovo.realstock.R;
import kr.co.mirovo.realstock.data.ChannelServer_Info;
import kr.co.mirovo.realstock.data.Chatting_data;
import kr.co.mirovo.realstock.data.PacketData;
import kr.co.mirovo.realstock.data.Packets;
import kr.co.mirovo.realstock.libs.MyApplication;
import kr.co.mirovo.realstock.libs.tcpClient.AgentSocketClient_Screen;
import kr.co.mirovo.realstock.libs.tcpClient.AgentSocketClient_Sound_New;
import kr.co.mirovo.realstock.libs.tcpClient.MainSocketClient;
import kr.co.mirovo.realstock.ui.activities.broadcastMain;

public class MainService extends Service
{
    /**
     * Returned from every onBind; its getService hands bound callers this very instance, so they
     * call its methods directly rather than through IPC.
     */
    private final IBinder mBinder = new MainServiceBinder();
    /**
     * The current main-server connection. It is null before the first start and after a disconnect
     * or stop, and MainSocketStart reads it to avoid opening a second connection.
     */
    private MainSocketTask m_MainSocketTask;
    /**
     * The tracked agent connections, at most one of each kind; a new one replaces the old only
     * when the old socket reports not connected.
     */
    public AgentSocketTask_Screen m_AgentSocketTask_Screen = null;
    public AgentSocketClient_Sound_New m_AgentSocketClient_Sound_New = null;
    private MyApplication myApplication = (MyApplication) getApplication();
    public Socket m_Socket = null;
    private NotificationManager manager = null;
    private Notification notification = null;
    private RemoteViews views = null;

    /**
     * Passed to each agent client once it connects. It is read in this class but not assigned
     * here, so it holds whatever other code has stored.
     */
    public static Context m_Context = null;

    /**
     * Each start request opens the main connection unless one is already connected.
     * START_NOT_STICKY means the system does not recreate the service by itself after killing it,
     * so reconnecting then needs another start request.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        MainSocketStart();
        return START_NOT_STICKY;
    }

    /**
     * Restarts the service. The worker thread sleeps 2 seconds before calling startService, so the
     * stopService below, issued right away, runs first and onDestroy closes the old connections
     * before the new instance starts.
     */
    public void restartService(){
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2_000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Intent intent_service = new Intent(MainService.this,MainService.class);
                startService(intent_service);
            }
        }.start();

        stopService(new Intent(MainService.this, MainService.class));
    }

    @Override
    public void onDestroy() {
        // The connections belong to this instance, so they end with it.
        MainSocketStop(true);
        super.onDestroy();
    }

    /**
     * Local binder; the cast to it in MainService_Interface is how a client reaches this instance.
     */
    public class MainServiceBinder extends Binder
    {
        MainService getService()
        {
            return (MainService.this);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent arg0)
    {
        return mBinder;
    }


    //Main Server Socket Start
    public void MainSocketStart(){
        // A new task is built when there is no task yet or its socket reports not connected; a
        // task whose socket is still connected is kept as it is.
        boolean bExecute = true;
        if (m_MainSocketTask != null)
        {
            if (m_MainSocketTask.m_MainSocketClient.m_Socket.isConnected()) {
                bExecute = false;
            }
        }
        if (bExecute == true)
        {
            // Records in the application singleton when this connection attempt was made.
            MyApplication.getInstance().m_dtCreate = new Date(System.currentTimeMillis());
            // Address, port, member name, connect code and MAC address are read from the
            // application singleton at this moment, so they must be set first (NetworkTask fills
            // the address and port). The port goes in as a string and MainSocketTask parses it
            // back to an int.
            m_MainSocketTask = new MainSocketTask(MyApplication.getInstance().m_strServerIP, String.valueOf(MyApplication.getInstance().m_nServerPort), MyApplication.getInstance().m_strMemName,MyApplication.getInstance().m_strConnectCode, MyApplication.getInstance().m_strMacAddress,
                    new MainSocketClient.OnSocketEventListener()
                    {
                        @Override
                        public void onSocketConnected() {
                        }

                        @Override
                        public void onDisconnected() {

                            // Runs on the main thread, because MainSocketTask delivers it through
                            // onProgressUpdate. It clears the run flag, waits one second, then
                            // drops both references, so the next MainSocketStart builds a fresh
                            // task.
                            if (m_MainSocketTask != null) {
                                if (m_MainSocketTask.m_MainSocketClient != null) {
                                    // Clearing mRun also ends MainSocketTask's sender thread,
                                    // whose loop checks this flag.
                                    m_MainSocketTask.m_MainSocketClient.mRun = false;
                                    try {
                                        Thread.sleep(1_000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    m_MainSocketTask.m_MainSocketClient = null;
                                }
                                m_MainSocketTask = null;
                            }

                        }

                        //서버통신으로 날아온 데이터
                        @Override
                        public void onMessageReceived(int nCommand, Object objData)
                        {
                            // objData is already parsed, and its class depends on nCommand, so
                            // each case casts to the type its command carries.
                            switch (nCommand)
                            {
                                case Packets.Packet_Msg_Server_Auth_Ack:
                                    break;

                                case Packets.PACKET_MSG_Channel_Server:
                                    ChannelServer_Info channelserver_Info = (ChannelServer_Info) objData;

                                    // One flag chooses the agent: true opens the screen
                                    // connection, false opens sound, and one packet never opens
                                    // both.
                                    if (channelserver_Info.m_bScreen){
                                        Log.d("Rcv ChannelServer","Screen");
                                        Start_AgentConnect_Screen(channelserver_Info);
                                    }
                                    else {
                                        Log.d("Rcv ChannelServer","Sound");
                                        Start_AgentConnect_Sound(channelserver_Info);
                                    }

                                    break;
                                case Packets.PACKET_MSG_Chatting_Total:
                                    Log.d("MainS. onMessage", "insert Success");
                                    // Both chat packet kinds are handled alike: append to the
                                    // shared list, then notify the adapter right away so the list
                                    // view matches the data. Both steps run on the main thread.
                                    Chatting_data chatting_data_color = (Chatting_data) objData;
                                    MyApplication.getInstance().m_arrChatData.add(chatting_data_color);

                                    MyApplication.getInstance().g_ChatAdapter.notifyDataSetChanged();
                                    break;

                                case Packets.PACKET_MSG_Chat_new:
                                    Log.d("MainS. onMessage", "insert Success");
                                    Chatting_data chatting_data = (Chatting_data) objData;
                                    MyApplication.getInstance().m_arrChatData.add(chatting_data);

                                    MyApplication.getInstance().g_ChatAdapter.notifyDataSetChanged();
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
            );
            // The thread-pool executor is needed because doInBackground blocks for the life of the
            // connection; on AsyncTask's default serial executor the screen agent task would wait
            // behind it.
            m_MainSocketTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    //Msg 메인 Server Socket 으로 전송
    public Boolean Send_Chatting(String strMsg)
    {
        Boolean bResult = false;
        // Queues rather than sends. It returns true once the packet is added to the client's
        // queue, which MainSocketTask's sender thread drains every 50 ms. It returns false, and
        // the message is dropped, when the task, client or socket is null or the socket is not
        // connected.
        if ((m_MainSocketTask != null) && (m_MainSocketTask.m_MainSocketClient != null) && (m_MainSocketTask.m_MainSocketClient.m_Socket != null) && (m_MainSocketTask.m_MainSocketClient.m_Socket.isConnected())) {
            m_MainSocketTask.m_MainSocketClient.m_SendData_Queue.add(new PacketData(Packets.PACKET_MSG_Chat_new, strMsg));
            bResult = true;
        }
        return bResult;
    }

    public Boolean Send_Camera()
    {
        Boolean bResult = false;
        // The camera request goes over the sound agent connection, not the main one, with an empty
        // payload. It returns false without queuing when no connected sound agent exists.
        if ((m_AgentSocketClient_Sound_New != null) && m_AgentSocketClient_Sound_New.m_Socket != null && (m_AgentSocketClient_Sound_New.m_Socket.isConnected())) {
            m_AgentSocketClient_Sound_New.m_SendData_Queue.add(new PacketData(Packets.PACKET_MSG_Cam_data, ""));
            bResult = true;
        }
        return bResult;
    }

    /**
     * Tears down the sound agent, the screen agent and the main connection in that order. For each
     * it clears the client's run flag, waits 100 ms, then drops the references, so later start
     * calls see null and open new connections.
     */
    public void MainSocketStop(boolean bClose)
    {
        // Cleared first so that code reading the shared flag sees the link as down even while the
        // teardown below is still sleeping.
        MyApplication.getInstance().m_bConnected = false;

        if (m_AgentSocketClient_Sound_New != null)
        {
            m_AgentSocketClient_Sound_New.mRun = false;
            try
            {
                Thread.sleep(100);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            m_AgentSocketClient_Sound_New = null;
        }

        if (m_AgentSocketTask_Screen != null)
        {
            if (m_AgentSocketTask_Screen.m_AgentSocketClient != null) {
                m_AgentSocketTask_Screen.m_AgentSocketClient.mRun = false;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                m_AgentSocketTask_Screen.m_AgentSocketClient = null;
            }
            // cancel(false) does not interrupt the background thread. It only marks the task
            // cancelled, so AsyncTask calls onCancelled instead of onPostExecute once
            // doInBackground returns.
            if (m_AgentSocketTask_Screen.getStatus() != AsyncTask.Status.FINISHED) {
                m_AgentSocketTask_Screen.cancel(false);
            }
            m_AgentSocketTask_Screen = null;
        }

        if (m_MainSocketTask != null)
        {
            if (m_MainSocketTask.m_MainSocketClient != null) {
                m_MainSocketTask.m_MainSocketClient.mRun = false;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                m_MainSocketTask.m_MainSocketClient = null;
            }
            if (m_MainSocketTask.getStatus() != AsyncTask.Status.FINISHED) {
                m_MainSocketTask.cancel(false);
            }
            m_MainSocketTask = null;
        }
    }



    /**
     * Connects to the host and port given in the channel-server packet. If the tracked screen
     * task's socket is still connected, it only shows a toast and keeps that connection.
     */
    private void Start_AgentConnect_Screen(ChannelServer_Info channelserver_Info)
    {
        Log.w("MainService", "Start_AgentConnect_Screen");
        boolean bExecute = true;

        if (m_AgentSocketTask_Screen != null) {
            if (m_AgentSocketTask_Screen.m_AgentSocketClient.m_Socket.isConnected()) {
                Toast.makeText(getApplicationContext(), "기존에 연결된 Agent 연결이 있다. ", Toast.LENGTH_SHORT).show();
                bExecute = false;
            }
        }

        if (bExecute == true) {

            m_AgentSocketTask_Screen = new AgentSocketTask_Screen(channelserver_Info.m_strServerIP, channelserver_Info.m_nServerPort,

                    new AgentSocketClient_Screen.OnSocketEventListener_Screen() {
                        @Override
                        public void onSocketConnected() {
                            // On connect, the client gets the shared context and the screen is
                            // marked as not off.
                            m_AgentSocketTask_Screen.m_AgentSocketClient.m_Context = m_Context;
                            MyApplication.getInstance().m_bScreenOff = false;
                        }

                        @Override
                        public void onDisconnected() {

                            Toast.makeText(getApplicationContext(), "Agent Screen 소켓 연결이 끊어졌습니다.", Toast.LENGTH_SHORT).show();

                            // Same teardown as the main connection (flag off, one-second wait,
                            // references dropped), so a later channel-server packet can open a new
                            // screen connection.
                            if (m_AgentSocketTask_Screen != null) {
                                if (m_AgentSocketTask_Screen.m_AgentSocketClient != null) {
                                    m_AgentSocketTask_Screen.m_AgentSocketClient.mRun = false;
                                    try {
                                        Thread.sleep(1_000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    m_AgentSocketTask_Screen.m_AgentSocketClient = null;
                                }
                                m_AgentSocketTask_Screen = null;
                            }
                        }

                        @Override
                        public void onMessageReceived(int nCommand, Object objData)
                        {
                        }
                    }
            );
            // Runs on the thread pool so it does not wait behind the main task, whose
            // doInBackground never returns while connected.
            m_AgentSocketTask_Screen.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    /**
     * Unlike the screen path, no AsyncTask wraps the sound client; the client object itself is the
     * tracked field, and SocketStart starts it.
     */
    private void Start_AgentConnect_Sound(ChannelServer_Info channelserver_Info)
    {
        Log.w("MainService", "Start_AgentConnect_Sound");
        boolean bExecute = true;

        if (m_AgentSocketClient_Sound_New != null) {
            if (m_AgentSocketClient_Sound_New.m_Socket.isConnected()) {
                Toast.makeText(getApplicationContext(), "기존에 연결된 Agent 연결이 있다. ", Toast.LENGTH_SHORT).show();
                bExecute = false;
            }
        }
        if (bExecute == true) {


            m_AgentSocketClient_Sound_New = new AgentSocketClient_Sound_New(channelserver_Info.m_strServerIP, channelserver_Info.m_nServerPort,

                    new AgentSocketClient_Sound_New.OnSocketEventListener_Sound() {
                        @Override
                        public void onSocketConnected() {
                            m_AgentSocketClient_Sound_New.m_Context = m_Context;
                        }

                        @Override
                        public void onDisconnected() {

                            Toast.makeText(getApplicationContext(), "Agent Sound 소켓 연결이 끊어졌습니다.", Toast.LENGTH_SHORT).show();

                            // Clears the field after a one-second wait, so Send_Camera returns
                            // false and a later channel-server packet can reconnect.
                            if (m_AgentSocketClient_Sound_New != null) {
                                m_AgentSocketClient_Sound_New.mRun = false;
                                try {
                                    Thread.sleep(1_000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                m_AgentSocketClient_Sound_New = null;
                            }
                        }

                        @Override
                        public void onMessageReceived(int nCommand, Object objData) {
                        }
                    }
            );
            m_AgentSocketClient_Sound_New.SocketStart();
        }
    }


    /**
     * Looks only at the most recent task and matches case-insensitively by substring: it returns
     * true when the top activity's full class name contains both arguments. Example: top
     * "a.b.ui.MainActivity" with "mainactivity" and "a.b" gives true, while "Main" with "x.y"
     * gives false.
     */
    public boolean IsTopActivityRunning(String strClassName, String strPackageName)
    {
        // 현재 top에 해당하는 액티비티를 점검하여 현재 받은 activity 명과 비교후 bool값으로 치환
        boolean isTop = false;
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService( getApplicationContext().ACTIVITY_SERVICE);
        List< ActivityManager.RunningTaskInfo > info;

        // Asks for at most one task, so the loop runs once or not at all.
        info = am.getRunningTasks(1);
        for(ActivityManager.RunningTaskInfo component: info)
        {
            String strTopClassName = component.topActivity.getClassName().toLowerCase();
            if (strTopClassName.indexOf(strClassName.toLowerCase()) >= 0)
            {
                if (strTopClassName.indexOf(strPackageName.toLowerCase()) >= 0) {
                    isTop = true;
                    break;
                }
            }
        }
        return isTop;
    }

    /**
     * Notification path for devices below Android O, where no channel is needed. It promotes the
     * service to the foreground, and tapping the notification opens broadcastMain.
     */
    public void call_MainNotification(){
        // Notification 메세지 눌렀을때
        Intent intent = new Intent(this, broadcastMain.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent and
        // replace its extras.
        PendingIntent moveMainActivity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification 빌드
        Notification Notifi = new Notification.Builder(getApplicationContext())
                .setContentTitle("마켓트레이더")
                .setContentText("마켓트레이더 방송 시청중 ~")
                .setSmallIcon(R.drawable.gstock_logo)
                .setTicker("알림!!!")
                .setContentIntent(moveMainActivity)
                .build();
        // Stop_MainNotification cancels this same application-wide id.
        startForeground(MyApplication.getInstance().m_nMainNotification_IDX, Notifi);
    }

    /**
     * From Android O on, a foreground notification needs a channel. Creating a channel that
     * already exists with this id only updates it, so calling this again is harmless. Below O it
     * only fetches the manager, so the caller has to pick call_MainNotification there, as
     * MainService_Interface does.
     */
    public void call_OreoNotification(){
        final String id = "BBoomTv_Notification";
        final String name = "BBoomTv_Notification";

        // Notification 메세지 눌렀을때
        Intent intent = new Intent(this, broadcastMain.class);
        PendingIntent moveMainActivity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // O버전 이상에서만 구동합니다.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 서비스 채널 생성합니다.
            final NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            // A null sound makes the channel post silently, so this ongoing notification makes no
            // noise when it appears.
            mChannel.setSound(null, null);
            manager.createNotificationChannel(mChannel);

            // 서비스 채널에 매칭되는 빌더를 생성합니다.
            Notification.Builder builder_oreo = new Notification.Builder(getApplicationContext(), id);
            builder_oreo.setContentTitle("마켓트레이더");
            builder_oreo.setContentText("마켓트레이더 방송 시청중 ~");
            builder_oreo.setSmallIcon(R.drawable.gstock_logo);
            builder_oreo.setAutoCancel(false);
            // Ongoing and not auto-cancelled, so the user cannot swipe it away or clear it by
            // tapping while the service is in the foreground.
            builder_oreo.setOngoing(true);

            // Notification 메세지 눌렀을때
            builder_oreo.setContentIntent(moveMainActivity);

            // Notification Service시작(Foreground Service)
            startForeground(MyApplication.getInstance().m_nMainNotification_IDX, builder_oreo.build());
        }
    }

    public void Stop_MainNotification(){
        // true removes the notification along with foreground status; the cancel below also clears
        // anything still posted under the same id.
        stopForeground(true);

        NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(MyApplication.getInstance().m_nMainNotification_IDX);

    }



    /**
     * Queues a mouse-off packet and then a max-speed-extend packet, both with payload "0". It does
     * so only while a screen client exists and its run flag is set, and otherwise sends nothing.
     */
    public void Screen_Show()
    {
        // Show 보여달라는 패킷 전송
        if ((m_AgentSocketTask_Screen != null)
                && m_AgentSocketTask_Screen.m_AgentSocketClient != null
                && m_AgentSocketTask_Screen.m_AgentSocketClient.mRun == true)
        {
            m_AgentSocketTask_Screen.m_AgentSocketClient.m_SendData_Queue.add(new PacketData(Packets.PACKET_MSG_Mouse_off, "0"));
            m_AgentSocketTask_Screen.m_AgentSocketClient.m_SendData_Queue.add(new PacketData(Packets.PACKET_MSG_MaxSpeed_Extend, "0"));
        }
    }

    /**
     * Queues a single black-on packet under the same guard as Screen_Show; with no running screen
     * client nothing is sent.
     */
    public void Screen_Hide()
    {
        // Hide 보이지 말라는 패킷 전송
        if ((m_AgentSocketTask_Screen != null)
                && m_AgentSocketTask_Screen.m_AgentSocketClient != null
                && m_AgentSocketTask_Screen.m_AgentSocketClient.mRun == true)
        {
            m_AgentSocketTask_Screen.m_AgentSocketClient.m_SendData_Queue.add(new PacketData(Packets.PACKET_MSG_Black_on, "0"));
        }
    }

}
