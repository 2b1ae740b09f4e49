/*
 * Builds the message tab from the IM conversation list. refresh() walks every TIMConversation: the
 * two notice accounts' unread counts go to their entry badges, every other conversation becomes a
 * ConversationRow, and all unread counts are summed into MainActivity's tab badge. It then
 * requests profiles so nicknames can replace raw peer ids. The fragment observes MessageEvent from
 * view creation until the view is destroyed, and it also refreshes on resume and when it is shown
 * again.
 */
package com.zenvenor.oddjobs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.activity.ChatActivity;
import com.zenvenor.oddjobs.activity.MainActivity;
import com.zenvenor.oddjobs.activity.MyAttentionActivity;
import com.zenvenor.oddjobs.activity.SystemHelperActivity;
import com.zenvenor.oddjobs.activity.TXL_Activity;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.model.Message;
import com.zenvenor.oddjobs.model.MessageFactory;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 消息 tab: entries for the contacts (TXL_Activity), the system messages (sender
 * system_infomation, SystemHelperActivity) and the follow messages (sender attention_infomation,
 * MyAttentionActivity), then the user's chats with their last message and unread count. The
 * total unread goes to MainActivity's badge. Refreshed on resume, on showing and on each new
 * message.
 */
public class MessageFragment extends BaseFragment implements Observer, View.OnClickListener {

    /** the IM accounts that send the system and the follow notices (as PushUtil names them) */
    public static final String SYSTEM_PEER = "system_infomation";
    /**
     * Matched by string equality in refresh() and onClick. A conversation with either peer gets no
     * list row, only its entry badge.
     */
    public static final String ATTENTION_PEER = "attention_infomation";

    private View mainView;
    private ListView list_view;
    private TextView system_unread, attention_unread;
    private AAComAdapter<ConversationRow> adapter;
    /**
     * Formats times as month-day hour:minute in the device locale, so rows show no year.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    /** one chat row */
    private static class ConversationRow {
        TIMConversation conversation;
        /**
         * Starts as the peer id and is replaced by the nickname if a non-empty one arrives.
         */
        String name;
        /**
         * Null when the conversation holds no local message; the row then shows empty text and an
         * empty time.
         */
        Message last;
        long unread;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_message, container, false);
        list_view = (ListView) mainView.findViewById(R.id.msg_list);
        system_unread = (TextView) mainView.findViewById(R.id.msg_system_unread);
        attention_unread = (TextView) mainView.findViewById(R.id.msg_attention_unread);
        mainView.findViewById(R.id.msg_txl).setOnClickListener(this);
        mainView.findViewById(R.id.msg_system).setOnClickListener(this);
        mainView.findViewById(R.id.msg_attention).setOnClickListener(this);
        adapter = new AAComAdapter<ConversationRow>(getActivity(), R.layout.item_conversation) {
            @Override
            public void convert(AAViewHolder holder, final ConversationRow mt) {
                holder.setText(R.id.conv_name, mt.name);
                holder.setText(R.id.conv_last, mt.last == null ? "" : mt.last.getSummary());
                // timestamp() is taken as seconds and multiplied by 1000, because Date counts
                // milliseconds; 90 seconds become 90000 ms.
                holder.setText(R.id.conv_time, mt.last == null ? ""
                        : timeFormat.format(new Date(mt.last.getMessage().timestamp() * 1000)));
                showUnread(holder.getTextView(R.id.conv_unread), mt.unread);
                holder.getView(R.id.conv_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The conversation is marked read before leaving, so its count is already
                        // zero when this fragment resumes and refreshes.
                        mt.conversation.setReadMessage();
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("identify", mt.conversation.getPeer());
                        intent.putExtra("name", mt.name);
                        intent.putExtra("type", mt.conversation.getType());
                        startActivity(intent);
                    }
                });
            }
        };
        list_view.setAdapter(adapter);
        // Paired with deleteObserver in onDestroyView, so new-message events refresh only while a
        // view exists.
        MessageEvent.getInstance().addObserver(this);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes only on becoming visible; hiding needs no work.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        MessageEvent.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    /** 有新消息 */
    @Override
    public void update(Observable observable, Object data) {
        // Every MessageEvent notification triggers a full reread, whatever data carries.
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_txl:
                startActivity(new Intent(getActivity(), TXL_Activity.class));
                break;
            case R.id.msg_system:
                // The notice conversation is marked read before opening, so its badge reads zero
                // on return.
                TIMManager.getInstance().getConversation(TIMConversationType.C2C, SYSTEM_PEER).setReadMessage();
                startActivity(new Intent(getActivity(), SystemHelperActivity.class));
                break;
            case R.id.msg_attention:
                TIMManager.getInstance().getConversation(TIMConversationType.C2C, ATTENTION_PEER).setReadMessage();
                startActivity(new Intent(getActivity(), MyAttentionActivity.class));
                break;
        }
    }

    private void showUnread(TextView view, long unread) {
        if (unread > 0) {
            view.setText(String.valueOf(unread));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /** Reads the conversations again: the entries' and rows' unread counts and the tab badge. */
    private void refresh() {
        // Events and lifecycle calls can arrive while the fragment is detached; without this
        // check, getActivity() would be null at the MainActivity cast.
        if (!isAdded()) {
            return;
        }
        long total = 0;
        final List<ConversationRow> rows = new ArrayList<>();
        List<String> peers = new ArrayList<>();
        // Both entry badges are hidden first, so an entry whose conversation no longer exists
        // keeps no old count.
        showUnread(system_unread, 0);
        showUnread(attention_unread, 0);
        for (TIMConversation conversation : TIMManager.getInstance().getConversionList()) {
            long unread = conversation.getUnreadMessageNum();
            // The total includes the two notice accounts: with 2 system, 1 follow and 3 chat
            // messages unread, the tab badge shows 6.
            total += unread;
            if (SYSTEM_PEER.equals(conversation.getPeer())) {
                showUnread(system_unread, unread);
            } else if (ATTENTION_PEER.equals(conversation.getPeer())) {
                showUnread(attention_unread, unread);
            } else {
                ConversationRow row = new ConversationRow();
                row.conversation = conversation;
                row.unread = unread;
                row.name = conversation.getPeer();
                // Only the newest locally held message is fetched; an empty result leaves row.last
                // null.
                List<TIMMessage> last = conversation.getLastMsgs(1);
                row.last = last.isEmpty() ? null : MessageFactory.getMessage(last.get(0));
                rows.add(row);
                peers.add(conversation.getPeer());
            }
        }
        ((MainActivity) getActivity()).setMsgUnread(total);
        // Rows appear at once with peer ids, without waiting for the profile request.
        adapter.resetData(rows);
        // No chat rows means no profile request is made.
        if (peers.isEmpty()) {
            return;
        }
        // 对方昵称
        TIMFriendshipManager.getInstance().getUsersProfile(peers, new TIMValueCallBack<List<TIMUserProfile>>() {
            // On error the rows simply keep their peer ids.
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> profiles) {
                // The reply may arrive after the fragment has left; it then returns without
                // touching the adapter.
                if (!isAdded()) {
                    return;
                }
                Map<String, String> names = new HashMap<>();
                for (TIMUserProfile profile : profiles) {
                    // Profiles with an empty nickname are skipped, so those rows keep their peer
                    // id.
                    if (!TextUtils.isEmpty(profile.getNickName())) {
                        names.put(profile.getIdentifier(), profile.getNickName());
                    }
                }
                // Changes the same row objects that were handed to the adapter, so
                // notifyDataSetChanged redraws them with the new names.
                for (ConversationRow row : rows) {
                    if (names.containsKey(row.conversation.getPeer())) {
                        row.name = names.get(row.conversation.getPeer());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
