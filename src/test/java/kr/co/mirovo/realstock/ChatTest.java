/*
 * Tests chat on the broadcast screen against a Loopback main server. It covers incoming lines in
 * the new and old packet forms and sending by button and by Enter. It also covers the lock on
 * level 4 and, for level 10, sender names coloured by each user's level. Rows are read back by
 * building them from the list's adapter.
 */
package kr.co.mirovo.realstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import kr.co.mirovo.realstock.libs.MyApplication;
import kr.co.mirovo.realstock.ui.activities.broadcastMain;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** The sender, text and time columns of one chat row, and the row's text views. */
    private static TextView[] row(broadcastMain a, int position) {
        // The adapter builds a detached row view, so rows can be read without the list laying them
        // out.
        ListView list = a.findViewById(R.id.chatList);
        View v = list.getAdapter().getView(position, null, list);
        return new TextView[] {v.findViewById(R.id.nameTextView), v.findViewById(R.id.messageTextView), v.findViewById(R.id.timeTextView)};
    }

    private static int rows(broadcastMain a) {
        return ((ListView) a.findViewById(R.id.chatList)).getAdapter().getCount();
    }

    @Test
    public void chatLinesArriveInBothForms() throws Exception {
        try (Loopback main = new Loopback()) {
            ActivityController<broadcastMain> screen = Loopback.join(main, "viewer", "4");
            broadcastMain a = screen.get();

            // Time 930 gives "09:30" with a leading zero, and the RGB bytes 200, 10, 20 colour the
            // message text.
            main.sendChat(930, 0, "김철수", "안녕하세요", 200, 10, 20);
            Loopback.waitFor(() -> rows(a) == 1);
            TextView[] r = row(a, 0);
            assertEquals(" [ 김철수 ] : ", r[0].getText().toString());
            assertEquals("안녕하세요", r[1].getText().toString());
            assertEquals(Color.rgb(200, 10, 20), r[1].getCurrentTextColor());
            assertEquals("09:30", r[2].getText().toString());

            // serial 1000 and 2000 are not shown; 200 and 100 only switch m_bChat_Use
            main.sendChat(1015, 1000, "김철수", "숨김", 0, 0, 0);
            main.sendChat(1015, 200, "김철수", "끔", 0, 0, 0);
            // m_bChat_Use is the only visible effect of these lines, so the test waits on it
            // rather than on the row count.
            Loopback.waitFor(() -> !MyApplication.getInstance().m_bChat_Use);
            main.sendChat(1015, 100, "김철수", "켬", 0, 0, 0);
            Loopback.waitFor(() -> MyApplication.getInstance().m_bChat_Use);
            // Still one row: none of the three control lines added one.
            assertEquals(1, rows(a));

            // the old form: 50-byte name, 256-byte text, then R, G, B; /x/ is an emoticon
            main.send(1405, 1948, 0, Loopback.body(Loopback.field("이영희", 50), Loopback.field("/smile/", 256), 0, 0, 255));
            // The check field's 1405 shows as "14:05", as in the new form.
            Loopback.waitFor(() -> rows(a) == 2);
            r = row(a, 1);
            assertEquals(" [ 이영희 ] : ", r[0].getText().toString());
            // The /smile/ code is not shown; the row shows the fixed word instead.
            assertEquals("이모티콘", r[1].getText().toString());
            assertEquals(Color.BLUE, r[1].getCurrentTextColor());
            assertEquals("14:05", r[2].getText().toString());
            Loopback.leave(screen);
        }
    }

    @Test
    public void sendButtonAndEnterSendChatAndClearTheField() throws Exception {
        try (Loopback main = new Loopback()) {
            ActivityController<broadcastMain> screen = Loopback.join(main, "보내는이", "10");
            broadcastMain a = screen.get();
            EditText edit = a.findViewById(R.id.editChat);

            edit.setText("   ");
            // Text that is only whitespace sends nothing, as the packet loop below confirms.
            a.findViewById(R.id.sendBtn).performClick();
            edit.setText("첫 줄");
            a.findViewById(R.id.sendBtn).performClick();
            assertEquals("", edit.getText().toString());
            edit.setText("둘째 줄");
            // Enter in the field sends and clears just as the button does.
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals("", edit.getText().toString());

            // the blank text sent nothing: the first packet is the first line
            for (String text : new String[] {"첫 줄", "둘째 줄"}) {
                // read(1968) skips any other packets the app sends in between.
                Loopback.Packet p = main.read(1968);
                byte[] b = p.body;
                // Byte 3 is the name length, with the name from byte 4, then a length byte and the
                // text. An 8-byte EUC-KR name puts the text length at byte 12 and the text at 13.
                assertEquals("보내는이", Loopback.text(b, 4, b[3]));
                assertEquals(text, Loopback.text(b, 5 + b[3], b[4 + b[3]]));
            }
            Loopback.leave(screen);
        }
    }

    @Test
    public void notLoggedInCannotChat() throws Exception {
        try (Loopback main = new Loopback()) {
            ActivityController<broadcastMain> screen = Loopback.join(main, "guest", "4");
            broadcastMain a = screen.get();
            // Level 4 disables the field, and the button answers with a toast instead of sending.
            assertFalse(a.findViewById(R.id.editChat).isEnabled());
            a.findViewById(R.id.sendBtn).performClick();
            assertEquals("채팅은 로그인 후 가능합니다.", ShadowToast.getTextOfLatestToast());
            Loopback.leave(screen);
        }
    }

    @Test
    public void levelTenSeesSenderNamesInTheirLevelsColours() throws Exception {
        try (Loopback main = new Loopback()) {
            ActivityController<broadcastMain> screen = Loopback.join(main, "운영자", "10");
            broadcastMain a = screen.get();
            String[] names = {"관리자", "강사", "회원", "손님", "무명"};
            int[] levels = {10, 3, 7, 2, 5};
            for (int i = 0; i < names.length; i++) {
                // One 2884 per user: the name in a 20-byte field after 17 bytes, and the level as
                // the byte 32 bytes later.
                main.send(0, 2884, levels[i], Loopback.body(new byte[17], Loopback.field(names[i], 20), new byte[32], levels[i], 0, 0));
            }
            for (String name : names) {
                // The message colour is the same for every line, so only the name column shows a
                // difference.
                main.sendChat(1200, 0, name, "hi", 0, 128, 0);
            }
            Loopback.waitFor(() -> rows(a) == names.length);
            // Levels are kept as strings keyed by user name.
            assertEquals("3", MyApplication.getInstance().m_tblUsers.get("강사"));
            // Expected name colours in the order the users were sent; level 5's colour equals the
            // message colour 0, 128, 0.
            int[] colours = {Color.RED, Color.rgb(128, 0, 255), Color.BLUE, Color.rgb(128, 128, 128), Color.rgb(0, 128, 0)};
            for (int i = 0; i < names.length; i++) {
                assertEquals(names[i], colours[i], row(a, i)[0].getCurrentTextColor());
            }
            Loopback.leave(screen);
        }
    }
}
