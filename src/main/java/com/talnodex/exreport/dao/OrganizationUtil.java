/*
 * Filters a collection of IM friends down to those whose user code is a key of a
 * code-to-Organization map, keeping the collection's iteration order and logging the input and
 * output sizes.
 */
package com.talnodex.exreport.dao;

import com.talnodex.im.dao.IMFriend;
import com.talnodex.log.HLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class OrganizationUtil {
	
	private static final String TAG="OrganizationUtil";
	
	public static ArrayList<IMFriend> getFriendList(Collection<IMFriend> originFriends,Map<String, Organization> codeToEmployeeMap){
		ArrayList<IMFriend> ret = new  ArrayList<IMFriend>();
		HLog.i(TAG, "originFriends size="+originFriends.size());
		HLog.i(TAG, "codeToEmployeeMap size="+codeToEmployeeMap.size());
		Iterator<IMFriend> friendIter = originFriends.iterator();
		while(friendIter.hasNext()){
			IMFriend mIMFriend = friendIter.next();
			String friendCode = mIMFriend.getUser_code();
			// Friends with a null code are skipped; for example, codes A, null and C checked
			// against a map holding only A give a list containing just A.
			if(friendCode!=null&&codeToEmployeeMap.containsKey(friendCode)) {
				ret.add(mIMFriend);
			}
		}
		HLog.i(TAG, "ret size="+ret.size());
		return ret;
	}
}
