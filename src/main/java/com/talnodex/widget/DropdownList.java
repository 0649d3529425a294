/*
 * A TextView that opens a ListViewDialog list when tapped. Every constructor ends in init, which
 * creates the dialog and sets the click handler. setAdapter fills the list. The wrapper added in
 * setListener passes each pick to the caller, copies the picked row's text into this view and
 * closes the dialog.
 */
package com.talnodex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.widget.ListViewDialog.ListViewDialogListener;

public class DropdownList extends TextView implements OnClickListener {
	private ListViewDialog mListViewDialog;
	private Context mContext;
	private DropdownListListener mDropdownListListener;

	public DropdownList(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public DropdownList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public DropdownList(Context context, AttributeSet attrs,int attr) {
		super(context, attrs,attr);
		mContext = context;
		init();
	}
	public void init() {
		mListViewDialog = new ListViewDialog(mContext, R.layout.layout_list_caslist,
				R.id.lv_caslist);
		setOnClickListener(this);
	}
	
	/**
	 * The list tag is kept by the dialog; these two methods only pass it through.
	 */
	public void setListTag(int listTag){
		mListViewDialog.setListTag(listTag);
	}
	
	public int getListTag(){
		return mListViewDialog.getListTag();
	}
	
	@Override
	public void onClick(View v) {
		// Opens only when the dialog is not already showing, so repeated taps do not call show
		// again.
		if (mListViewDialog != null
				&& !mListViewDialog.isShowing()) {
			mListViewDialog.show();
		}
	}

	/**
	 * Clears only the shown text; the adapter and list tag stay as they are.
	 */
	public void clean() {
		setText("");
	}
	
	public void setAdapter(BaseAdapter adapter){
		mListViewDialog.setAdapter(adapter);
	}
	
	/**
	 * The text updates on a pick only after this is called, because the update lives in the
	 * wrapper it installs.
	 */
	public void setListener(final DropdownListListener dropdownListListener){
		mDropdownListListener = dropdownListListener;
		mListViewDialog.setListener(new ListViewDialogListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The caller's listener runs before the text changes, so during that call getText
				// still returns the old value.
				mDropdownListListener.onItemSelected(adapterView, view, position, id);
				// Each row view must be a TextView, or this cast fails.
				setText(((TextView)view).getText());
				if (mListViewDialog != null
						&& mListViewDialog.isShowing()) {
					mListViewDialog.dismiss();
				}
			}
		});
	}
	
	public interface DropdownListListener{
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id);
	}
}
