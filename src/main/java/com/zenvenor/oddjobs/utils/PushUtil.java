/*
 * Listens to MessageEvent as an Observer and turns incoming chat messages into a single system
 * notification while the app is not in the foreground. The only instance is created when the class
 * loads. Its constructor registers with MessageEvent and captures PreferenceManager.getInstance(),
 * so PreferenceManager.init must already have run. A message flows from update through PushNotify,
 * which filters it and picks a display name, and then to goNotify, which posts the notification.
 * goNotify also records a review state when the message text matches a known result.
 */
package com.zenvenor.oddjobs.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenvenor.oddjobs.OddJobsApplication;
import com.zenvenor.oddjobs.R;
import com.zenvenor.oddjobs.activity.MainActivity;
import com.zenvenor.oddjobs.model.Message;
import com.zenvenor.oddjobs.model.MessageFactory;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PushUtil implements Observer {

   /**
    * Eager creation means class loading runs the constructor: it subscribes to MessageEvent and
    * fails if PreferenceManager is not yet initialized.
    */
   private static PushUtil instance = new PushUtil();
    OddJobsApplication app;
    private static int pushNum = 0;
    /**
     * Every notification is posted under this one id, so each new message replaces the previous
     * notification, and reset() cancels it.
     */
    private final int pushId = 1;
    private PreferenceManager pm;

    private PushUtil() {
        app = OddJobsApplication.getInstance();
        MessageEvent.getInstance().addObserver(this);
        pm = PreferenceManager.getInstance();
    }

    public static PushUtil getInstance() {
        return instance;
    }

    private void PushNotify(TIMMessage msg) {
        //如果消息为空或者在前台就不推送
        if(msg == null || Foreground.get().isForeground()) return;
        // Only group and one-to-one messages are shown. Messages sent by this user, and messages
        // whose receive option is ReceiveNotNotify, are skipped.
        if((msg.getConversation().getType() == TIMConversationType.Group
                ||msg.getConversation().getType() == TIMConversationType.C2C)
                && !msg.isSelf()
                && msg.getRecvFlag() != TIMGroupReceiveMessageOpt.ReceiveNotNotify){
            Message message = MessageFactory.getMessage(msg);
            // When MessageFactory produces no Message for this TIMMessage, nothing is posted.
            if (message==null) return;
            String senderStr = "";
            // Display-name order: the group name card first, then the sender's profile nickname,
            // then the raw sender id. Each later source is tried only while the name is still
            // empty.
            if(message.getMessage().getSenderGroupMemberProfile() != null){
                senderStr = message.getMessage().getSenderGroupMemberProfile().getNameCard();
            }
            if(senderStr.equals("") && message.getMessage().getSenderProfile() != null){
                senderStr = message.getMessage().getSenderProfile().getNickName();
            }
            if (senderStr.equals("")){
                senderStr = message.getSender();
            }
            // These fixed sender ids are replaced with fixed Chinese labels before display.
            if (senderStr.equals("system_infomation")){
                senderStr="系统消息";
            }
            if (senderStr.equals("attention_infomation")){
                senderStr="关注消息";
            }
            if (senderStr.equals("xiyuanannouncementadmin")){
                senderStr="系统公告";
            }
            if (senderStr.equals("xiyuandyadmin")){
                senderStr="动态更新";
            }
           // Copied into final locals so the anonymous callback below can capture them.
           final Message finalMessage = message;
           final String finalSender = senderStr;
           // 这类账号需先查询用户资料以取得昵称
           if (senderStr.contains("_cs")){
               List<String> users = new ArrayList<String>();
               users.add(senderStr);
               TIMFriendshipManager.getInstance().getUsersProfile(users, new TIMValueCallBack<List<TIMUserProfile>>() {
                   @Override
                   public void onError(int code, String desc) {
                       Log.e("sss", "getUsersProfile failed: " + code + " desc");
                       goNotify(finalSender, finalMessage);
                   }

                   @Override
                   public void onSuccess(List<TIMUserProfile> result) {
                       Log.e("sss", "getUsersProfile succ");
                       if (result.size()!=0){
                           goNotify(result.get(0).getNickName(), finalMessage);
                       }

                   }
               });


           }else {
               goNotify(senderStr, message);
           }
        }
    }

    private void goNotify(String senderStr, Message message) {
        String contentStr = message.getSummary();
        // Exact matches on the summary text set the user state read by
        // PreferenceManager.getUserState: 3 for the rejected message and 2 for the approved one.
        // Any other text leaves the state unchanged.
        if(contentStr.equals("您的商家认证信息审核未通过!")){
            pm.setUserState(3);
        }else if(contentStr.equals("您的商家认证信息审核已通过!")){
            pm.setUserState(2);
        }
        NotificationManager mNotificationManager = (NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(app);
        Intent notificationIntent = new Intent(app, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front, rather than
        // stacking a new copy when the notification is tapped.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(app, 0, notificationIntent, 0);
        mBuilder.setContentTitle(senderStr)
                .setContentText(contentStr)
                .setContentIntent(intent)
                .setTicker(senderStr + ":" + contentStr)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.mipmap.ic_launcher);
        Notification notify = mBuilder.build();
        // The sound is set on the built notification. The defaults include only vibration, so this
        // custom raw resource is what plays.
        notify.sound = Uri.parse("android.resource://xiyuan.hoping.org.xiyuan/raw/sound_recivemsg");
        // AUTO_CANCEL removes the notification once the user taps it.
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(pushId, notify);
    }

    public static void resetPushNum(){
        pushNum = 0;
    }



    /**
     * Cancels the single notification posted under pushId.
     */
    public void reset(){
        NotificationManager mNotificationManager = (NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(pushId);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only MessageEvent notifications are handled, and their data is expected to be a
        // TIMMessage. A null payload posts nothing.
        if(observable instanceof MessageEvent){
            TIMMessage msg = (TIMMessage)data;
            if(msg != null){
                PushNotify(msg);
            }
        }
    }
}
