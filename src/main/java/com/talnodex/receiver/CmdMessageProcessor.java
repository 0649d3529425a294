/*
 * Applies command messages from the Easemob chat SDK to local friend and group state, and sends
 * read acknowledgements for group messages. Incoming commands and outgoing acks are both queued as
 * Runnables on one shared background HandlerThread, so they run one at a time in the order they
 * were posted. Each incoming message becomes a CmdTask, which reads the "type", "id" and "content"
 * attributes and switches on the type. Each case updates the application's friend or group map,
 * persists the change through a DAO and posts an EventBus event. Each outgoing ack becomes a
 * GroupMsgAckTask, which waits for a connection before sending and is re-posted by
 * GroupMsgAckCallBack when the send fails. stopProcessor ends the thread, and the next send or
 * process call starts a new one.
 */
package com.talnodex.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.im.dao.GroupMsgState;
import com.talnodex.im.dao.GroupOperationHandler;
import com.talnodex.im.dao.GroupSettings;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.im.dao.IMGroup;
import com.talnodex.log.HLog;
import com.talnodex.messages.DestroyGroupMessage;
import com.talnodex.messages.GroupMsgAck;
import com.talnodex.messages.NewGroupMemberMessage;
import com.talnodex.messages.NewGroupMessage;
import com.talnodex.messages.NewGroupNameMessage;
import com.talnodex.messages.RMGroupMemberMessage;
import com.talnodex.util.Base64;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;

public class CmdMessageProcessor {
	/**
	 * Delay before re-posting an ack task while the chat connection is down: 15 * 1000 ms, which
	 * is 15 seconds.
	 */
	private static final int MSG_ACK_RETRY_INTERVAL_MILLI = 15 * 1000;
	/**
	 * Command codes, matched against the integer parsed from the message's "type" attribute. Codes
	 * 5 and 7 have no constant, and any code with no case falls to the switch's default and is
	 * ignored.
	 */
	private static final int CMD_WORK = 1;
	private static final int CMD_COMMENT = 2; 
	
	private static final int CMD_ADD = 3; 
	private static final int CMD_DEL = 4; 
	
	private static final int CMD_MOD_HEAD = 6; 
	private static final int CMD_MOD_GROUP_NAME = 8; 
	
	private static final int CMD_ADD_GROUP_MEMBER = 9; 
	private static final int CMD_RM_GROUP_MEMBER = 10; 
	private static final int CMD_DESTROY_GROUP = 11;
	private static final int CMD_ADD_TO_GROUP = 12;
	private static final int CMD_GROUP_MSG_ACK = 13;
	
	/**
	 * Rebuilt on every initProcessor call, but while the thread lives each rebuild is bound to the
	 * same looper, so earlier posts stay queued.
	 */
	private static Handler processHandler;
	private static HandlerThread cmdProcesser;
	
	/**
	 * The thread must be started before getLooper is called, because a HandlerThread that is not
	 * running returns a null looper.
	 */
	private static void initProcessor(){
		if (cmdProcesser == null) {
			cmdProcesser = new HandlerThread("CmdMessageProcessor");
			cmdProcesser.start();
		}
		processHandler = new Handler(cmdProcesser.getLooper());
	}
	
	/**
	 * quit drops every pending task, including delayed retries. Clearing the field makes the next
	 * initProcessor create a fresh thread.
	 */
	public static void stopProcessor() {
        if (cmdProcesser != null) {
            cmdProcesser.quit();
            cmdProcesser = null;
        }
    }
	
	/**
	 * Builds a CMD message to conversationID with type 13, the acknowledged message id and the
	 * reader. These are the same attributes that CmdTask reads in its CMD_GROUP_MSG_ACK case on
	 * the receiving side. In demo mode the method returns before the thread is even started.
	 */
	public static void sendGroupMsgAck(String conversationID, String msgId, String reader){
		if(Config.isDemo()){
			return;
		}
		initProcessor();
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
		message.setChatType(EMMessage.ChatType.Chat);
        String action = "com.sales.cmd.groupmsgack";
        CmdMessageBody body = new CmdMessageBody(action);
        message.setReceipt(conversationID);
        message.setAttribute("type", String.valueOf(CMD_GROUP_MSG_ACK));
        message.setAttribute("id", msgId);
        message.setAttribute("content", reader);
        message.addBody(body);
        HLog.d("IM", reader + " to sendGroupMsgAck: " + msgId + " to " + conversationID);
        // Sending happens later on the processor thread, so this method returns before any network
        // work is done.
        processHandler.post(new GroupMsgAckTask(message));
	}
	
	/**
	 * Each message gets its own task. A body that is not a CmdMessageBody throws inside run, where
	 * the error is logged and the message is dropped.
	 */
	public static void processMessage(Context context, EMMessage emMessage){
		initProcessor();
		CmdTask task = new CmdTask(context, emMessage);
		processHandler.post(task);
	}
	
	 /**
	  * On success it reports the original group message as read, using the ack's recipient and its
	  * "id" attribute.
	  */
	 private static class GroupMsgAckCallBack implements EMCallBack {

        private GroupMsgAckTask mTask;

        public GroupMsgAckCallBack(GroupMsgAckTask task) {
            mTask = task;
        }

        @Override
        public void onSuccess() {
            HLog.d("IM","send cmd message success");
            EMMessage message = mTask.getMessage();
			try {
				EMChatManager.getInstance().ackMessageRead(
						message.getTo(), message.getStringAttribute("id"));
			} catch (EaseMobException e) {
				HLog.e("IM", "ack message read: " + Log.getStackTraceString(e));
			}
        }

        @Override
        public void onError(int code, String message) {
            // These three codes end the attempt for good. Any other error re-posts the same task,
            // with no limit on the number of tries. The re-post runs at once when connected, or
            // after 15 s when not.
            if(code == -1005 || code == -1006 || code == -1){
                return;
            }
            if(EMChatManager.getInstance().isConnected()){
            	processHandler.post(mTask);
            }else{
            	processHandler.postDelayed(mTask, MSG_ACK_RETRY_INTERVAL_MILLI);
            }
        }

        @Override
        public void onProgress(int progress, String status) {
        }

    }

    /**
     * The fields are filled in run rather than in the constructor, so every re-post of the same
     * instance parses the message again. retryTime counts those re-posts.
     */
    private static class CmdTask implements Runnable {

        private int mType;
        private String mId; 
        private int retryTime;
        private Context mContext;
        private EMMessage mMessage;
        private String mContent;

        public CmdTask(Context context, EMMessage message) {
            mContext = context;
            mMessage = message;
        }

        @Override
        public void run() {
            try {
                CmdMessageBody cmdMsgBody = (CmdMessageBody)mMessage.getBody();
                HLog.d("IM", "action: " + cmdMsgBody.action);
                String typeStr = mMessage.getStringAttribute("type");
                // A missing or non-numeric type throws here. The catch below logs the error, and
                // the command is then skipped.
                mType = Integer.valueOf(typeStr);
                mId = mMessage.getStringAttribute("id");
                mContent = mMessage.getStringAttribute("content");
                HLog.d("IM", "cmd msg: (type: "+mType+"), (id: "+mId+")");
                processCmd();
            } catch (Exception e) {
                HLog.d("IM", "transCmd exception: " + Log.getStackTraceString(e));
            }
        }

        public void processCmd(){
            switch (mType) {
                case CMD_WORK:
                	HLog.d("IM", "has work message");
                    break;
                case CMD_COMMENT:
                	HLog.d("IM", "has commemt message");
                    break;
                // The content is a Base64-encoded friend JSON. A null decode or an empty string
                // skips the case. A saved friend is cached in the friend map under its login ID.
                case CMD_ADD:
                	HLog.d("IM", "to add friend");
                	try{
                		if(!TextUtils.isEmpty(mContent)){
                			byte[] srcContent = Base64.decode(mContent);
                			if(srcContent != null){
                				String content = new String(srcContent);
                				if(! TextUtils.isEmpty(content)){
                					JSONObject json = new JSONObject(content);
                                	IMFriend.IMFriendDao friendDao = new IMFriend.IMFriendDao(mContext);
    		                        IMFriend friend = friendDao.saveFriendJson(json);
    		                        if(friend != null){
    		                        	SOSApplication.getInstance().getFriendMap().put(friend.getLoginId(), friend);
    		                        	HLog.d("IM", "save friend: " + mContent + " success");
    		                        }else{
    		                        	HLog.d("IM", "save friend: " + mContent + " fail");
    		                        }
                				}
                			}
                		}
                	}catch(JSONException e){
                		HLog.d("IM", "parse cmd content " + mContent + " exception: " + Log.getStackTraceString(e));
                	}
                	break;
                case CMD_DEL:
                	HLog.d("IM", "to delete friend");
                	// mId is a comma-separated list. For example, "a,b" removes a and then b from
                	// both the map and the database. Each log line prints the whole list.
                	String[] ids = mId.split(",");
                	for(String friendId : ids){
                		SOSApplication.getInstance().getFriendMap().remove(friendId);
                		if(new IMFriend.IMFriendDao(mContext).deleteFriendById(friendId)){
                			HLog.d("IM", "delete friend: " + mId + " success");
                        }else{
                        	HLog.d("IM", "delete friend: " + mId + " fail");
                        }
                	}
                	break;
                // mId is the friend's login ID and the decoded content is the new head URL. The
                // in-memory friend changes only after the database update succeeds. Unknown
                // friends are ignored.
                case CMD_MOD_HEAD:
                	if(!TextUtils.isEmpty(mContent)){
            			byte[] srcContent = Base64.decode(mContent);
            			if(srcContent != null){
            				String content = new String(srcContent);
            				if(! TextUtils.isEmpty(content)){
            					HLog.d("IM", "to modified friend's head: " + content);
            					IMFriend friend = SOSApplication.getInstance().getFriendMap().get(mId);
            					if(friend != null && new IMFriend.IMFriendDao(mContext).updateHeadUrl(friend, content)){
            						friend.setHeadUrl(content);
            						HLog.d("IM", "friend's head img is modified");
            					}
            				}
            			}
            		}
                	break;
                case CMD_MOD_GROUP_NAME:
                	// A command whose sender equals its recipient is skipped. The add-member and
                	// destroy cases do the same.
                	if (mMessage.getFrom().equals(mMessage.getTo())){
                		break;
                	}
                	// If decode returns null, the String constructor throws here, and run's catch
                	// logs the error.
                	String realContent = new String(Base64.decode(mContent));
                	IMGroup group = SOSApplication.getInstance().getGroupMap()
							.get(mId);
                	HLog.d("IM", "cmd to modify group name: " + mId + realContent);
                	if(group == null){
                		HLog.d("IM", "group " + mId + "not exist, to get group info");
                		// For an unknown group, it fetches the group info instead. On success it
                		// reads the group back from the map and posts the fetched name, not the
                		// name in this command.
                		GroupOperationHandler.getGroupInfo(mContext, mId, new GroupOperationHandler.Callback(){
                			@Override
                			public void onSuccess() {
                				IMGroup gp = SOSApplication.getInstance().getGroupMap()
        								.get(mId);
                				EventBus.getDefault().post(
								new NewGroupNameMessage(mId, gp.getGroup_name(), 1));
                			}

							@Override
							public void onFail() {
							}
                		});
                		break;
                	}
            		// The order is: update the cached group, notify listeners, then persist.
            		group.setGroup_name(realContent);
					EventBus.getDefault().post(
							new NewGroupNameMessage(mId, realContent, 1));
					HLog.d("yc", "cmd: type " + mType + " id " + mId + " "
							+ realContent);
					new IMGroup.GroupDao(mContext).saveOrUpdategroup(group);
					break;
                case CMD_ADD_GROUP_MEMBER:
                	if (mMessage.getFrom().equals(mMessage.getTo())){
                		break;
                	}
                	realContent = new String(Base64.decode(mContent));
                	IMGroup baseData = SOSApplication.getInstance()
							.getGroupMap().get(mId);
                	HLog.d("IM", "cmd to add group member: " + mId + realContent);
                	if(baseData == null){
                		HLog.d("IM", "group " + mId + "not exist, to get group info");
                		final String addedMembers = realContent;
                		GroupOperationHandler.getGroupInfo(mContext, mId, new GroupOperationHandler.Callback(){
                			@Override
                			public void onSuccess() {
                				EventBus.getDefault().post(
                						new NewGroupMemberMessage(mId, addedMembers, 1));
                			}

							@Override
							public void onFail() {
							}
                		});
                		break;
                	}
                	// Member lists are comma-terminated. For example, with members "a,b," and
                	// content "c", s is "c,". The string ",a,b," does not contain ",c,", so the
                	// list becomes "a,b,c,". With content "b", ",b," is found and the list stays
                	// the same.
                	String s = realContent.endsWith(",")?realContent:realContent+",";
            		// the members may already be in the list
					if (!("," + baseData.getNon_fixed_members()).contains("," + s)) {
						baseData.setNon_fixed_members(baseData.getNon_fixed_members() + s);
					}
					// The event is posted even when no members were appended, and it carries the
					// raw content.
					EventBus.getDefault().post(
							new NewGroupMemberMessage(mId, realContent, 1));
                	new IMGroup.GroupDao(mContext).saveOrUpdategroup(baseData);
					break;
                case CMD_RM_GROUP_MEMBER:
                	String memberToRemove = new String(Base64.decode(mContent));
                	// Removing the local user drops the whole group from the map and the database
                	// and posts a destroy event. This check runs before the
                	// sender-equals-recipient test, so it applies to self-sent commands too.
                	if(memberToRemove.equals(PersistentSharedConfig.AccountInfo.getImLoginId())){
                		if(SOSApplication.getInstance().getGroupMap().containsKey(mId)){
                			try {
                				SOSApplication.getInstance().getGroupMap().remove(mId);
								EventBus.getDefault().post(
										new DestroyGroupMessage(mId, mContent, 1));
								new IMGroup.GroupDao(mContext).deleteGroup(mId);
								HLog.d("IM", "removed from group : " + mId);
							} catch (Exception e) {
								HLog.d("IM", "removed from group exception: " + Log.getStackTraceString(e));
							}
                		}
                		HLog.d("IM", "group " + mId + "to delete self");
                		break;
                	}
                	if (mMessage.getFrom().equals(mMessage.getTo())){
                		break;
                	}
                	baseData = SOSApplication.getInstance()
							.getGroupMap().get(mId);
                	HLog.d("IM", "cmd to delete group member: " + mId + "," + memberToRemove);
                	if(baseData == null){
                		HLog.d("IM", "group " + mId + "not exist, to get group info");
                		// For an unknown group, the group info is fetched and only a refresh event
                		// is posted, since there is no cached list to edit.
                		GroupOperationHandler.getGroupInfo(mContext, mId, new GroupOperationHandler.Callback(){
                			@Override
                			public void onSuccess() {
                				EventBus.getDefault().post(
										new RMGroupMemberMessage(mId, 1));
                			}

							@Override
							public void onFail() {
							}
                		});
                		break;
                	}
                	HLog.d("IM", "delete  content="+memberToRemove);
					String nonfixed = baseData.getNon_fixed_members();
					// A null member list skips the event and the save.
					if(nonfixed!= null){
						// The leading comma lets the first member match. For example, "a,b,c,"
						// without b becomes ",a,b,c,", then ",a,c,", and substring(1) gives
						// "a,c,". An absent member leaves the list unchanged.
						String allmembers = ("," + nonfixed)
								.replace("," + memberToRemove + ",", ",").substring(1);
						baseData.setNon_fixed_members(allmembers);
                		EventBus.getDefault().post(
								new RMGroupMemberMessage(mId, 1));
						HLog.d("IM", "cmd: type " + mType + " id " + mId + " "
								+ memberToRemove);
						new IMGroup.GroupDao(mContext).saveOrUpdategroup(baseData);
					}

                	break;
                case CMD_DESTROY_GROUP:
                	if (mMessage.getFrom().equals(mMessage.getTo())) {
                		break;
                	}
                	// Only groups that are already cached are removed and reported. Destroying an
                	// unknown group does nothing.
                	if (SOSApplication.getInstance().getGroupMap().containsKey(
							mId)) {
						try {
							SOSApplication.getInstance().getGroupMap()
									.remove(mId);
							EventBus.getDefault().post(
									new DestroyGroupMessage(mId, mContent, 1));
							new IMGroup.GroupDao(mContext).deleteGroup(mId);
							HLog.d("IM", "onGroupDestroy: success");
                		} catch (Exception e) {
							e.printStackTrace();
							HLog.d("IM", "onGroupDestroy: fail");
						}
                	}
                	break;
                case CMD_ADD_TO_GROUP:
                	// A group that is already known is left alone, so repeated invitations do not
                	// overwrite its cached data.
                	if(SOSApplication.getInstance().getGroupMap().containsKey(mId)){
                		break;
                	}
                	byte[] byteContent = Base64.decode(mContent);
                	if (byteContent == null) {
                		HLog.d("IM","add to group: decoded null content ");
                		break;
                    }
                    realContent = new String(byteContent);
                    if (TextUtils.isEmpty(realContent)) {
                    	HLog.d("IM","add to group: decoded empty content ");
                    	break;
                    }
                    HLog.d("IM", "add to group, id: "+mId+"content: " + realContent);
                	Gson gson = new Gson();
                	Type type = new TypeToken<IMGroup>(){}.getType();
                	// The decoded content is an IMGroup JSON. A missing group_info gets default
                	// settings keyed by the group's IM id.
                	group = gson.fromJson(realContent, type);
                	if(group.getGroup_info() == null){
                		GroupSettings settings = new GroupSettings(group.getIm_group_Id());
                		group.setGroup_info(settings);
                	}
                	SOSApplication.getInstance().getGroupMap()
					.put(mId, group);
					// The second argument of the event is always empty here.
					EventBus.getDefault().post(new NewGroupMessage(mId, ""));
					new IMGroup.GroupDao(mContext).saveOrUpdategroup(group);
					break;
                // Another member read one of our group messages: mId is that message's id and
                // mContent is the reader. If the message is not yet in the local store, the task
                // retries later.
                case CMD_GROUP_MSG_ACK:
                	String msgId = mId;
                	String reader = mContent;
            		HLog.d("IM", "receive group msg ack: " + msgId + " of " + reader);
                	EMMessage con = EMChatManager.getInstance().getMessage(msgId);
                	if (con == null){
                		retry();
                		break;
                	}
                	if (con.getChatType() == EMMessage.ChatType.GroupChat) {
                		// Locking the message object serializes this update with any other code
                		// that locks the same message while the read state and unreadCount change.
                		synchronized(con){
                			int unreadCount = new GroupMsgState.GroupMsgStateDao(mContext).setReadState(msgId, reader);
                			// A negative count is treated as a failure and retried. Otherwise the
                			// count is stored on the cached message, and the event is posted with
                			// the group id taken from the message's recipient.
                			if(unreadCount < 0){
                				retry();
                			} else{
                				con.setAttribute("unreadCount", unreadCount);
                				// post event
                				String groupId = con.getTo();
                				EventBus.getDefault().post(
    									new GroupMsgAck(groupId, msgId));
                			}
                		}		
					}
                	break;
                default:
                    break;
            }
        }

        /**
         * Re-posts this same task every 6 s, at most 10 times, which is about a minute in total.
         * Nothing is re-posted once the processor has been stopped.
         */
        private void retry() {
	        	if(retryTime < 10){
	    			++retryTime;
	    			HLog.d("IM", "retry ack: " + retryTime);
	    			if(cmdProcesser != null && processHandler != null){
	    				processHandler.postDelayed(this, 6000L);
	    			}
	            }
        }
    }

    /**
     * Holds one outgoing ack. mRetry only counts waits for a connection and is used just for
     * logging.
     */
    private static class GroupMsgAckTask implements Runnable {

        private EMMessage mMessage;
        private int mRetry = 0;

        public GroupMsgAckTask(EMMessage message) {
            mMessage = message;
        }

        public EMMessage getMessage() {
            return mMessage;
        }

        @Override
        public void run() {
            // The send runs only while connected, and its callback decides whether to retry.
            if(EMChatManager.getInstance().isConnected()){
            	HLog.d("IM", "to sendMessage : " + mMessage.getMsgId() + "retry: " + mRetry);
                EMChatManager.getInstance().sendMessage(mMessage, new GroupMsgAckCallBack(this));
            }else{
            	++mRetry;
            	HLog.d("IM", "to retry sending cmd after 1 min: " + mRetry);
            	// The task waits MSG_ACK_RETRY_INTERVAL_MILLI, which is 15 s, and then checks the
            	// connection again. This loop has no limit.
            	processHandler.postDelayed(this, MSG_ACK_RETRY_INTERVAL_MILLI);
            }
        }

    }

}
