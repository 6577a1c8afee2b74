/*
 * Feeds a ListView from a list of Message objects. Each row uses the right-hand layout for the
 * user's own messages and the left-hand one for the others, and shows sender and text. The list is
 * kept as given, and the count is read from it on every call.
 */
package it.dravoria.chimistachiamando.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.dravoria.chimistachiamando.R;
import it.dravoria.chimistachiamando.chat.other.Message;

import java.util.List;

/**
 * The chat room's messages: this user's on the right, the others' on the left, each with its
 * sender and text.
 */
public class MessagesListAdapter extends BaseAdapter {

    private Context context;
    private List<Message> messagesItems;

    public MessagesListAdapter(Context context, List<Message> messagesItems) {
        this.context = context;
        this.messagesItems = messagesItems;
    }

    @Override
    public int getCount() {
        return messagesItems.size();
    }

    @Override
    public Object getItem(int position) {
        return messagesItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the messages.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message m = messagesItems.get(position);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, because a recycled
        // row could carry the other side's layout.
        convertView = mInflater.inflate(m.isSelf() ? R.layout.list_item_message_right : R.layout.list_item_message_left, null);

        TextView lblFrom = (TextView) convertView.findViewById(R.id.lblMsgFrom);
        TextView txtMsg = (TextView) convertView.findViewById(R.id.txtMsg);
        lblFrom.setText(m.getFromName());
        txtMsg.setText(m.getMessage());
        return convertView;
    }
}
