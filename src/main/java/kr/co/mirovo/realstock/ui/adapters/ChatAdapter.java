/*
 * Supplies chat messages to a list view, one row per message. The constructor replaces the empty
 * starting list with the one returned by MyApplication's GetChattingData, so getCount, getItem,
 * getView and add all work on that list. getView fills the sender, text and time views and colours
 * the text with the message's own RGB values. When the current user's level string is "10", it
 * also colours the sender name from that sender's level in m_tblUsers.
 */
package kr.co.mirovo.realstock.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.mirovo.realstock.R;
import kr.co.mirovo.realstock.data.Chatting_data;
import kr.co.mirovo.realstock.libs.MyApplication;

public class ChatAdapter extends BaseAdapter {

    /**
     * This empty list is replaced in the constructor, so it is only used if construction does not
     * finish.
     */
    public ArrayList<Chatting_data> messageDatas = new ArrayList<Chatting_data>();

    private Context context;

    public ChatAdapter(Context context) {
        this.context = context;
        messageDatas = MyApplication.getInstance().GetChattingData();
    }

    @Override
    public int getCount() {
        return messageDatas.size();
    }

    @Override
    public Chatting_data getItem(int position) {
        return messageDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so the ids shift whenever an item is inserted or removed ahead
        // of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 리스트뷰 성능때문에 뷰는 재사용할 뷰가 없을 때만 inflate 한다.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_chat, parent, false);
        }

        TextView tbxSender = (TextView) convertView.findViewById(R.id.nameTextView);
        TextView tbxMsg = (TextView) convertView.findViewById(R.id.messageTextView);
        TextView tbxDate = (TextView) convertView.findViewById(R.id.timeTextView);

        Chatting_data chatting_data = messageDatas.get(position);

        // strSender must be non-null. An empty sender shows only " : ", and a sender "abc" shows "
        // [ abc ] : ".
        if(chatting_data.strSender.equals("")) {
            tbxSender.setText(String.format(" : "));
        }
        else {
            tbxSender.setText(String.format(" [ %s ] : ", chatting_data.strSender));
        }

        tbxMsg.setText(chatting_data.strText);
        tbxMsg.setTextColor(Color.rgb(chatting_data.getnR(), chatting_data.getnG(), chatting_data.getnB()));
        tbxDate.setText(chatting_data.strSender_Time);

        // Outside this branch the sender's text colour is never set here, so it keeps the colour
        // the row view already has.
        if(MyApplication.getInstance().m_strUserLevel.equals("10")) {
            String strName = chatting_data.strSender;
            // A sender missing from m_tblUsers counts as level "0". That falls to the last branch,
            // so the name takes the message's own colour.
            String strLv = "0";

            if(MyApplication.getInstance().m_tblUsers.containsKey(strName)) {
                strLv = MyApplication.getInstance().m_tblUsers.get(strName);
            }

            if(strLv.equals("10")) {
                tbxSender.setTextColor(Color.rgb(255, 0, 0));
            }
            else if(strLv.equals("3")) {
                tbxSender.setTextColor(Color.rgb(128,0,255));
            }
            else if(strLv.equals("7") || strLv.equals("1")) {
                tbxSender.setTextColor(Color.rgb(0, 0, 255));
            }
            else if(strLv.equals("2")) {
                tbxSender.setTextColor(Color.rgb(128, 128, 128));
            }
            else {
                tbxSender.setTextColor(Color.rgb(chatting_data.getnR(), chatting_data.getnG(), chatting_data.getnB()));
            }

        }


        return convertView;
    }

    /**
     * The view is not notified of the change, so the caller must call notifyDataSetChanged before
     * the new row is drawn.
     */
    public void add(final Chatting_data message) {
        messageDatas.add(message);
    }
}
