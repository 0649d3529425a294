/*
 * Turns unread notice and warning counts into status bar notifications, vibration and ring, and
 * event bus posts. The public update methods read an unread count from the local stores, post an
 * event for listening screens, and pass the count to a private method. That method either shows a
 * notification or, at zero, removes it and cancels the repeat reminder timer in AutoRingManager.
 * The warning-control methods run ViberAndRingTools and arm that timer only while unread items
 * remain. All notifications share id 1, so a notice, a warning or an approval notification
 * replaces whichever was shown before.
 */
package com.talnodex.userdefined.pushreceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.ApplyAndApproveActivity;
import com.talnodex.config.GlobalConstant;
import com.talnodex.messages.NewNoticeMessage;
import com.talnodex.messages.NewWarningMessage;
import com.talnodex.userdefined.notice.NoticeActivity;
import com.talnodex.userdefined.notice.NoticeDataManager;
import com.talnodex.userdefined.warings.PushReceiveDataTool;
import com.talnodex.userdefined.warings.tab.WaringTabActivity;

import de.greenrobot.event.EventBus;

public class MyNotification{
	/**高版本兼容 */
	@SuppressWarnings("deprecation")
	private static void noticeNotifi(Context context, int num, String time,
			boolean isCancel) {
		NotificationManager mNotificationManager = (NotificationManager)
		 context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A positive count shows the notice notification; zero or below removes it and stops the
		// pending repeat reminder, since nothing is left unread.
		if (num > 0) {
			// Removing the old entry before notify makes it post afresh instead of updating the
			// existing one in place.
			if (isCancel) {
				mNotificationManager.cancel(1);
			}
			// The count fills the placeholder of the notice text, so 3 unread notices give that
			// text with "3" inserted.
			String content = String.format(context.getString(R.string.notification_content), "" + num);
			Intent notificationIntent = new Intent(context, NoticeActivity.class);
			PendingIntent pendingItent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotificationManager.notify(1, createSystemNotification(context, content, pendingItent));
		} else {
			mNotificationManager.cancel(1);
			AutoRingManager.getInstance(context).cancelViberTimer();
		}
	}

	
	/**清除高版本中的消息栏的消息**/
	public static  void clearnotifi(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification of this app, not only id 1.
		mNotificationManager.cancelAll();
	}

	@SuppressWarnings("deprecation")
	private static void noticeNotifiWaring(Context context, int num,
			String time, boolean isCancel) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Same shape as noticeNotifi, but with the warning text and WaringTabActivity as the tap
		// target.
		if (num > 0) {
			if (isCancel) {
				mNotificationManager.cancel(1);
			}
			String content=String.format(context.getString(R.string.notification_waring_content), ""+num);
			Intent notificationIntent = new Intent(context, WaringTabActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotificationManager.notify(1, createSystemNotification(context, content, contentIntent));
		} else {
			mNotificationManager.cancel(1);
			AutoRingManager.getInstance(context).cancelViberTimer();
		}
	}

	/**
	 * The count is read and the notification updated first; the NewNoticeMessage event is posted
	 * last.
	 */
	public static void updatePushView(Context context, boolean isCancel) {
		NoticeDataManager noticeManager = new NoticeDataManager(context);
		int num = noticeManager.getUnReadNotice();
		String time = noticeManager.getUnReadNoticeTime();
		noticeNotifi(context, num, time,isCancel);
		EventBus.getDefault().post(new NewNoticeMessage());
	}

	/**
	 * 更新预警popwin
	 * @param context
	 * @param isCancel
	 * @param noticeType 预警的不同类型
	 */
	public static void updateWaringView(Context context, boolean isCancel, String noticeType) {
		PushReceiveDataTool pushTool = new PushReceiveDataTool(context);
		// Only warnings of the given noticeType are counted, so the notification reflects that
		// type alone.
		int num = pushTool.getUnReadWaring(noticeType);
		String time = new NoticeDataManager(context).getUnReadNoticeTime();
		// Unlike updatePushView, the event goes out before the notification changes.
		EventBus.getDefault().post(new NewWarningMessage());
		noticeNotifiWaring(context, num, time, isCancel);
	}
	
	/**
	 * 提醒设置
	 * @param context
	 */
	public static void warningControl(Context context){
		int num=new NoticeDataManager(context).getUnReadNotice();   //获得未读的通知数目
		// Vibrates and rings now, then arms the alarm that repeats the reminder after the
		// configured interval; with nothing unread, neither happens.
		if(num>0){
			ViberAndRingTools.getInstance(context).warn();
			AutoRingManager.getInstance(context).viberRingTools();
		}
	}


	/**
	 * 预警的震动和铃声
	 * @param context
	 */
	public static void warningControlForWaring(Context context) {
		PushReceiveDataTool pushTool = new PushReceiveDataTool(context);
		// Counts warnings of the fixed GlobalConstant.NOTICETYPE, not the type of the message that
		// just arrived.
		int num = pushTool.getUnReadWaring(GlobalConstant.NOTICETYPE);
		if (num > 0) {
			ViberAndRingTools.getInstance(context).warn();
			AutoRingManager.getInstance(context).viberRingTools();
		}
	}


	/**
	 * Description:创建通知对象
	 */
	@SuppressWarnings("deprecation")
	private static Notification createContentViewWaring(Context context,
			int num, String time) {
		String s = convertTime(time);
		int icon = R.drawable.icon;
		CharSequence tickerText = context
				.getString(R.string.notification_title);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification);
		contentView.setImageViewResource(R.id.image, icon);
		contentView.setTextViewText(R.id.title,
				context.getString(R.string.notification_title));
		
		String content=String.format(context.getString(R.string.notification_waring_content), ""+num);
		contentView.setTextViewText(R.id.text,content);
		
		contentView.setTextViewText(R.id.push_notifi_time, s);
		notification.contentView = contentView;
		Intent notificationIntent = new Intent(context, WaringTabActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		return notification;
	}
	
	@SuppressWarnings("deprecation")
	private static Notification createSystemNotification(Context context, String content, PendingIntent pendingItent) {
        String title = context.getString(R.string.notification_title);
		int icon = R.drawable.icon;
        CharSequence tickerText = context.getString(R.string.notification_title);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
        notification.contentIntent = pendingItent;
		// The ticker first set to the title in the constructor is replaced by the content text.
		notification.tickerText = content;
		// Tapping the notification dismisses it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, title, content, pendingItent);
		return notification;
	}

	/**
	 * Description:创建通知对象
	 */
	@SuppressWarnings("deprecation")
	private static Notification createContentView(Context context, int num,
			String time) {
		String s = convertTime(time);
		int icon = R.drawable.icon;
		CharSequence tickerText = context
				.getString(R.string.notification_title);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification);
		contentView.setImageViewResource(R.id.image, icon);
		contentView.setTextViewText(R.id.title,
				context.getString(R.string.notification_title));
		String content=String.format(context.getString(R.string.notification_content), ""+num);
		contentView.setTextViewText(R.id.text,content);
		contentView.setTextViewText(R.id.push_notifi_time, s);
		notification.contentView = contentView;
		Intent notificationIntent = new Intent(context, NoticeActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		return notification;
	}
	
	/**
	 * 转换时间获得
	 * @param time
	 * @return
	 */
	private static String convertTime(String time){
		String s="";
		// Strings of 14 chars or fewer give an empty result; a 20-char string keeps chars 6 to 16,
		// the 11 chars before its last three.
		if(time.length()>14){
			s = time.substring(time.length() - 14, time.length() - 3);
		}
		return s;
	}
	
	/**申请审批的活动推广的推送通知**/
	public static void applyPushMessageNotification(Context context,String content){
		
		// Arms the repeat reminder but does not vibrate or ring right away, unlike the
		// warning-control methods.
		AutoRingManager.getInstance(context).viberRingTools();
		
		NotificationManager mNotificationManager = (NotificationManager)
		 context.getSystemService(Context.NOTIFICATION_SERVICE);
	
		Intent notificationIntent = new Intent(context, ApplyAndApproveActivity.class);
		PendingIntent pendingItent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Posted under id 1 whatever the unread counts, replacing any notice or warning
		// notification.
		mNotificationManager.notify(1, createSystemNotification(context, content, pendingItent));
	}
}
