/*
 * Shows a full-screen popup for choosing an organization node and, optionally, one of its people.
 * The constructor sizes the window and starts an OrganizationSynchronizer, which reports back
 * through handler; only when a result arrives does init build the lists. The left list shows
 * mOrganizations_d as an indented tree, and staffGroups holds, at the same index, the people of
 * each node, shown two per row in the right list. The static index_select_default links the two
 * lists: tapping a node changes it, and both adapters and the OK button read it. OK or a tap on a
 * person reports the choice to OnRequestListener and dismisses the popup.
 */
package com.talnodex.exreport.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.exreport.dao.Organization;
import com.talnodex.exreport.dao.OrganizationInfo;
import com.talnodex.exreport.thread.OrganizationSynchronizer;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织选择窗口
 */
public class OrganizationPopupView extends PopupWindow {
	private View mView;
	private TreeViewAdapter mTreeViewAdapter;
	/**
	 * Static, so the selected row is shared by every instance and kept after dismissal; a new
	 * popup starts at the last choice, which init or notifyDataSetChanged reset to 0 when it no
	 * longer fits the loaded data.
	 */
	private static int index_select_default = 0;
	private int mHeight;
	private int mWidth;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Staff lists indexed like mOrganizations_d: entry i holds the people of tree row i, which
	 * both adapters and the OK button rely on.
	 */
	private ArrayList<ArrayList<Organization>> staffGroups;
	private ArrayList<Organization> mOrganizations_d;
	private ListView mListView_staff;
	private ListView mTreeView_group;
	private Button mButton_ok;
	private ImageView mButton_back;
	private OnRequestListener mOnRequestListener;
	private LocationStaffListAdapter mLocationStaffListAdapter;
	/**
	 * When true the staff list is hidden, so only tree rows can be chosen.
	 */
	private boolean mNotDisplayPeople;

	OrganizationInfo mOrganizationInfo;

	/**
	 * Created without a looper argument, so it runs on the thread that builds the popup. Message
	 * 1, and message 2 with arg1 of 0, carry an OrganizationInfo to load; message 2 with a nonzero
	 * arg1 only shows a network toast and leaves the lists as they were.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mOrganizationInfo = (OrganizationInfo) msg.obj;
				init(mOrganizationInfo);
				break;
			case 2:
				if (msg.arg1 != 0) {
					Toast.makeText(mContext, "网络信号差，请稍后再试", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				mOrganizationInfo = (OrganizationInfo) msg.obj;
				init(mOrganizationInfo);
				break;
			}
		}
	};

	public OnRequestListener getListener() {
		return mOnRequestListener;
	}

	public void setListener(OnRequestListener listener) {
		mOnRequestListener = listener;
	}

	/**
	 * Receives the choice: the list overload gets a whole staff group from OK, and the single
	 * overload gets a node from OK or one person from a staff tap.
	 */
	public interface OnRequestListener {
		public void requestLocation(ArrayList<Organization> list);

		public void requestLocation(Organization organization);
	}

	/**
	 * Enables OK only when the selected index is inside staffGroups and that group has at least
	 * one person, so an empty node cannot be confirmed.
	 */
	private void setButtonEnable() {
		if (index_select_default < staffGroups.size()
				&& (staffGroups.get(index_select_default).size()) > 0) {
			mButton_ok.setEnabled(true);
		} else {
			mButton_ok.setEnabled(false);
		}
	}

	@SuppressLint("NewApi")
	public OrganizationPopupView(Activity context, boolean notDisplayPeople) {
		super(context);
		mContext = context;
		mNotDisplayPeople = notDisplayPeople;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();

		// Window height is the screen height less the status bar, taken as the top of the visible
		// display frame; for example, 1920 px with a frame top of 72 gives 1848.
		Rect frame = new Rect();
		context.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame); // 获取状态栏高度
		int statusBarHeight = frame.top;

		mHeight = dm.heightPixels - statusBarHeight;
		mWidth = dm.widthPixels;
		// 导入布局
		mView = mInflater.inflate(R.layout.exreport_location_popupview, null);
		// 设置窗口的布局
		setContentView(mView);
		// 设置宽度
		this.setWidth(mWidth);
		// 设置高
		this.setHeight(mHeight);

		// Focusable so the popup receives key input while it is shown.
		this.setFocusable(true);
		// 设置窗口动画
		this.setAnimationStyle(R.style.Report_Organization_Anim);
		// 设置背景颜色
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// A fully transparent background, so only the inflated layout is visible.
		setBackgroundDrawable(dw);

		// The cached employee code goes to the synchronizer, whose result reaches handler and then
		// init; until that happens, no list or button is set up.
		String myCode = SharedPreferenceTools.getInstance(context).getCache(
				"employeeCode");
		// 加载组织架构
		new OrganizationSynchronizer(context, handler, myCode, false)
				.synchronize();
	}

	/**
	 * 初始化
	 */
	private void init(OrganizationInfo info) {
		// Takes the lists from the loaded info and clamps the static selection, since a smaller
		// load could leave it past the end.
		staffGroups = info.getmOrganization_e();
		mOrganizations_d = info.getmOrganization_d();
		if (index_select_default >= staffGroups.size()) {
			index_select_default = 0;
		}

		mTreeView_group = (ListView) mView.findViewById(R.id.treeview_group);
		mTreeView_group.setCacheColorHint(0);
		mTreeViewAdapter = new TreeViewAdapter(mContext, mOrganizations_d);
		mTreeView_group.setAdapter(mTreeViewAdapter);
		mTreeView_group
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int index, long arg3) {
						// A new selection redraws both lists: the tree moves its highlight and the
						// staff list shows the new node's people. OK is rechecked for that node.
						index_select_default = index;
						setButtonEnable();
						mTreeViewAdapter.notifyDataSetChanged();
						mLocationStaffListAdapter.notifyDataSetChanged();
					}
				});
		mListView_staff = (ListView) mView.findViewById(R.id.listview_staff);
		mLocationStaffListAdapter = new LocationStaffListAdapter(mContext);
		mListView_staff.setAdapter(mLocationStaffListAdapter);
		if (mNotDisplayPeople) {
			mListView_staff.setVisibility(View.GONE);
		} else {
			mListView_staff.setVisibility(View.VISIBLE);
		}
		// Scrolls the tree to the remembered selection.
		mTreeView_group.setSelection(index_select_default);
		mButton_ok = (Button) mView.findViewById(R.id.btn_organization_ok);
		mButton_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnRequestListener != null) {
					// Both overloads get the same index: first the node's staff group, then the
					// node itself.
					mOnRequestListener.requestLocation(staffGroups
							.get(index_select_default));
					mOnRequestListener.requestLocation(mOrganizations_d
							.get(index_select_default));
				}
				dismiss();
			}
		});
		mButton_back = (ImageView) mView.findViewById(R.id.top_left_imgBtn);
		mButton_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setButtonEnable();
	}

	/**
	 * Pushes new data into the existing adapters without rebuilding views. It uses the adapters
	 * that init creates, so it must only be called after init has run.
	 */
	public void notifyDataSetChanged(OrganizationInfo info) {
		staffGroups = info.getmOrganization_e();
		mOrganizations_d = info.getmOrganization_d();
		if (index_select_default >= staffGroups.size()) {
			index_select_default = 0;
		}
		setButtonEnable();
		mTreeViewAdapter.setData(mOrganizations_d);
		mLocationStaffListAdapter.notifyDataSetChanged();
		mTreeViewAdapter.notifyDataSetChanged();
	}

	/**
	 * ListView适配器
	 */
	class TreeViewAdapter extends BaseAdapter {
		Context context;
		List<Organization> elements;
		ViewHolder holder;
		LayoutInflater inflater;

		public TreeViewAdapter(Context context, List<Organization> elements) {
			this.context = context;
			this.elements = elements;
			inflater = LayoutInflater.from(context);
		}

		public void setData(List<Organization> elements) {
			this.elements = elements;
		}

		@Override
		public int getCount() {
			// A null list shows as empty.
			return elements == null ? 0 : elements.size();
		}

		@Override
		public Object getItem(int position) {
			return elements.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.report_location_group_item, null);
				holder.mLinearLayout = (RelativeLayout) convertView
						.findViewById(R.id.report_linearlayout_group);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.tree_view_item_icon);
				holder.title = (TextView) convertView
						.findViewById(R.id.tree_view_item_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The title adds the size of the staff group at the same position; a node with 12
			// people reads name(12).
			holder.title.setText(elements.get(position).getName() + "("
					+ staffGroups.get(position).size() + ")");
			// Colors are set on every call because rows are recycled: the selected row gets white
			// text on the list background, and the others get black text with no background.
			if (index_select_default == position) {
				holder.title
						.setTextColor(context.getResources().getColor(
								R.color.white));
				holder.mLinearLayout.setBackgroundDrawable(context
						.getResources().getDrawable(
								R.drawable.organizaton_list_bg));
			} else {
				holder.title
						.setTextColor(context.getResources().getColor(
								R.color.black));
				holder.mLinearLayout.setBackgroundDrawable(null);
			}
			// Levels 0 to 4 each pick an icon and indent by 30 px per step, from 30 at level 0 to
			// 150 at level 4. Text size shrinks from 17 to 15.
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) holder.icon
					.getLayoutParams();
			if ((elements.get(position).getLevel()) == 0) {
				holder.icon.setImageResource(R.drawable.red);
				lp1.leftMargin = 30;
				holder.title.setTextSize(17);
			}
			if ((elements.get(position).getLevel()) == 1) {
				holder.icon.setImageResource(R.drawable.yellow);
				lp1.leftMargin = 60;
				holder.title.setTextSize(16);
			}
			if ((elements.get(position).getLevel()) == 2) {
				holder.icon.setImageResource(R.drawable.green);
				lp1.leftMargin = 90;
				holder.title.setTextSize(15);
			}
			if ((elements.get(position).getLevel()) == 3) {
				holder.icon.setImageResource(R.drawable.blue);
				lp1.leftMargin = 120;
				holder.title.setTextSize(15);
			}
			if ((elements.get(position).getLevel()) == 4) {
				holder.icon.setImageResource(R.drawable.gray);
				lp1.leftMargin = 150;
				holder.title.setTextSize(15);
			}

			return convertView;
		}

		class ViewHolder {
			RelativeLayout mLinearLayout;
			ImageView icon;
			TextView title;
		}
	}

	public class LocationStaffListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public LocationStaffListAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Two people per row, so the row count is the group size halved and rounded up: 5
			// people give 3 rows and 4 give 2. An index past staffGroups gives no rows.
			if (index_select_default >= staffGroups.size()) {
				return 0;
			}
			int size = staffGroups.get(index_select_default).size();
			return size % 2 == 0 ? size / 2 : size / 2 + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.exreport_location_staff_item, null);
				holder = new ViewHolder();
				holder.textView_name_0 = (TextView) convertView
						.findViewById(R.id.staff_name_0);
				holder.imageview_trojectory_0 = (ImageView) convertView
						.findViewById(R.id.imageview_staff_trojectory_0);
				holder.textView_name_1 = (TextView) convertView
						.findViewById(R.id.staff_name_1);
				holder.imageview_trojectory_1 = (ImageView) convertView
						.findViewById(R.id.imageview_staff_trojectory_1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Visibility is reset on every call, since a recycled view may have hidden its right
			// cell when it last showed the final row of an odd-sized group.
			holder.textView_name_1.setVisibility(View.VISIBLE);
			holder.imageview_trojectory_1.setVisibility(View.GONE);
			holder.imageview_trojectory_0.setVisibility(View.GONE);

			// Captured for the click listeners, which read staffGroups and index_select_default at
			// click time, not at bind time.
			final int index = position;
			holder.textView_name_0.setText(staffGroups.get(
					index_select_default).get(position * 2).getName());
			holder.textView_name_0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnRequestListener != null) {
						mOnRequestListener.requestLocation(staffGroups.get(
								index_select_default).get(index * 2));
					}
					dismiss();
				}
			});

			// The last row of an odd-sized group has only a left person. With 5 people, row 2
			// shows index 4 and hides the right cell, since 5 / 2 is 2.
			if (staffGroups.get(index_select_default).size() % 2 == 1
					&& position == staffGroups.get(index_select_default).size() / 2) {
				holder.textView_name_1.setVisibility(View.INVISIBLE);
				holder.imageview_trojectory_1.setVisibility(View.INVISIBLE);
			} else {
				holder.textView_name_1.setText(staffGroups.get(
						index_select_default).get(position * 2 + 1).getName());
				holder.textView_name_1
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mOnRequestListener != null) {
									mOnRequestListener
											.requestLocation(staffGroups
													.get(index_select_default)
													.get(index * 2 + 1));
								}
								dismiss();
							}
						});
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView textView_name_0;
			public TextView textView_name_1;
			public ImageView imageview_trojectory_0;
			public ImageView imageview_trojectory_1;
		}
	}
}
