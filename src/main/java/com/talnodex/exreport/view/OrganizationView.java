/*
 * Shows a popup with two lists. The left list shows organizations, indented by level. The right
 * list shows the members of the selected organization, two to a row. The static
 * index_select_default links the two: tapping a left row stores that row, highlights it and makes
 * the right list redraw from organizationGroups at that index. Tapping a member's name or icon, or
 * the OK button, calls the OnRequestListener and dismisses the popup. mOrganizations_d and
 * organizationGroups are read as parallel lists, so left row i pairs with group i.
 */
package com.talnodex.exreport.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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

import cn.talnodex.fuda.salemap.R;

import com.talnodex.exreport.dao.Organization;
import com.talnodex.exreport.dao.OrganizationInfo;

import java.util.ArrayList;
import java.util.List;

public class OrganizationView extends PopupWindow
{
	private Context context;

	private TreeViewAdapter mTreeViewAdapter;

	/**
	 * Left list, showing the organizations in mOrganizations_d.
	 */
	private ListView mTreeView_group;

	/**
	 * Right list, showing the members of the selected group in pairs.
	 */
	private ListView mListView_staff;

	private LocationStaffListAdapter mLocationStaffListAdapter;

	/**
	 * Rows of the left list; each entry's level sets its icon and indent.
	 */
	private ArrayList<Organization> mOrganizations_d;

	/**
	 * One member list per left row, at the same index; the selected one feeds the right list and
	 * the OK button.
	 */
	private ArrayList<ArrayList<Organization>> organizationGroups;

	/**
	 * The click handlers call this without a null check, so setListener must be called before the
	 * user can tap.
	 */
	private OnRequestListener listener;
	/**
	 * Enabled only while the selected group has at least one member; see setButtonEnable.
	 */
	private Button mButton_ok;

	private TextView mButton_back;

	/**
	 * Receives the user's choice. The list overload gets a whole group from the OK button, and the
	 * single overloads get the one member whose name or icon was tapped.
	 */
	public interface OnRequestListener
	{
		public void requestLocation(ArrayList<Organization> organizations);

		public void requestLocation(Organization organization);

		public void requestTrojectory(Organization organization);
	}

	/**
	 * Binds one row per organization: its name with the size of its group, a highlight when
	 * selected, and an icon, indent and text size by level.
	 */
	class TreeViewAdapter extends BaseAdapter
	{
		Context context;

		List<Organization> elements;

		LayoutInflater inflater;
		/**
		 * A single field that is reassigned on every getView call, so it only holds the current
		 * row's views during that call.
		 */
		ViewHolder holder;

		public TreeViewAdapter(Context context, List<Organization> elements)
		{
			this.context = context;
			this.elements = elements;
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * Does not notify the list; the caller must call notifyDataSetChanged afterwards, as
		 * notifyDataSetChanged(OrganizationInfo) does.
		 */
		public void setData(List<Organization> elements)
		{
			this.elements = elements;
		}

		@Override
		public int getCount()
		{
			return elements == null ? 0 : elements.size();
		}

		@Override
		public Object getItem(int postion)
		{
			return elements.get(postion);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates and caches the child views only for a new row; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.report_location_group_item, null);
				holder.mLinearLayout = (RelativeLayout) convertView.findViewById(R.id.report_linearlayout_group);
				holder.icon = (ImageView) convertView.findViewById(R.id.tree_view_item_icon);
				holder.title = (TextView) convertView.findViewById(R.id.tree_view_item_title);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// The count comes from the parallel group, so a name such as "Sales" with three
			// members shows "Sales(3)"; organizationGroups needs at least as many entries as
			// elements.
			holder.title.setText(elements.get(position).getName() + "(" + organizationGroups.get(position).size() + ")");
			// The else branch resets recycled rows to transparent, so an old highlight does not
			// remain on them.
			if (index_select_default == position)
			{
				holder.mLinearLayout.setBackgroundColor(context.getResources().getColor(R.color.report_gray));
			}
			else
			{
				holder.mLinearLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			}
			// Levels 0 to 4 step the left margin by 30 (30, 60, 90, 120, 150) and shrink the text
			// from 17 to 15. A level outside 0–4 keeps whatever icon, margin and size the recycled
			// row had.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
			if (elements.get(position).getLevel() == 0)
			{
				holder.icon.setImageResource(R.drawable.red);
				lp.leftMargin = 30;
				holder.title.setTextSize(17);
			}
			if (elements.get(position).getLevel() == 1)
			{
				holder.icon.setImageResource(R.drawable.yellow);
				lp.leftMargin = 60;
				holder.title.setTextSize(16);
			}
			if (elements.get(position).getLevel() == 2)
			{
				holder.icon.setImageResource(R.drawable.green);
				lp.leftMargin = 90;
				holder.title.setTextSize(15);
			}
			if (elements.get(position).getLevel() == 3)
			{
				holder.icon.setImageResource(R.drawable.blue);
				lp.leftMargin = 120;
				holder.title.setTextSize(15);
			}
			if (elements.get(position).getLevel() == 4)
			{
				holder.icon.setImageResource(R.drawable.gray);
				lp.leftMargin = 150;
				holder.title.setTextSize(15);
			}
			return convertView;
		}

		// 优化listview布局
		class ViewHolder
		{
			RelativeLayout mLinearLayout;
			ImageView icon;
			TextView title;
		}
	}

	/**
	 * Lays out the selected group in rows of two members, reading organizationGroups and
	 * index_select_default at bind and click time.
	 */
	public class LocationStaffListAdapter extends BaseAdapter
	{
		// holder层使convertView变为局部变量，使复用页面避免被其它全局变量影响
		public class ViewHolder
		{
			public ImageView imageview_trojectory_1;
			public TextView textView_name_1;
			public ImageView imageview_trojectory_0;
			public TextView textView_name_0;
		}

		private Context context;

		private LayoutInflater mInflater;

		public LocationStaffListAdapter(Context context)
		{
			// 获取LayoutInflater的实例
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		// Listview最大行数
		@Override
		public int getCount()
		{
			// Rounds half the group size up: 5 members give 3 rows, 4 give 2 and 0 give none.
			int size = organizationGroups.get(index_select_default).size();
			return size % 2 == 0 ? size / 2 : size / 2 + 1;
		}

		@Override
		public Object getItem(int arg0)
		{
			// Rows are not looked up as items; clicks are handled by the listeners set in getView.
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		// 填充listview内容
		public View getView(final int position, View convertView, ViewGroup arg2)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				// 调用LayoutInflater的实例填充item布局
				convertView = mInflater.inflate(R.layout.exreport_location_staff_item, null);
				holder = new ViewHolder();
				holder.textView_name_0 = (TextView) convertView.findViewById(R.id.staff_name_0);
				holder.imageview_trojectory_0 = (ImageView) convertView.findViewById(R.id.imageview_staff_trojectory_0);
				holder.textView_name_1 = (TextView) convertView.findViewById(R.id.staff_name_1);
				holder.imageview_trojectory_1 = (ImageView) convertView.findViewById(R.id.imageview_staff_trojectory_1);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row may have had the right name and icon hidden, so they are shown again
			// before binding.
			holder.textView_name_1.setVisibility(View.VISIBLE);
			holder.imageview_trojectory_1.setVisibility(View.VISIBLE);

			int size = organizationGroups.get(index_select_default).size();

			// Each listener resolves its member when clicked, from the group selected at that
			// moment, using the row index captured here.
			final int index = position;
			holder.imageview_trojectory_0.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Left cell of row n is member 2n, right cell is 2n+1; row 1 shows members 2
					// and 3. The icon requests by requestTrojectory and the name by
					// requestLocation.
					listener.requestTrojectory(organizationGroups.get(index_select_default).get(index * 2));
					dismiss();
				}
			});
			holder.textView_name_0.setText(organizationGroups.get(index_select_default).get(position * 2).getName());
			holder.textView_name_0.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listener.requestLocation(organizationGroups.get(index_select_default).get(index * 2));
					dismiss();
				}
			});

			// With an odd count the last row has no right member: for size 5, row 2 (5/2) hides
			// the right cell. INVISIBLE keeps its space so the left cell stays aligned.
			if (size % 2 == 1 && position == size / 2)
			{
				holder.textView_name_1.setVisibility(View.INVISIBLE);
				holder.imageview_trojectory_1.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.textView_name_1.setText(organizationGroups.get(index_select_default).get(position * 2 + 1).getName());
				holder.textView_name_1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						listener.requestLocation(organizationGroups.get(index_select_default).get(index * 2 + 1));
						dismiss();
					}
				});

				holder.imageview_trojectory_1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						listener.requestTrojectory(organizationGroups.get(index_select_default).get(index * 2 + 1));
						dismiss();
					}
				});
			}

			return convertView;
		}

	}

	/**
	 * Static, so it is shared by every instance and outlives a popup; reopening shows the last
	 * selection unless the new data is too short.
	 */
	private static int index_select_default = 0;

	public OrganizationView(Context context)
	{
	}

	/**
	 * Reads organizationGroups at the selected index, so it needs at least one group to be
	 * present.
	 */
	private void setButtonEnable()
	{
		if (organizationGroups.get(index_select_default).size() > 0)
		{
			mButton_ok.setEnabled(true);
		}
		else
		{
			mButton_ok.setEnabled(false);
		}
	}

	/**
	 * Order matters here: organizationGroups is loaded and the index clamped before any adapter is
	 * created, since both adapters read them. mButton_ok is found before the final setButtonEnable
	 * call, which uses it.
	 */
	@SuppressLint("NewApi")
	public OrganizationView(final Context context, int height, int width, OrganizationInfo info)
	{
		super(context);

		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		organizationGroups = info.getmOrganization_e();
		// A stored selection beyond the new data falls back to the first group; index 4 with 3
		// groups becomes 0.
		if (index_select_default >= organizationGroups.size())
		{
			index_select_default = 0;
		}
		mOrganizations_d = info.getmOrganization_d();
		mView = inflater.inflate(R.layout.exreport_location_popupview, null);
		mTreeView_group = (ListView) mView.findViewById(R.id.treeview_group);
		// A transparent cache color hint, so the list does not flash a solid background while
		// scrolling.
		mTreeView_group.setCacheColorHint(0x00);
		mTreeViewAdapter = new TreeViewAdapter(context, mOrganizations_d);
		mTreeView_group.setAdapter(mTreeViewAdapter);
		mTreeView_group.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int arg2, long id)
			{

				// arg2 is the tapped row; storing it in the static field redirects both adapters.
				index_select_default = arg2;

				setButtonEnable();

				// The tree redraws to move the highlight, and the staff list recounts its rows for
				// the new group.
				mTreeViewAdapter.notifyDataSetChanged();
				mLocationStaffListAdapter.notifyDataSetChanged();
			}
		});

		mListView_staff = (ListView) mView.findViewById(R.id.listview_staff);
		mLocationStaffListAdapter = new LocationStaffListAdapter(context);
		mListView_staff.setAdapter(mLocationStaffListAdapter);

		this.setContentView(mView);
		this.setWidth(width);
		this.setHeight(height);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.Report_Organization_Anim);
		ColorDrawable dw = new ColorDrawable(0x0000);
		// PopupWindow needs a background drawable to close on outside touches and the back key on
		// older platforms; this one is transparent.
		this.setBackgroundDrawable(dw);

		// Scrolls the left list so the stored selection is in view.
		mTreeView_group.setSelection(index_select_default);

		mButton_ok = (Button) mView.findViewById(R.id.btn_organization_ok);
		mButton_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sends the whole selected group, which the enable check guarantees is not empty.
				listener.requestLocation(organizationGroups.get(index_select_default));
				dismiss();
			}
		});

		mButton_back = (TextView) mView.findViewById(R.id.top_left_imgBtn);

		mButton_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		setButtonEnable();
	}

	/**
	 * Swaps in new data. The staff adapter reads organizationGroups directly, so only the tree
	 * adapter needs setData. The selected index is reset only when it is outside the new data.
	 */
	public void notifyDataSetChanged(OrganizationInfo info)
	{
		organizationGroups = info.getmOrganization_e();
		mOrganizations_d = info.getmOrganization_d();
		if (index_select_default >= organizationGroups.size())
		{
			index_select_default = 0;
		}
		// The index is clamped before this call, because setButtonEnable reads the group at that
		// index.
		setButtonEnable();
		mTreeViewAdapter.setData(mOrganizations_d);
		mLocationStaffListAdapter.notifyDataSetChanged();
		mTreeViewAdapter.notifyDataSetChanged();
	}

	public OnRequestListener getListener()
	{
		return listener;
	}

	/**
	 * Must be called before the popup takes taps; every click path calls the listener.
	 */
	public void setListener(OnRequestListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Root of the inflated layout, used as the popup's content view.
	 */
	private View mView;
}
