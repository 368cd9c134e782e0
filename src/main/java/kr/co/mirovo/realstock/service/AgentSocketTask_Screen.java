/*
 * Runs a screen socket client on an AsyncTask and relays its events to a listener on the main
 * thread. doInBackground creates the client and starts a sender thread that drains the client's
 * send queue every 50 ms while the client's mRun flag is set. It then blocks in the client's run()
 * for the whole connection. Client events travel through publishProgress to onProgressUpdate,
 * which sends connect and disconnect codes to their own callbacks and every other code to
 * onMessageReceived. stopClient is called when run() returns or when the task is cancelled.
 */
package kr.co.mirovo.realstock.service;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import kr.co.mirovo.realstock.data.PacketData;
import kr.co.mirovo.realstock.data.Packets;
import kr.co.mirovo.realstock.libs.tcpClient.AgentSocketClient_Screen;

public class AgentSocketTask_Screen extends AsyncTask<String, Object, AgentSocketClient_Screen> {

    private String m_strServerIP = "";
    private int m_nPort = 0;

    public AgentSocketClient_Screen m_AgentSocketClient = null;
    private AgentSocketClient_Screen.OnSocketEventListener_Screen onSocketEventListener_Screen;

    public AgentSocketTask_Screen(String strServerIP, int nPort, AgentSocketClient_Screen.OnSocketEventListener_Screen onSocketEventListener_Screen) {
        m_strServerIP = strServerIP;
        m_nPort = nPort;
        this.onSocketEventListener_Screen = onSocketEventListener_Screen;
    }

    @Override
    protected AgentSocketClient_Screen doInBackground(String... strings) {

        Log.e("AgentSocketTask", "insert");
        // The lambda turns every client event into a two-value progress call, so onProgressUpdate
        // always gets the type at index 0 and the body at index 1.
        m_AgentSocketClient = new AgentSocketClient_Screen(m_strServerIP, m_nPort, (type, obj) -> publishProgress(type, obj));

        new Thread(new Runnable() {

            @Override
            public void run() {


                // Each pass sends at most one queued packet and then sleeps 50 ms, so ten queued
                // packets take about half a second to go out.
                while (m_AgentSocketClient!=null && m_AgentSocketClient.mRun) {


                    if(!m_AgentSocketClient.m_SendData_Queue.isEmpty()){

                        PacketData SendPacketData = (PacketData)m_AgentSocketClient.m_SendData_Queue.poll();           // 데이타 큐에서 추출
                        m_AgentSocketClient.Send_Message(SendPacketData);
                    }


                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();

        try {
            // This call holds the task's background thread until the connection ends, and only
            // then can onPostExecute run.
            m_AgentSocketClient.run();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return m_AgentSocketClient;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        System.out.println("onProgressUpdate start");

         // values[0] can be any object whose text is a decimal integer, and parseInt throws
         // NumberFormatException for anything else.
         int nCommand =  Integer.parseInt(values[0].toString());

        if(nCommand == Packets.Packet_Msg_Socket_Connect) {
            Log.d("MainSocketTask", "Packets.Packet_Msg_Socket_Connect");
            onSocketEventListener_Screen.onSocketConnected();
        }else if(nCommand == Packets.Packet_Msg_Socket_DisConnect) {
			Log.d("MainSocketTask", "Packets.Packet_Msg_Socket_DisConnect");
			onSocketEventListener_Screen.onDisconnected();
		}  else {
            onSocketEventListener_Screen.onMessageReceived(nCommand, values[1]);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(AgentSocketClient_Screen agentSocketClient) {
        super.onPostExecute(m_AgentSocketClient);

        if(agentSocketClient != null) {
            agentSocketClient.stopClient();
        }
    }

    /**
     * After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so the client is
     * stopped here too. Any exception from stopClient is discarded.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();

        try {
            if(m_AgentSocketClient != null) {
                m_AgentSocketClient.stopClient();
            }
        } catch (Exception e) {}
    }

}
