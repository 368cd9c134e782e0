/*
 * Runs a sound socket client on an AsyncTask and plays the audio chunks queued in the application
 * object. doInBackground creates the client, then starts one worker thread that both sends the
 * client's queued packets and writes audio to an AudioTrack every 50 ms. After that it blocks in
 * the client's run(). Playback starts once a backlog of chunks has built up, and the backlog is
 * trimmed when it grows too large. Client events are passed to the listener on the main thread as
 * in the screen task, and stopClient runs when run() returns or on cancel.
 */
package kr.co.mirovo.realstock.service;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import kr.co.mirovo.realstock.data.PacketData;
import kr.co.mirovo.realstock.data.Packets;
import kr.co.mirovo.realstock.libs.MyApplication;
import kr.co.mirovo.realstock.libs.tcpClient.AgentSocketClient_Sound;

public class AgentSocketTask_Sound extends AsyncTask<String, Object, AgentSocketClient_Sound> {

    private String m_strServerIP = "";
    private int m_nPort = 0;

    public AgentSocketClient_Sound m_AgentSocketClient = null;
    private AgentSocketClient_Sound.OnSocketEventListener_Sound onSocketEventListener_Sound;

    public AgentSocketTask_Sound(String strServerIP, int nPort, AgentSocketClient_Sound.OnSocketEventListener_Sound onSocketEventListener_Sound) {
        m_strServerIP = strServerIP;
        m_nPort = nPort;
        this.onSocketEventListener_Sound = onSocketEventListener_Sound;
    }

    @Override
    protected AgentSocketClient_Sound doInBackground(String... strings) {

        Log.e("AgentSocketTask", "insert");
        // The lambda forwards each client event as a type and body pair, and onProgressUpdate
        // reads them from index 0 and index 1.
        m_AgentSocketClient = new AgentSocketClient_Sound(m_strServerIP, m_nPort, (type, obj) -> publishProgress(type, obj));

        new Thread(new Runnable() {

            @Override
            public void run() {



                // play audio data param
                int sampleRate = 11050;
                int channel = AudioFormat.CHANNEL_OUT_MONO;                 // 0x0004
                int format = AudioFormat.ENCODING_PCM_16BIT;                // 0x0002
                // The format is 11050 Hz, mono, 16-bit PCM. Each byte pair in a chunk is one
                // sample, so one second of audio is 11050 × 2 = 22100 bytes. getMinBufferSize
                // returns the smallest buffer the device allows for this format.
                int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channel, format);

                AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,          // 스트림 타입
                        sampleRate,                                                                 // 샘플 레이트
                        channel,                                                          // 채널
                        format,                                                         // 오디오 포맷
                        bufferSize,                                                                 // 버퍼 사이즈
                        AudioTrack.MODE_STREAM);

                // In stream mode, play() only starts the track, and sound comes out as data is
                // written below.
                audioTrack.play();


                // Sending and playback share this one thread. A stream-mode write blocks until its
                // data is queued in the track, and queued packets wait during that time.
                while (m_AgentSocketClient!=null && m_AgentSocketClient.mRun) {


                    if(!m_AgentSocketClient.m_SendData_Queue.isEmpty()){

                        PacketData SendPacketData = (PacketData)m_AgentSocketClient.m_SendData_Queue.poll();           // 데이타 큐에서 추출
                        m_AgentSocketClient.Send_Message(SendPacketData);
                    }

                    // Nothing is played until at least 15 chunks are waiting. With only 14, a pass
                    // just sends, sleeps and checks again.
                    if(!MyApplication.getInstance().m_SoundData_Queue.isEmpty() && MyApplication.getInstance().m_SoundData_Queue.size()>=15) {

                        try {
                            // With 22 chunks queued, this poll takes one to play and leaves 21.
                            // The check below then drops five more, which leaves 16.
                            byte[] nData = (byte[]) MyApplication.getInstance().m_SoundData_Queue.poll();           // 데이타 큐에서 추출

                            if (nData != null) audioTrack.write(nData, 0, nData.length);

                            // Once the backlog reaches 20 chunks, five more are polled and thrown
                            // away, so latency stays bounded. Each pass then takes out six chunks
                            // while only one is played.
                            if(MyApplication.getInstance().m_SoundData_Queue.size()>=20) {

                                MyApplication.getInstance().m_SoundData_Queue.poll();       // 데이타큐에서 추출
                                MyApplication.getInstance().m_SoundData_Queue.poll();
                                MyApplication.getInstance().m_SoundData_Queue.poll();
                                MyApplication.getInstance().m_SoundData_Queue.poll();
                                MyApplication.getInstance().m_SoundData_Queue.poll();
                            }

                        } catch (Exception x) {
                            Log.d("Sound", String.format("Play Exception : %s", x.getMessage()));
                        }
                    }


                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                // The track is stopped and released once the client stops running or is gone. A
                // new track is built each time doInBackground runs.
                audioTrack.stop();
                audioTrack.release();
            }
        }).start();

        try {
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

         // values[0] must print as a decimal integer, or parseInt throws NumberFormatException on
         // the main thread.
         int nCommand =  Integer.parseInt(values[0].toString());

        if(nCommand == Packets.Packet_Msg_Socket_Connect) {
            Log.d("MainSocketTask", "Packets.Packet_Msg_Socket_Connect");
            onSocketEventListener_Sound.onSocketConnected();
        }else if(nCommand == Packets.Packet_Msg_Socket_DisConnect) {
			Log.d("MainSocketTask", "Packets.Packet_Msg_Socket_DisConnect");
			onSocketEventListener_Sound.onDisconnected();
		}  else {
            onSocketEventListener_Sound.onMessageReceived(nCommand, values[1]);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(AgentSocketClient_Sound agentSocketClient) {
        super.onPostExecute(m_AgentSocketClient);

        if(agentSocketClient != null) {
            agentSocketClient.stopClient();
        }
    }

    /**
     * onCancelled replaces onPostExecute after a cancel, so the client is also stopped here, and
     * errors are ignored.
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
