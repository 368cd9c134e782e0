package kr.co.mirovo.realstock.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import kr.co.mirovo.realstock.R;
import kr.co.mirovo.realstock.databinding.ActivityBroadcastBinding;
import kr.co.mirovo.realstock.libs.MyApplication;
import kr.co.mirovo.realstock.ui.adapters.ChatAdapter;

public class broadcastMain extends Activity {

    private ActivityBroadcastBinding binding;

    public ScreenTask m_ScreenTask = null;  // 화면 동기화 처리를 위한 정보 수신 및 처리 스레드
    private PowerManager.WakeLock wakeLock = null;  // 화면 꺼짐방지를 위한 변수

    private int mDeviceMaxHeight;               // 모바일 기기의 해상도중 Height해상도
    private Point m_ScreenPoint = new Point();      // 모바일 기기의 해상도 정보를 담기위한 Point

    private float mChatListAlpha = 0.9f;

    private long mLastClickTime;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The menu bar height is stored when focus changes, because by then the view has been laid
        // out and reports a real height.
        MyApplication.getInstance().m_MenuBarHeight = binding.menuBarLayout.getHeight();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 기기해상도 높이 정보 얻기
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mDeviceMaxHeight = displayMetrics.heightPixels;
        m_ScreenPoint.x = getResources().getDisplayMetrics().widthPixels;
        m_ScreenPoint.y = getResources().getDisplayMetrics().heightPixels;

        // 방송종료 플래그 초기화
        MyApplication.getInstance().m_bBroadClose = false;
        MyApplication.getInstance().m_nCameraView = 0;

        // 화면꺼짐 방지
        if(wakeLock == null) {
            PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
            // The lock is released in onBackPressed and in onDestroy, and the null check stops it
            // from being released twice.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "wakelock");
            wakeLock.acquire();
        }

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = mInflater.inflate(R.layout.broadcast_item, null, false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 뷰설정, XML 읽어서 현재 레이아웃으로 배치
        binding = DataBindingUtil.setContentView(this, R.layout.activity_broadcast);

        // 화면동기화를 위해 화면을 그려주는 함수 추가
        binding.broadLayout.addView(new BroadcastDrawView(this, this));

        // 채팅 Adapter 설정(없을 경우 생성만, 있을 경우 데이터만 삭제)
        if(MyApplication.getInstance().g_ChatAdapter == null) {
            MyApplication.getInstance().g_ChatAdapter = new ChatAdapter(getApplicationContext());
        } else {
            // The adapter is shared across activity instances. Its messages are cleared so a new
            // session starts empty; it holds the application context, so no closed activity is kept.
            MyApplication.getInstance().g_ChatAdapter.messageDatas.clear();
        }

        // 카메라 버튼 설정
        binding.broadCam.setImageResource(R.drawable.webcam);
        binding.broadCam.setPadding(10, 10, 15, 10);

        // 채팅설정버튼 설정
        binding.broadChat.setImageResource(R.drawable.chat_icon);
        binding.broadChat.setPadding(10, 10, 15, 10);

        // 음향조절 버튼 설정
        binding.volumeControl.setImageResource(R.drawable.volume_control);
        binding.volumeControl.setPadding(10, 10, 15, 10);

        // 타이틀 설정, 동적으로 변경되는 경우 m_ScreenTask에서 처리
        binding.menuBarTextView.setText(MyApplication.getInstance().m_Notice);
        binding.menuBarTextView.setSelected(true);


        // 채팅리스트 높이 지정 및 높이 조절 버튼 설정
        binding.chatList.getLayoutParams().height = (int)(mDeviceMaxHeight / 1.5);
        binding.chatControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only three heights are recognised: 1.5, 2.5 and 6 parts of the screen height;
                // e.g. with 1920 px they are 1280, 768 and 320. If the measured height matches
                // none of them, the click does nothing.
                if(binding.chatList.getHeight() == (int)(mDeviceMaxHeight / 1.5)) {
                    binding.chatList.getLayoutParams().height = (int)(mDeviceMaxHeight / 2.5);
                    binding.chatList.requestLayout();
                } else if(binding.chatList.getHeight() == (int)(mDeviceMaxHeight / 2.5)) {
                    // The height is divided by 3 and then by 2 with integer division, so it is one
                    // sixth of the screen height, rounded down.
                    binding.chatList.getLayoutParams().height = (mDeviceMaxHeight / 3)	/ 2;
                    binding.chatList.requestLayout();
                    binding.chatListDown.setVisibility(View.INVISIBLE);
                    binding.chatListUp.setVisibility(View.VISIBLE);
                } else if(binding.chatList.getHeight() == (mDeviceMaxHeight / 3)	/ 2) {
                    binding.chatList.getLayoutParams().height = (int)(mDeviceMaxHeight / 1.5);
                    binding.chatList.requestLayout();
                    binding.chatListDown.setVisibility(View.VISIBLE);
                    binding.chatListUp.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 카메라 정보 전송버튼 설정
        binding.broadCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().m_nCameraView++;
                // The counter cycles 0, 1, 2, 0. Only the values 0 and 1 send camera information,
                // so every third click sends nothing.
                if(MyApplication.getInstance().m_nCameraView > 2) {
                    MyApplication.getInstance().m_nCameraView = 0;
                }
                if(MyApplication.getInstance().m_nCameraView < 2) {
                    // 카메라(셋팅)정보 송신 함수 호출
                    MyApplication.getInstance().getMainServiceInterface().Send_Camera();
                }
            }
        });

        // 채팅리스트 열기/닫기 버튼 설정
        binding.broadChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(binding.chatList.getVisibility() == View.VISIBLE) {
                    binding.chatList.setVisibility(View.INVISIBLE);
                    binding.chatControl.setVisibility(View.INVISIBLE);
                    binding.chatArea.setVisibility(View.INVISIBLE);
                } else if(binding.chatList.getVisibility() == View.INVISIBLE) {
                    binding.chatList.setVisibility(View.VISIBLE);
                    binding.chatControl.setVisibility(View.VISIBLE);
                    binding.chatArea.setVisibility(View.VISIBLE);
                }
            }
        });

        // 음향조절 팝업 출력
        binding.volumeControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View innerView = getLayoutInflater().inflate(R.layout.seek_bar, null);

                AlertDialog.Builder adialog = new AlertDialog.Builder(broadcastMain.this);

                adialog.setView(innerView);

                // The seek bar is looked up in each newly inflated dialog view, so every dialog
                // gets its own bar, and the field points to the most recent one.
                seekVolumn = (SeekBar) innerView.findViewById(R.id.SeekBar_Volumn);

                setSeekbar();   // SeekBar 설정

                // 다이얼로그 보여주기
                AlertDialog alert = adialog.create();
                alert.setTitle("볼륨설정");
                alert.show();
            }
        });

        // 채팅리스트 투명도 설정 및 버튼 설정
        binding.chatList.setAlpha(mChatListAlpha);

        binding.setChatListAlpha.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("Range")
            @Override
            public void onClick(View v) {
                // Each click lowers the opacity by 0.1. Once it drops below 0.3 it wraps back to
                // fully opaque, e.g. 0.9, 0.8, …, 0.3, 1.0. Float rounding decides whether the
                // step near 0.3 is shown or skipped.
                mChatListAlpha = mChatListAlpha - (float)0.1;
                if(mChatListAlpha < (float)0.3) {
                    mChatListAlpha = (float)1.0;
                }
                binding.chatList.setAlpha(mChatListAlpha);
            }
        });

        // 채팅보내기 버튼
        binding.sendBtn.setOnClickListener(v -> send_Chatting());

        // 키보드 입력에는 Enter 추가
        binding.editChat.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean bResult = false;

                // Only the key-down event for Enter sends the message. Returning true consumes it
                // so no newline is inserted. The key-up event is not consumed.
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(keyCode == KeyEvent.KEYCODE_ENTER) {
                        send_Chatting();
                        bResult = true;
                    }
                }

                return bResult;
            }
        });

        binding.menuBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come less than 1000 ms after the last accepted tap are ignored. The
                // accepted tap only records its time.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });


        // ListView Adapter 설정 및 ListView 설정
        binding.chatList.setAdapter(MyApplication.getInstance().g_ChatAdapter);
        // The selection is posted so it runs after the list has laid out with the adapter. An
        // empty adapter gives -1 here.
        binding.chatList.post(() -> binding.chatList.setSelection(MyApplication.getInstance().g_ChatAdapter.getCount()-1));
        binding.chatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        binding.chatList.setDivider(null);

        // 타이틀 변경 이벤트 처리용 Thread 실행(변경되면 그 시점에 UI 변경, 및 종료가 통보되면 종료 처리)
        m_ScreenTask = new ScreenTask();
        m_ScreenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // 로그인하지 않은 경우 안내 메세지 출력
        if(MyApplication.getInstance().m_strUserLevel.equals("4")) {
            binding.editChat.setText("채팅은 로그인 후 가능합니다.");
            binding.editChat.setEnabled(false);
        }
    }

    // 채팅서버로 채팅정보를 전송한다.
    public void send_Chatting() {
        if(MyApplication.getInstance().m_strUserLevel.equals("4")) {
            Toast.makeText(this, "채팅은 로그인 후 가능합니다.", Toast.LENGTH_LONG).show();
        } else {
            String strMsg = binding.editChat.getText().toString().trim();
            // A message that is empty after trimming is never sent. The input is cleared only when
            // the service reports that the send succeeded.
            if(!strMsg.equals("")) {
                // 채팅정보 송신 함수 호출
                if(MyApplication.getInstance().getMainServiceInterface().Send_Chatting(strMsg) == true) {
                    // 송신에 성공하면 입력박스 초기화
                    binding.editChat.setText("");
                }
            }
        }
    }

    /*** 볼륨 시크바 **/
    SeekBar seekVolumn;                 // 음향조절 SeekBar
    private void setSeekbar() {
        final AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int nMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int nCurrentVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The bar's range matches the music stream's volume steps, so its progress is used as the
        // volume index directly.
        seekVolumn.setMax(nMax);
        seekVolumn.setProgress(nCurrentVolumn);

        seekVolumn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int nVolumnProgress, boolean fromUser) {
                // Every change, including ones not made by the user, sets the music volume with no
                // flags, so no system volume UI is shown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nVolumnProgress, 0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // 화면꺼짐 방지 설정 해제
        if(wakeLock != null)  {
            wakeLock.release();
            wakeLock = null;
        }

        // Clearing the flag only ends the loop after the task's current one-second sleep. The
        // sleep below gives it about that long before the sockets are stopped.
        m_ScreenTask.m_bRun = false;

        try {
            // This blocks the UI thread for one second.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        MyApplication.getInstance().getMainServiceInterface().Stop_MainNotification();  // 푸시 서비스 중단
        MyApplication.getInstance().getMainServiceInterface().MainSocket_Stop(true);    // 채팅 및 데이터 송수신 중단

        // 액티비티 종료
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 화면꺼짐 방지 설정 해제
        if(wakeLock != null)  {
            wakeLock.release();
            wakeLock = null;
        }

        // onDestroy repeats the cleanup done in onBackPressed, so the stop calls can run twice
        // when the activity is closed with the back key.
        m_ScreenTask.m_bRun = false;

        MyApplication.getInstance().getMainServiceInterface().Stop_MainNotification();  // 푸시 서비스 중단
        MyApplication.getInstance().getMainServiceInterface().MainSocket_Stop(true);    // 채팅 및 데이터 송수신 중단
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d("BroadCastMain ~", "onStop ~~~~~~~~~~~~");

        // 화면동기화 중단 요청
        MyApplication.getInstance().getMainServiceInterface().ScreenSocket_ScreenHide();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("BroadCastMain ~", "onResume ~~~~~~~~~~~~");

        // 화면동기화 재개 요청
        if(MyApplication.getInstance().m_bScreenOff == true) {
            MyApplication.getInstance().getMainServiceInterface().ScreenSocket_ScreenShow();
        }
    }

    // 1초마다 타이틀 변경과 방송종료 여부를 확인하는 Thread
    class ScreenTask extends AsyncTask<Integer, Object, Void> {

        public boolean m_bRun = true;
        public String m_strTitle = "";

        public ScreenTask() {
        }

        @Override
        protected void onPreExecute() {
            // 처리시작
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... unused) {
            // m_bRun is a plain field that the UI thread writes, and this loop reads it without
            // synchronisation.
            while(m_bRun) {
                // 타이틀 변경이 들어왔을 경우 처리
                if(!m_strTitle.equals(MyApplication.getInstance().m_Notice)) {
                    publishProgress("title");
                }
                // 이 함수를 호출해야 onProgressUpdat가
                // 실행된다.
                // 단, doInBackground 함수는 별도의 Thread로 돌기
                // 때문에 UI 관련 작업을 할 수 없고 이 때문에 onProgressUpdate함수를
                // 이용해야만 한다.

                // 방송종료상태 확인
                if(MyApplication.getInstance().m_bBroadClose == true) {
                    // The flag is reset before publishing, so a single close signal from the
                    // server produces only one "close" update.
                    MyApplication.getInstance().m_bBroadClose = false;
                    publishProgress("close");
                }

                try {
                    // The loop polls once per second, so title changes and the close signal are
                    // picked up up to one second late.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);

            // Thread를 이용하여 UI변경 소스는 여기에 넣는다.
            if(values[0].toString().equals("title")) {
                // 타이틀 변경
                m_strTitle = MyApplication.getInstance().m_Notice;
                binding.menuBarTextView.setText(m_strTitle);
                binding.menuBarTextView.setSelected(true);
            } else if(values[0].toString().equals("close")) {
                Toast.makeText(broadcastMain.this, "방송이 종료되었습니다.", Toast.LENGTH_LONG).show();
                // 서버로부터 방송종료 정보가 들어왔을 경우 Thread 중지 및 동기화 Thread 중지 실행
                m_ScreenTask.m_bRun = false;

                try {
                    // This sleep runs on the UI thread inside onProgressUpdate. It waits about one
                    // poll interval so the background loop can see m_bRun cleared before the
                    // sockets stop.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                MyApplication.getInstance().getMainServiceInterface().MainSocket_Stop(true);    // 채팅 및 데이터 송수신 중단

                MyApplication.getInstance().getMainServiceInterface().Stop_MainNotification();  // 푸시 서비스 중단

                // finish() leads to onDestroy, which clears m_bRun and stops the socket and
                // notification again.
                broadcastMain.this.finish();    // 현재 액티비티 종료
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

}
