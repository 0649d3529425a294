/*
 * Builds the organization view for the current employee and posts it to a Handler. synchronize
 * either syncs remote organization data first (isSync) or builds from local data directly, and in
 * both cases getOrganizations turns the result of getOrganizationInfo into a message. For an
 * owner, getOrganizationInfo lists departments depth-first with nesting levels, together with a
 * parallel list of the employees under each department. For anyone else it returns the parent
 * organization and the employee alone. A missing employee or parent produces
 * REPORT_ORGANIZATION_ERR_MSG.
 */
package com.talnodex.exreport.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.exreport.dao.Organization;
import com.talnodex.exreport.dao.OrganizationInfo;
import com.talnodex.exreport.manager.OrganizationManager;
import com.talnodex.exreport.util.Constants;
import com.talnodex.log.HLog;
import com.talnodex.sync.SynchronizedListener;

import java.util.ArrayList;

/**
 * 类/接口 说明 ：考勤组织信息处理线程
 */
public class OrganizationSynchronizer {

	private Context context;
	private Handler handler;
	/**
	 * This may be null or empty; getOrganizationInfo then looks it up from the stored user id and
	 * keeps it for later calls.
	 */
	private String code;// 当前员工标识
	private OrganizationManager organizationManager;
	private boolean isSync = false;

	public OrganizationSynchronizer(Context context, Handler handler,
			String code, boolean isSync) {
		this.context = context;
		this.handler = handler;
		this.code = code;
		this.isSync = isSync;
	}

	/**
	 * 统一处理组织数据、并同步线程
	 */
	public void synchronize() {
		if (isSync) {
			organizationManager = new OrganizationManager(context);
			organizationManager
					.syncReportTypeData(new SynchronizedListener() {

						@Override
						public void syncSuccess() {
							// The success path can still post REPORT_ORGANIZATION_ERR_MSG if the
							// tree cannot be built; on success arg1 is left at 0, which equals
							// SYNCHRONIZED_SUCCESS.
							getOrganizations(true);
						}

						@Override
						public void syncFailure() {
							// Failure posts the sync message type with no obj, so handlers must
							// check arg1 before reading obj.
							Message msg = handler.obtainMessage();
							msg.what = Constants.REPORT_ORGANIZATION_SYNC_MSG;
							msg.arg1 = Constants.SYNCHRONIZED_ERROR;
							handler.sendMessage(msg);
						}

					});

		} else {
			getOrganizations(false);
		}
	}

	public void cancelNetSync() {
		// The field is only assigned on the sync path, so the check on isSync matches that path.
		if (isSync && organizationManager != null) {
			organizationManager.cancelNetSync();
			organizationManager = null;
		}
	}

	/**
	 * 同步、或非同步组织数据的处理
	 * 
	 * @param sync 是否为同步后的处理
	 */
	private void getOrganizations(boolean sync) {
		OrganizationInfo organizationInfo = getOrganizationInfo();
		if (organizationInfo == null) {
			Message msg = handler.obtainMessage();
			msg.what = Constants.REPORT_ORGANIZATION_ERR_MSG;
			handler.sendMessage(msg);
			return;
		}

		Message msg = handler.obtainMessage();
		if (sync) {
			msg.what = Constants.REPORT_ORGANIZATION_SYNC_MSG;// 同步成功
		} else {
			msg.what = Constants.REPORT_ORGANIZATION_MSG;
		}

		msg.obj = organizationInfo;
		handler.sendMessage(msg);
	}

	/**
	 * 处理组织信息逻辑关系，获取组织信息
	 * @return
	 */
	public OrganizationInfo getOrganizationInfo() {
		// This local manager is separate from the field, so cancelNetSync has no effect on it.
		OrganizationManager organizationManager = new OrganizationManager(
				context);

		HLog.i("org",
				organizationManager.getAllOrganizationInfo().toString());

		if (this.code == null || "".equals(this.code)) {
			this.code = organizationManager.getCodeByDeviceId(PersistentSharedConfig.getUserId(context));
		}

		Organization organization = organizationManager
				.getOrganizationByCode(this.code);

		if (organization == null) {
			return null;
		}

		// The employee's parent is the root of the tree: it gets level 0 and is always first in
		// mOrganizations_d.
		Organization topOrganization = organizationManager
				.getOrganizationByCode(organization.getparentCode()); // 顶级部门
		if (topOrganization == null) {
			return null;
		}

		String topOrganizationCode = topOrganization.getCode();
		topOrganization.setLevel(0);
		ArrayList<Organization> mOrganizations_d = new ArrayList<Organization>();
		mOrganizations_d.add(topOrganization);

		ArrayList<ArrayList<Organization>> es = new ArrayList<ArrayList<Organization>>();
		/* 判断当前角色 */
		if ("1".equals(organization.getIsOwner())) { // 老板

			ArrayList<Organization> mOrganizations = organizationManager
					.getAllOrganizationInfo();

			ArrayList<Organization> mOrganizations_d_0 = new ArrayList<Organization>();
			ArrayList<Organization> mOrganizations_d_1 = new ArrayList<Organization>();
			// Any exception is caught and ignored, so mOrganizations_d keeps whatever had been
			// added before it.
			try {
				if (mOrganizations.size() > 0) {
					for (int i = 0; i < mOrganizations.size(); i++) {
						Organization mOrganization = mOrganizations.get(i);

						// Entries not flagged as employees are departments: direct children of the
						// root get level 1, and all others wait in mOrganizations_d_1 to be placed
						// by parent.
						if (!("1".equals(mOrganization.getIsEmployee()))) {
							if (topOrganizationCode.equals(mOrganization
									.getparentCode())) {
								mOrganization.setLevel(1);
								mOrganizations_d_0.add(mOrganization);
							} else {
								mOrganizations_d_1.add(mOrganization);
							}

						}

					}
					// Each level-1 department is followed by its descendants. Example: root T, A
					// and B under T, A1 under A gives [T, A, A1, B] with levels 0, 1, 2, 1.
					for (int i = 0; i < mOrganizations_d_0.size(); i++) {
						Organization mOrganization = mOrganizations_d_0.get(i);
						mOrganizations_d.add(mOrganization);

						parserOrganizationD(mOrganizations_d, mOrganization,
								mOrganizations_d_1);

					}

				}

			} catch (Exception e) {
			}

			// es is built index-for-index with mOrganizations_d, so es.get(i) holds the employees
			// under the department at position i.
			for (int i = 0; i < mOrganizations_d.size(); i++) {
				ArrayList<Organization> os = new ArrayList<Organization>();
				Organization mOrganization_i = mOrganizations_d.get(i);

				parserOrganizationE(os, mOrganization_i, mOrganizations);
				es.add(os);

			}

		} else {
			// A non-owner gets mOrganizations_d holding only the root, and one employee list
			// containing themselves.
			ArrayList<Organization> e = new ArrayList<Organization>();
			e.add(organization);
			es.add(e);

		}
		OrganizationInfo organizationInfo = new OrganizationInfo();

		organizationInfo.setmOrganization_d(mOrganizations_d);

		organizationInfo.setmOrganization_e(es);

		return organizationInfo;
	}

	/**
	 * Each child found gets its parent's level plus one and is added directly after it, before its
	 * siblings. This assumes parent codes form a tree.
	 */
	private void parserOrganizationD(ArrayList<Organization> mOrganizations_d,
			Organization organization,
			ArrayList<Organization> mOrganizations_d_1) {

		for (int i = 0; i < mOrganizations_d_1.size(); i++) {

			Organization organization_d_1 = mOrganizations_d_1.get(i);

			if (organization.getCode().equals(organization_d_1.getparentCode())) {
				organization_d_1.setLevel(organization.getLevel() + 1);
				mOrganizations_d.add(organization_d_1);
				parserOrganizationD(mOrganizations_d, organization_d_1,
						mOrganizations_d_1);
			}

		}

	}

	/**
	 * Collects employees ("1") directly under the organization and recurses into child departments
	 * flagged "0", so a list includes employees of all nested departments. Entries with any other
	 * flag are skipped.
	 */
	private void parserOrganizationE(ArrayList<Organization> os,
			Organization organization,
			ArrayList<Organization> mOrganizations_eall) {
		for (int i = 0; i < mOrganizations_eall.size(); i++) {

			Organization e = mOrganizations_eall.get(i);

			if ("1".equals(e.getIsEmployee())
					&& organization.getCode().equals(e.getparentCode())) {

				os.add(e);

			} else if ("0".equals(e.getIsEmployee())
					&& organization.getCode().equals(e.getparentCode())) {
				parserOrganizationE(os, e, mOrganizations_eall);
			}
		}

	}
}
