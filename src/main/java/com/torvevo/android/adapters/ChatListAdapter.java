/*
 * Shows a conversation's messages as chat bubbles, with one pair of layouts for the other party
 * and another for the current user. Each message's user type picks the side. A text starting with
 * "IMG:" is treated as an image URL, loaded through Picasso and opened in PreviewChatImage on tap.
 * Other messages show their text and their stored time. For SELF and OTHER messages a fresh row is
 * inflated on each call instead of reusing convertView.
 */
package com.torvevo.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.marcinorlowski.fonty.Fonty;
import com.squareup.picasso.Picasso;
import com.torvevo.android.R;
import com.torvevo.android.activities.PreviewChatImage;
import com.torvevo.android.enums.UserType;
import com.torvevo.android.models.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ChatListAdapter extends BaseAdapter {

    /**
     * Formats a time as a two-digit, 24-hour hour and minute. The instance is static and shared by
     * all adapters.
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("HH:mm"); // 20:24
    Context context;
    /**
     * The caller's list is kept by reference, so changes to it show after notifyDataSetChanged.
     */
    private ArrayList<ChatMessage> chatMessages;
    private LayoutInflater inflater;

    public ChatListAdapter(ArrayList<ChatMessage> chatMessages, Context context) {
        this.chatMessages = chatMessages;
        this.context = context;
        inflater = LayoutInflater.from(context);

        for (int i = 0; i < chatMessages.size(); i++) {
        }


    }

    @Override
    public int getCount() {
        return chatMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return chatMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // return the total number of view types. this value should never change
        // at runtime. Value 2 is returned because of left and right views.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // return a value between 0 and (getViewTypeCount - 1)
        return chatMessages.get(position).getUserType().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // recycled view
        View myView = convertView;
        ChatMessage message = chatMessages.get(position);

        // OTHER rows use the user1 layouts and SELF rows the user2 layouts. A message of any other
        // type falls through and gets convertView back unchanged.
        if (message.getUserType() == UserType.OTHER) {
            // For example, "IMG:photo.jpg" loads "photo.jpg". replace removes every occurrence of
            // the prefix, not only the leading one.
            if (message.getMessageText().startsWith("IMG:")) {

                // Inflating with a null parent means the layout's root layout_ attributes are not
                // applied from a parent.
                myView = LayoutInflater.from(context).inflate(R.layout.chat_user1_image_item, null, false);
                try {
                    ImageView img = myView.findViewById(R.id.chatImage);

                    String url = message.getMessageText().replace("IMG:", "");
                    Picasso.get().load(url).into(img);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The URL is worked out again from the captured message when the user
                            // taps, not taken from the local variable.
                            Intent intent = new Intent(context, PreviewChatImage.class);
                            intent.putExtra("chatImage", message.getMessageText().replace("IMG:", ""));
                            context.startActivity(intent);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Fonts are applied after binding, and a failure here is ignored so that the row
                // is still returned.
                try {
                    Fonty.setFonts((ViewGroup) myView);
                } catch (Exception ex) {
                }
            } else {
                myView = LayoutInflater.from(context).inflate(R.layout.chat_user1_item, null, false);
                try {
                    TextView messageText = myView.findViewById(R.id.message_text);

                    TextView timeText = myView.findViewById(R.id.time_text);
                    messageText.setText(message.getMessageText());
                    // The time is shown exactly as the message stores it; SIMPLE_DATE_FORMAT is
                    // not applied here.
                    timeText.setText(message.getMessageTime());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    Fonty.setFonts((ViewGroup) myView);
                } catch (Exception ex) {
                }
            }

        } else if (message.getUserType() == UserType.SELF) {
            if (message.getMessageText().startsWith("IMG:")) {

                // The current user's images use the user2 layout, and binding otherwise follows
                // the other-party branch.
                myView = LayoutInflater.from(context).inflate(R.layout.chat_user2_image_item, null, false);
                try {
                    ImageView img = myView.findViewById(R.id.chatImage);

                    Picasso.get().load(message.getMessageText().replace("IMG:", "")).into(img);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, PreviewChatImage.class);
                            intent.putExtra("chatImage", message.getMessageText().replace("IMG:", ""));
                            context.startActivity(intent);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                try {
                    Fonty.setFonts((ViewGroup) myView);
                } catch (Exception ex) {
                }
            } else {
                myView = LayoutInflater.from(context).inflate(R.layout.chat_user2_item, null, false);
                try {
                    TextView messageText = myView.findViewById(R.id.message_text);
                    TextView timeText = myView.findViewById(R.id.time_text);
                    messageText.setText(message.getMessageText());
                    timeText.setText(message.getMessageTime());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    Fonty.setFonts((ViewGroup) myView);
                } catch (Exception ex) {
                }

            }

        }

        // This is convertView, possibly null, only when the message type matched neither branch.
        return myView;
    }


}
