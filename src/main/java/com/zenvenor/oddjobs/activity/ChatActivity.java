/*
 * Runs one IM conversation. onCreate resolves the conversation from the intent, builds the views,
 * subscribes to MessageEvent and asks for the newest page. messages is the single ordered store,
 * and every change copies it into the adapter with resetData, so the adapter never shares the
 * list. Older pages are put in front when the list is scrolled to the top. Sent and received
 * messages are appended through showMessage, which skips a TIMMessage object it already holds. The
 * observer is removed in onDestroy so that the event source stops calling a closed screen.
 */
package com.zenvenor.oddjobs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.adapter.AAComAdapter;
import com.zenvenor.oddjobs.adapter.AAViewHolder;
import com.zenvenor.oddjobs.model.Message;
import com.zenvenor.oddjobs.model.MessageFactory;
import com.zenvenor.oddjobs.utils.AAToast;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天页: the conversation with "identify" (an IM identifier) of the "type" given (C2C). "name"
 * is the title; without it the peer's IM nickname (or the identifier) is shown. The messages
 * are read on opening and while the screen is open; new ones come in through MessageEvent.
 * Where "userId" (the peer's app user id) is given, 资料 opens the peer's profile, in its delete
 * mode for a friend; the chat closes when that screen has deleted the friend.
 */
public class ChatActivity extends BaseActivity implements Observer {

    /** 每次加载的消息条数, older ones load when the list is scrolled to its top */
    private static final int PAGE_SIZE = 20;

    /**
     * Peer identifier from the intent; update compares incoming peers with it, and openProfile
     * looks it up in the friend list.
     */
    private String identify;
    /**
     * Falls back to C2C when the intent has no type; update also compares it with the type of
     * incoming conversations.
     */
    private TIMConversationType type;
    /**
     * Obtained once for type and identify; every load, send and read mark goes through it.
     */
    private TIMConversation conversation;
    /** oldest first, as shown */
    private final List<Message> messages = new ArrayList<>();
    /**
     * Becomes false once a page comes back shorter than PAGE_SIZE; after that loadMessages returns
     * at once.
     */
    private boolean hasOlder = true;
    /**
     * True while a page request is in flight, so repeated scroll-to-top events cannot start
     * overlapping loads.
     */
    private boolean loading = false;

    private TextView title;
    private ListView listView;
    private EditText input;
    private AAComAdapter<Message> adapter;
    /**
     * One formatter is shared by all rows; it is used only from the adapter's convert.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        identify = getIntent().getStringExtra("identify");
        type = (TIMConversationType) getIntent().getSerializableExtra("type");
        if (type == null) {
            type = TIMConversationType.C2C;
        }
        conversation = TIMManager.getInstance().getConversation(type, identify);
        // The views and the adapter must exist before the observer is added and the first load
        // starts, because both callbacks write to them.
        initView();
        MessageEvent.getInstance().addObserver(this);
        loadMessages();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.chat_title);
        listView = (ListView) findViewById(R.id.chat_list);
        input = (EditText) findViewById(R.id.chat_input);
        Button send = (Button) findViewById(R.id.chat_send);
        findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without a userId extra the profile button keeps its layout state. openProfile itself
        // passes identify, not userId.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("userId"))) {
            View profile = findViewById(R.id.chat_profile);
            profile.setVisibility(View.VISIBLE);
            profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile();
                }
            });
        }
        String name = getIntent().getStringExtra("name");
        // With no name, the identifier shows at once and is replaced by the nickname if the
        // profile lookup returns one.
        if (!TextUtils.isEmpty(name)) {
            title.setText(name);
        } else {
            title.setText(identify);
            showPeerNickName();
        }
        adapter = new AAComAdapter<Message>(this, R.layout.item_chat_message) {
            @Override
            public void convert(AAViewHolder holder, Message mt) {
                // timestamp() is treated as seconds and multiplied by 1000 for Date; for example
                // 1500000000 becomes 1500000000000 ms.
                holder.setText(R.id.chat_time, timeFormat.format(new Date(mt.getMessage().timestamp() * 1000)));
                boolean self = mt.getMessage().isSelf();
                // Both bubbles are in every row, but only the sender's side is shown and filled;
                // the other is set to GONE, so a reused row never shows stale text on the wrong
                // side.
                holder.setVisiable(R.id.chat_left, self ? View.GONE : View.VISIBLE);
                holder.setVisiable(R.id.chat_right, self ? View.VISIBLE : View.GONE);
                holder.setText(self ? R.id.chat_right : R.id.chat_left, mt.getSummary());
            }
        };
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑到顶部时加载更早的消息
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0) {
                    loadMessages();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
    }

    /** 标题：没有传name时显示对方的IM昵称 */
    private void showPeerNickName() {
        List<String> users = new ArrayList<>();
        users.add(identify);
        // On error nothing changes, so the identifier stays as the title.
        TIMFriendshipManager.getInstance().getUsersProfile(users, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> result) {
                // Only the first profile is used because only one identifier was asked for.
                if (!result.isEmpty() && !TextUtils.isEmpty(result.get(0).getNickName())) {
                    title.setText(result.get(0).getNickName());
                }
            }
        });
    }

    /** The peer's profile (UserCenterActivity takes the IM identifier as "id"): type 1 deletes a friend, 0 adds one. */
    private void openProfile() {
        // The friend list is read at click time, so the mode always reflects the current
        // friendship; if it cannot be read, no screen opens.
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> friends) {
                int type = 0;
                for (TIMUserProfile friend : friends) {
                    if (identify.equals(friend.getIdentifier())) {
                        type = 1;
                    }
                }
                Intent intent = new Intent(ChatActivity.this, UserCenterActivity.class);
                intent.putExtra("id", identify);
                intent.putExtra("type", type);
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result leaves the chat open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /** Loads the page of messages before the oldest one shown (the newest page at first). */
    private void loadMessages() {
        if (loading || !hasOlder) {
            return;
        }
        loading = true;
        final boolean first = messages.isEmpty();
        // The first call passes null as the anchor and gets the newest page; later calls anchor on
        // the oldest message shown, so each page reaches further back.
        TIMMessage last = first ? null : messages.get(0).getMessage();
        conversation.getMessage(PAGE_SIZE, last, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                loading = false;
                AAToast.toastShow(ChatActivity.this, "消息加载失败");
            }

            @Override
            public void onSuccess(List<TIMMessage> result) {
                loading = false;
                // A full page means more may exist: for example, 20 returned keeps paging on,
                // while 13 returned ends it.
                hasOlder = result.size() == PAGE_SIZE;
                // result is newest first
                List<Message> older = new ArrayList<>();
                // Messages that MessageFactory cannot map are dropped, so older may be shorter
                // than result.
                for (TIMMessage msg : result) {
                    Message message = MessageFactory.getMessage(msg);
                    if (message != null) {
                        older.add(message);
                    }
                }
                // Reversed so that, put in front of the messages already shown, the list stays
                // oldest first.
                Collections.reverse(older);
                messages.addAll(0, older);
                adapter.resetData(new ArrayList<>(messages));
                // The first load jumps to the newest message. Later loads keep the row that was on
                // top in view; it now sits at index older.size(). For example, 20 messages put
                // before 20 shown gives selection 20.
                listView.setSelection(first ? messages.size() - 1 : older.size());
                // Marks the conversation read after every load, so opening the chat clears its
                // unread count.
                conversation.setReadMessage();
            }
        });
    }

    private void sendText() {
        // Trimmed, so input made only of spaces counts as empty.
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            AAToast.toastShow(this, "消息不能为空");
            return;
        }
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        msg.addElement(elem);
        // The input is cleared only on success, so text that failed to send stays for a retry.
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                AAToast.toastShow(ChatActivity.this, "发送失败");
            }

            @Override
            public void onSuccess(TIMMessage sent) {
                input.setText("");
                showMessage(sent);
            }
        });
    }

    private void showMessage(TIMMessage msg) {
        Message message = MessageFactory.getMessage(msg);
        if (message == null) {
            return;
        }
        // a message already loaded with the page (its event came after the load) is not repeated
        for (Message shown : messages) {
            // Compared by reference: only the very same TIMMessage object counts as a repeat.
            if (shown.getMessage() == msg) {
                return;
            }
        }
        messages.add(message);
        adapter.resetData(new ArrayList<>(messages));
        listView.setSelection(messages.size() - 1);
    }

    /** A new incoming message: shown and read when it belongs to this conversation. */
    @Override
    public void update(Observable observable, Object data) {
        TIMMessage msg = (TIMMessage) data;
        // Null data and messages of other conversations are ignored, which leaves them unread.
        if (msg != null && msg.getConversation().getType() == type
                && msg.getConversation().getPeer().equals(identify)) {
            showMessage(msg);
            // Marked read at once because the user is looking at this conversation.
            conversation.setReadMessage();
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super so that no late event reaches a destroyed screen.
        MessageEvent.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
