/*
 * Chat helpers built on the message SDK and the application's group map. Mention data stored in a
 * message's "at" JSON attribute is turned into AtSpan ranges over the emoticon-converted text, or
 * checked against the stored IM login id. Group helpers look up GroupSettings in the
 * application-wide map to decide pinning, deletion and whether a conversation is shown.
 * getIdentifier packs a string's last bytes into an int.
 */
package com.talnodex.util;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.utils.SmileUtils;
import com.easemob.chatuidemo.widget.AtSpan;
import com.easemob.exceptions.EaseMobException;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.im.dao.GroupSettings;
import com.talnodex.im.dao.IMGroup;
import com.talnodex.log.HLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImTools {
    /**
     * The first table holds seven drawables, the round one six.
     */
    public static int[] default_heads = new int[] {R.drawable.contact_head_one, R.drawable.contact_head_two, R.drawable.contact_head_three,
            R.drawable.contact_head_four, R.drawable.contact_head_five, R.drawable.contact_head_six, R.drawable.contact_head_group};
    public static int[] default_round_heads = new int[]{R.drawable.round_head_one, R.drawable.round_head_two, R.drawable.round_head_three,
            R.drawable.round_head_four, R.drawable.round_head_five, R.drawable.round_head_six};


    public static Spannable getAtSpannableFromMessage(Context context, EMMessage emMessage) {
        TextMessageBody txtBody = (TextMessageBody) emMessage.getBody();
        // 获取自定义表情图片的text,把表情转化为相应的图片
        Spannable span = SmileUtils.getSmiledText(context, txtBody.getMessage());
        try {
            JSONArray atInfoArray = emMessage.getJSONArrayAttribute("at");

            if (atInfoArray != null && atInfoArray.length() > 0) {
                HLog.i("testAt", "message at info: " + atInfoArray.toString());
                int length = atInfoArray.length();
                for (int i=0; i<length; i++) {
                    JSONObject atInfo = atInfoArray.getJSONObject(i);
                    if (atInfo != null && atInfo.has("id")) {
                        String id = atInfo.getString("id");
                        int start = atInfo.getInt("s");
                        int end = atInfo.getInt("e");
                        // Offsets are checked against both the raw text and the converted span,
                        // which is the one modified; out-of-range entries are skipped rather than
                        // failing the message.
                        if (start < 0 || end < start || end > txtBody.getMessage().length() || end > span.length()) {
                            continue;
                        }
                        AtSpan atSpan = new AtSpan(id, txtBody.getMessage().substring(start, end));
                        span.setSpan(atSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        } catch (EaseMobException e) {

        } catch (JSONException e) {
            HLog.i("testAt", "get at info exception: " + Log.getStackTraceString(e));
        }

        return span;
    }

    /**
     * Returns true at the first id equal to the stored IM login id, so a message mentioning
     * several people including this account counts; errors leave the result false.
     */
    public static boolean isMessageAtMe(EMMessage message) {
        boolean isAtMe = false;;
        try {
            JSONArray atInfoArray = message.getJSONArrayAttribute("at");

            if (atInfoArray != null && atInfoArray.length() != 0) {
                int length = atInfoArray.length();
                for (int i=0; i<length; i++) {
                    JSONObject atInfo = atInfoArray.getJSONObject(i);
                    if (atInfo != null && atInfo.has("id")) {
                        String id = atInfo.getString("id");
                        if (!TextUtils.isEmpty(id) && id.equals(PersistentSharedConfig.AccountInfo.getImLoginId())) {
                            // 假如消息里面存在@自己,和@其它人,也算为@自己
                            isAtMe = true;
                            break;
                        }
                    }
                }
            }

        } catch (EaseMobException e) {
        } catch (JSONException e) {
            HLog.i("testAt", "get at info exception: " + Log.getStackTraceString(e));
        }

        return isAtMe;
    }

    /**
    * 发送消息失败弹窗
    * @param context
    * @param isDemo  是不是演示的
    */
    public static void showSendMsgFailToast(Context context, boolean isDemo) {
        if (!isDemo) {
            Toast.makeText(context,
                    context.getString(R.string.send_fail) + context.getString(R.string.connect_failuer_toast),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     *
     * @param  groupid im组的id
     */
    public static boolean isAheadGroup(String groupid) {
        // An unknown group or one without settings counts as not pinned.
        IMGroup group = SOSApplication.getInstance().getGroupMap().get(groupid);
        if (group == null || group.getGroup_info() == null) {
            return false;
        }
        return group.getGroup_info().isIs_top();

    }

    /**
     *
     * @param groupId  IM的组id
     */
    public static boolean isDeleteGroup(String groupId) {
        GroupSettings info = getGroupSettings(groupId);
        if (info == null) {
            return false;
        }

        return info.is_delete();
    }

    /**
     * A conversation is hidden only when its group is marked deleted and is not pinned. Example:
     * deleted and pinned shows, deleted and unpinned hides, an unknown group shows because
     * isDeleteGroup returns false.
     */
    public static boolean isGroupShowConversation(String groupId) {
        if (!isDeleteGroup(groupId) || isAheadGroup(groupId)) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Keeps, in the SDK's order, the IM group ids of SDK groups also present in the application
     * map whose type is 2 and whose id is non-empty.
     */
    public static List<String> getDirectGroupIds(){
        List<String> groupList = new ArrayList<String>();
        List<EMGroup> hxGgroupList = EMGroupManager.getInstance().getAllGroups();
        Map<String, IMGroup> groupMap = SOSApplication.getInstance().getGroupMap();
        for (EMGroup hxGroup : hxGgroupList) {
            if (groupMap.containsKey(hxGroup.getUsername())) {
                IMGroup group = groupMap.get(hxGroup.getUsername());
                if (group.getType() == 2 && !group.getIm_group_Id().isEmpty()) {
                    groupList.add(group.getIm_group_Id());
                }
            }
        }
        return groupList;
    }


    /**
     * Returns null both for an unknown group id and for a group without settings, so callers must
     * check for null.
     */
    public static GroupSettings getGroupSettings(String groupId) {
        IMGroup imGroup = SOSApplication.getInstance().getGroupMap().get(groupId);
        if (imGroup == null) {
            return null;
        }

        GroupSettings info = imGroup.getGroup_info();
        if (info != null) {
            return info;
        }else {
            return null;
        }
    }

    // 取字符串末尾最多4个字节拼成int
    public static int getIdentifier (String str) {
        // Uses the platform default charset and combines the last four bytes big-endian. Example:
        // "ab" gives 0x61, 0x62, so 0x6162 = 24930; "abcde" uses "bcde". A leading byte of 0x80 or
        // more makes the result negative; an empty string gives 0.
        byte[] bytes = str.getBytes();
        switch (bytes.length) {
            case 0:
                return 0;
            case 1:
                return bytes[bytes.length-1] & 0xFF;
            case 2:
                return (bytes[bytes.length-2] & 0xFF) << 8 | (bytes[bytes.length-1] & 0xFF);
            case 3:
                return (bytes[bytes.length-3] & 0xFF) << 16 | (bytes[bytes.length-2] & 0xFF) << 8 | (bytes[bytes.length-1] & 0xFF);
            default:
                return (bytes[bytes.length-4] & 0xFF) << 24 | (bytes[bytes.length-3] & 0xFF) << 16 | (bytes[bytes.length-2] & 0xFF) << 8 | (bytes[bytes.length-1] & 0xFF);
        }
    }

}
