/*
 * Loads accompany-org rows into AccompanyOrg objects and hands them to the registered listener as
 * a Message, either after syncing the v40_accompany_org table or straight from the local database.
 * Both public methods do their work on a new thread. getAccompanyOrg and the no-network case call
 * the listener on that thread. After a sync, the listener is called from inside the sync
 * callbacks.
 */
package com.talnodex.server;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;

import com.talnodex.dao.AccompanyOrg;
import com.talnodex.sync.Synchronization;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.CharacterParser;
import com.talnodex.util.DeviceTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 同行客户句柄
 */
public class AccompanyVisitHandler extends BaseHandler {

	/**
	 * Values of Message.what sent to the listener; only SYNC_DATA_SUCCESS carries the list in obj.
	 */
	public static final int SYNC_DATA_SUCCESS = 65537;
	public static final int SYNC_DATA_ERROR = 65538;
	public static final int SYNC_DATA_NONET = 65539;

	public AccompanyVisitHandler(Context ct,
			com.talnodex.server.BaseHandler.IHandlerListener handerSync) {
		super(ct, handerSync);
	}

	/**
	 * 同步同行客户
	 */
	public void syncAccompany() {
		new Thread() {
			public void run() {
				// Without a network, the sync is skipped and SYNC_DATA_NONET is sent with no data.
				boolean network = DeviceTools.isNetworkAvailable(mContext);
				if (network) {
					Synchronization synczation = new Synchronization(mContext);
					synczation.syncTables("v40_accompany_org",
							new SynchronizedListener() {
								@Override
								public void syncSuccess() {
									Message msg = new Message();
									msg.what = SYNC_DATA_SUCCESS;
									// The query runs after the sync succeeds, so the list includes
									// the freshly synced rows.
									msg.obj = queryAccompanyOrg();
									if (mHandlerListener != null) {
										mHandlerListener.onHandlerListener(msg);
									}
								}

								@Override
								public void syncFailure() {
									Message msg = new Message();
									msg.what = SYNC_DATA_ERROR;
									if (mHandlerListener != null) {
										mHandlerListener.onHandlerListener(msg);
									}
								}

							});
				} else {
					Message msg = new Message();
					msg.what = SYNC_DATA_NONET;
					if (mHandlerListener != null) {
						mHandlerListener.onHandlerListener(msg);
					}
				}
			}
		}.start();
	}

	/**
	 * 从本地库读取同行客户数据
	 */
	public void getAccompanyOrg() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = SYNC_DATA_SUCCESS;
				msg.obj = queryAccompanyOrg();
				if (mHandlerListener != null) {
					mHandlerListener.onHandlerListener(msg);
				}
			}
		}.start();
	}

	/**
	 * Returns the rows ordered by code, or an empty list when the cursor is null or has no rows.
	 */
	private List<AccompanyOrg> queryAccompanyOrg() {
		List<AccompanyOrg> list = new ArrayList<AccompanyOrg>();
		Cursor ct = mDbOperator.query("v40_accompany_org", null, null, null,
				null, null, "code");
		if (ct != null) {
			while (ct.moveToNext()) {
				AccompanyOrg vo = new AccompanyOrg();
				String name = ct.getString(ct.getColumnIndex("name"));
				vo.setCode(ct.getString(ct.getColumnIndex("code")));
				vo.setName(name);
				vo.setOrgCode(ct.getString(ct.getColumnIndex("orgCode")));
				vo.setOrgName(ct.getString(ct.getColumnIndex("orgName")));

				// The index letter is the upper-cased first character of the spelling: "zhang"
				// gives "Z" and "3d" gives "#". When the spelling is empty, the letter stays
				// unset, but namePy is still stored.
				String selling = CharacterParser.getInstance().getSelling(name);
				if (!TextUtils.isEmpty(selling)) {
					String sortString = selling.substring(0, 1).toUpperCase();
					if (sortString.matches("[A-Z]")) {
						vo.setLetter(sortString.toUpperCase());
					} else {
						vo.setLetter("#");
					}
				}
				vo.setNamePy(selling);
				list.add(vo);
			}
			ct.close();
		}
		return list;
	}
}
