/*
 * Runs one main-server connection in the background. doInBackground builds a MainSocketClient,
 * starts a sender thread that drains the client's queue, and then blocks in the client's run loop.
 * The client's callback passes (type, data) pairs through publishProgress, and onProgressUpdate
 * turns them, on the main thread, into connect, disconnect or message calls on the listener given
 * to the constructor. The sender thread ends once the client's mRun flag is cleared or the client
 * reference is nulled.
 */
package kr.co.mirovo.realstock.service;

import android.os.AsyncTask;
import android.util.Log;

import kr.co.mirovo.realstock.data.PacketData;
import kr.co.mirovo.realstock.data.Packets;
import kr.co.mirovo.realstock.libs.tcpClient.MainSocketClient;

public class MainSocketTask extends AsyncTask<String, Object, MainSocketClient> {

    public MainSocketClient m_MainSocketClient;
    private String strMemName = "xxx";
    private String strConnectCode = "0";
    private String strMacAddress = "0";
    private String strServerIP = "0.0.0.0";
    private String strServerPort = "0";

    private MainSocketClient.OnSocketEventListener onSocketEventListener;

    /**
     * The port arrives as a string and is parsed in doInBackground; a non-numeric value throws
     * NumberFormatException there.
     */
    public MainSocketTask (String strServerIP_New, String strServerPort_New, String strMemName_, String strConnectCode_, String strMacAddress_, MainSocketClient.OnSocketEventListener listener){
        strServerIP = strServerIP_New;
        strServerPort = strServerPort_New;
        strMemName = strMemName_;
        strConnectCode = strConnectCode_;
        strMacAddress = strMacAddress_;
        onSocketEventListener = listener;
    }

    @Override
    protected MainSocketClient doInBackground(String... strings)
    {
        Log.e("MainSocketTask", "insert");

        // The lambda is the client's event callback, and publishProgress moves each event to the
        // main thread for onProgressUpdate.
        m_MainSocketClient = new MainSocketClient(strServerIP, Integer.parseInt(strServerPort), "" ,strMemName, strConnectCode, strMacAddress, (type, obj)->{
            publishProgress(type, obj);
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                PacketData SendPacketData;
                // Polls every 50 ms and sends at most one packet per tick, so five queued chat
                // messages take about 250 ms to go out. The null check matters because MainService
                // nulls the client when it stops or disconnects.
                while (m_MainSocketClient != null && m_MainSocketClient.mRun) {
                    if (m_MainSocketClient != null && !m_MainSocketClient.m_SendData_Queue.isEmpty()) {
                        SendPacketData = (PacketData) m_MainSocketClient.m_SendData_Queue.poll();
                        m_MainSocketClient.Send_Message(SendPacketData);
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        // Blocks this background thread; doInBackground returns only after run returns.
        m_MainSocketClient.run();


        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);


        System.out.println("MainsSocketTask onProgressUpdate start");
        // Uses toString and parseInt, so the command may arrive as an Integer or a numeric string.
        // values[1] is read only for commands other than connect and disconnect.
        int nCommand = Integer.parseInt(values[0].toString());
        if (nCommand == Packets.Packet_Msg_Socket_Connect)
        {
            Log.d("MainSocketTask", "Packets.Packet_Msg_Socket_Connect");
            //Socket Connect
            onSocketEventListener.onSocketConnected();

        }
        else if (nCommand == Packets.Packet_Msg_Socket_DisConnect)
        {
            Log.d("MainSocketTask", "Packets.Packet_Msg_Socket_DisConnect");
            //Socket DisConnect
            onSocketEventListener.onDisconnected();
        }
        else
            onSocketEventListener.onMessageReceived(nCommand, values[1]);
    }


    @Override
    protected void onPostExecute(MainSocketClient mainSocketClient)
    {
        super.onPostExecute(mainSocketClient);

        if (mainSocketClient != null) {
            mainSocketClient.stopClient();
        }
    }
}
