/*
 * Binds a list of chat messages to rows of the chat_row layout and fills each row with the message
 * time, author and text.
 */
package com.nornezo.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import com.nornezo.tube.ChatMessage;
import nornezo.live.dashcam.youtube.R;

public final class ChatAdapter extends ArrayAdapter {

    public ChatAdapter(ChatActivity activity, Context context, int i, List list) {
        // The layout argument i is ignored; chat_row is used for every row.
        super(context, R.layout.chat_row, list);
        this.context = context;
        layoutResId = R.layout.chat_row;
        comments = list;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        View row = view;
        // Reuses the recycled row when the list supplies one and inflates a new row only when view
        // is null.
        if (row == null)
            row = inflater.inflate(layoutResId, null);
        ChatMessage message = comments.get(i);
        TextView timeView = row.findViewById(R.id.chat_row_time);
        try {
            // publishedAt's value is used as epoch milliseconds. Any exception while reading or
            // formatting it leaves the time view unchanged, so a recycled row keeps its previous
            // text.
            Date date = new Date(message.publishedAt.getValue());
            if (date != null) {
                // Formats as 24-hour hours, minutes and seconds in the device's default time zone,
                // for example 14:05:09.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getDefault());
                timeView.setText(simpleDateFormat.format(date));
            }
        } catch (Exception exception) {
        }
        TextView nameView = row.findViewById(R.id.chat_row_name);
        nameView.setText(message.author);
        TextView textView = row.findViewById(R.id.chat_row_text);
        textView.setText(message.text);

        return row;
    }

    private Context context;
    private int layoutResId;
    private List<ChatMessage> comments;
    private LayoutInflater inflater;
}
