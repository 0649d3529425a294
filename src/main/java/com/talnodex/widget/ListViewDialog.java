/*
 * Shows a title-less dialog whose content layout and inner ListView come from resource ids, and
 * passes each row click to one listener. onCreate reads the adapter and tag fields once when it
 * builds the view, so callers set them, and the listener, before the dialog is first shown. The
 * click arguments reach the listener unchanged.
 */
package com.talnodex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * 通用对话框类
 */
public class ListViewDialog extends Dialog implements OnItemClickListener {

    /**
     * Layout resource id given to setContentView; the one-argument constructor leaves it and
     * mListId at 0.
     */
    private int mId;
    private ListView mListView;
    private BaseAdapter mAdapter;
    private ListViewDialogListener mListener;
    private int mTag;
    private int mListId;

    public interface ListViewDialogListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id);
    }

    public ListViewDialog(Context context) {
        super(context);
    }

    public ListViewDialog(Context context, int layout_id, int listView_id) {
        super(context);
        this.mId = layout_id;
        this.mListId = listView_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mId);
        mListView = (ListView) findViewById(mListId);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        // The tag is boxed as an Integer here, which getListTag unboxes; setListTag calls after
        // creation do not reach the view.
        mListView.setTag(mTag);

    }

    public void setListTag(int tag) {
        this.mTag = tag;
    }

    /**
     * Reads the tag back from the ListView, so it works only after onCreate has run.
     */
    public int getListTag() {
        return (Integer) mListView.getTag();
    }

    public void setAdapter(BaseAdapter adapter) {
        this.mAdapter = adapter;
    }

    public void setListener(ListViewDialogListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // mListener is called directly, so it must be set before the first row click.
        mListener.onItemSelected(parent, view, position, id);
    }
}
