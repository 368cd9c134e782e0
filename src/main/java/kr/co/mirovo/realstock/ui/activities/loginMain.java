package kr.co.mirovo.realstock.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;

import java.util.UUID;

import kr.co.mirovo.realstock.R;
import kr.co.mirovo.realstock.libs.MyApplication;
import kr.co.mirovo.realstock.service.NetworkTask;

/**
 * Launcher: takes the member and room values, looks the room's main server up and opens the
 * broadcast; the settings button opens the settings for a result.
 */
public class loginMain extends Activity {

    private EditText editMemID;         // 회원 ID
    private EditText editMemName;       // 회원 이름
    private EditText editUserLevel;     // 회원 등급(4 : 로그인 안함)
    private EditText editRoomCode;      // 방 코드

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editMemID = (EditText) findViewById(R.id.editMemID);
        editMemName = (EditText) findViewById(R.id.editMemName);
        editUserLevel = (EditText) findViewById(R.id.editUserLevel);
        editRoomCode = (EditText) findViewById(R.id.editRoomCode);

        // 저장된 회원 정보로 입력란을 채운다.
        editMemID.setText(MyApplication.getInstance().GetPreferences("strMemID"));
        // Only the ID and name are filled in again; the level and room code start empty each time.
        editMemName.setText(MyApplication.getInstance().GetPreferences("strMemName"));

        // 방송 보기 버튼
        findViewById(R.id.watchBtn).setOnClickListener(v -> watch_Broadcast());

        // 설정 버튼, 결과(7979)로 이동할 주소를 받는다.
        findViewById(R.id.settingBtn).setOnClickListener(v -> startActivityForResult(new Intent(this, settingMain.class), 0));
    }

    // 입력값을 저장하고 메인 서버를 조회한 뒤 방송 화면을 연다.
    public void watch_Broadcast() {
        // The values go on the shared application object, since the intent that opens the
        // broadcast carries no extras.
        final MyApplication myApplication = MyApplication.getInstance();
        myApplication.m_strMemID = editMemID.getText().toString().trim();
        myApplication.m_strMemName = editMemName.getText().toString().trim();
        myApplication.m_strUserLevel = editUserLevel.getText().toString().trim();
        myApplication.m_strConnectCode = editRoomCode.getText().toString().trim();

        // 기기 식별값(12자리)은 처음 한 번 만들어 저장한다.
        if (myApplication.GetPreferences("strMacAddress").equals("")) {
            // A 36-character UUID loses its 4 dashes to leave 32 hex digits, of which the first 12
            // are kept.
            myApplication.SetPreferences("strMacAddress", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        }
        // Read back from the preferences, so an ID stored by an earlier run wins over a new one.
        myApplication.m_strMacAddress = myApplication.GetPreferences("strMacAddress");

        // 자동 로그인이면 회원 정보를 저장한다.
        if (myApplication.GetPreferences("strIsSave").equals("Y")) {
            // Without "Y" the old stored values stay and are what onCreate shows next time.
            myApplication.SetPreferences("strMemID", myApplication.m_strMemID);
            myApplication.SetPreferences("strMemName", myApplication.m_strMemName);
        }

        // bResult is not checked: the screen opens and the main socket starts whatever the lookup
        // returned, and the lookup leaves its result in the application's server fields.
        new NetworkTask(myApplication.m_strConnectCode, null, this) {
            @Override
            protected void onPostExecute(Boolean bResult) {
                startActivity(new Intent(loginMain.this, broadcastMain.class));
                myApplication.getMainServiceInterface().MainSocket_Start();       // 메인 서버 접속
                myApplication.getMainServiceInterface().Call_Notificatoin();      // 시청중 알림
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 설정에서 고른 주소를 연다.
        if (resultCode == 7979 && data != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getStringExtra("strUrl_Move"))));
        }
    }
}
