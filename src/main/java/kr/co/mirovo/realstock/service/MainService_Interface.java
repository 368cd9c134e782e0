/*
 * Binds to MainService when constructed and forwards calls to it once binding completes. Binding
 * is asynchronous, so until onServiceConnected has run each forwarding method does nothing and the
 * Boolean senders return false. The screen show and hide methods still set the application's
 * m_bScreenOff flag in that window. Call_Notificatoin picks the channel-based notification on
 * Android O and above.
 */
package kr.co.mirovo.realstock.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import kr.co.mirovo.realstock.libs.MyApplication;

public class MainService_Interface
{
    /**
     * Null until the binding completes, and null again after the service disconnects.
     */
    private MainService m_MainService;

    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            m_MainService = ((MainService.MainServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServiceConnection = null;
            m_MainService = null;
        }
    };

    public MainService_Interface(Context context)
    {
        final Intent intent = new Intent(context, MainService.class).setPackage(context.getPackageName());
        // BIND_AUTO_CREATE creates the service if needed and keeps it alive while bound. Binding
        // does not call onStartCommand, so the main connection opens only through MainSocket_Start
        // or a separate start request.
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void MainSocket_Start()
    {
        if (m_MainService != null)
            m_MainService.MainSocketStart();
    }

    public void MainSocket_Stop(boolean bClose)
    {
        if (m_MainService != null)
            m_MainService.MainSocketStop(bClose);
    }

    public void ScreenSocket_ScreenShow()
    {
        MyApplication.getInstance().m_bScreenOff = false;
        if (m_MainService != null)
            m_MainService.Screen_Show();
    }

    public void ScreenSocket_ScreenHide()
    {
        MyApplication.getInstance().m_bScreenOff = true;
        if (m_MainService != null)
            m_MainService.Screen_Hide();
    }

    public Boolean Send_Chatting(String strMsg)
    {
        return (m_MainService != null ? m_MainService.Send_Chatting(strMsg) : false);
    }

    public Boolean Send_Camera()
    {
        return (m_MainService != null ? m_MainService.Send_Camera() : false);
    }


    public void Call_Notificatoin()
    {
        if (m_MainService != null) {
            // The API-level check lives here because call_OreoNotification does nothing below O.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                m_MainService.call_OreoNotification();
            }else{
                m_MainService.call_MainNotification();
            }
        }
    }

    public void Stop_MainNotification()
    {
        if (m_MainService != null)
            m_MainService.Stop_MainNotification();
    }
}
