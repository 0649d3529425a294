/*
 * Shows image paths in a swipeable pager, one ImageDetailFragment per path, with a "position /
 * total" indicator and an optional delete button. Deleting removes the file through
 * Tools.deleteFile and drops the entry from mData, recording its position and path in two parallel
 * lists. The back button, the back key, or deleting the last image calls sendResult, which returns
 * those lists to the caller as int and String arrays under result code INTENT_CAMERA_DETAIL. The
 * current page, the remaining paths and the recorded deletions survive activity recreation through
 * the saved state bundle.
 */
package com.talnodex.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.util.Tools;
import com.talnodex.widget.HackyViewPager;
import com.talnodex.widget.ImageDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Result code passed to setResult in place of a standard result constant, so the caller must
     * check for this value.
     */
    public static final int INTENT_CAMERA_DETAIL = 2;
    private HackyViewPager mPager;
    private ImagePagerAdapter mAdapter;
    /**
     * Start page comes from EXTRA_IMAGE_INDEX, defaulting to 0; a saved position replaces it when
     * the activity is recreated.
     */
    private int mPagerPosition;

    private ImageView mBtnBack;

    private ImageView mBtnDelete;
    private TextView mIndicator;

    /**
     * Page last reported by onPageSelected, starting at 0; delete() removes the entry at this
     * position.
     */
    private int mIndex;

    /**
     * Each position is an index into mData as it stood at that deletion, not into the caller's
     * original array. Example: deleting position 1 twice from [a, b, c] records 1, 1 and the paths
     * b, c.
     */
    private List<Integer> mIndexList = new ArrayList<>();

    /**
     * Kept parallel to mIndexList, so entry k of each describes the same deletion.
     */
    private List<String> mUrlList = new ArrayList<>();

    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_BOOL_DELETE = "isDelete";

    public static final String INTENT_LOCAL_PIC_DELETE_PATH = "path";
    public static final String INTENT_LOCAL_PIC_DELETE_INDEX = "index";

    private static final String STATE_POSITION = "STATE_POSITION";
    private static final String STATE_DATA = "STATE_DATA";
    private static final String STATE_DELETED_INDEXES = "STATE_DELETED_INDEXES";
    private static final String STATE_DELETED_PATHS = "STATE_DELETED_PATHS";

    /**
     * Defaults to true, so the delete button shows unless the caller passes false.
     */
    private boolean isDelete = true;

    /**
     * The adapter gets this same list object, so removals here change what the adapter holds.
     */
    private ArrayList<String> mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        mPagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        // Callers must supply EXTRA_IMAGE_URLS, because the array is walked before any saved state
        // is checked.
        String[] imageUrls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        isDelete = getIntent().getBooleanExtra(EXTRA_IMAGE_BOOL_DELETE, true);
        mData = new ArrayList<>();
        for (int i = 0; i < imageUrls.length; i++) {
            mData.add(imageUrls[i]);
        }
        // Restored state replaces the intent's list, so images deleted before recreation stay gone
        // and earlier deletions still reach the result.
        if (savedInstanceState != null && savedInstanceState.getStringArrayList(STATE_DATA) != null) {
            mData = savedInstanceState.getStringArrayList(STATE_DATA);
            mIndexList = savedInstanceState.getIntegerArrayList(STATE_DELETED_INDEXES);
            mUrlList = savedInstanceState.getStringArrayList(STATE_DELETED_PATHS);
        }
        mBtnDelete = (ImageView) findViewById(R.id.btn_image_detail_delete);
        mBtnDelete.setOnClickListener(this);
        if (isDelete) {
            mBtnDelete.setVisibility(View.VISIBLE);
        } else {
            mBtnDelete.setVisibility(View.GONE);
        }
        mBtnBack = (ImageView) findViewById(R.id.btn_image_detail_back);
        mBtnBack.setOnClickListener(this);
        mPager = (HackyViewPager) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mData);
        mPager.setAdapter(mAdapter);
        mIndicator = (TextView) findViewById(R.id.indicator);
        // Shows page 1 at first; the listener is registered before setCurrentItem below, so a
        // nonzero start page updates both this text and mIndex.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        mIndicator.setText(text);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                mIndicator.setText(text);
                mIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        if (savedInstanceState != null) {
            mPagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        mPager.setCurrentItem(mPagerPosition);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The deletion lists go out as new ArrayLists because the bundle methods take ArrayList,
        // not List.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
        outState.putStringArrayList(STATE_DATA, mData);
        outState.putIntegerArrayList(STATE_DELETED_INDEXES, new ArrayList<>(mIndexList));
        outState.putStringArrayList(STATE_DELETED_PATHS, new ArrayList<>(mUrlList));
    }

    /**
     * Reuses the launching intent as the result and copies both lists into arrays in recorded
     * order; with no deletions both arrays are empty.
     */
    private void sendResult() {
        Intent intent = getIntent();
        int[] deletedIndexes = new int[mIndexList.size()];
        String[] deletedPaths = new String[mUrlList.size()];

        for (int i = 0; i < deletedIndexes.length; i++) {
            deletedIndexes[i] = mIndexList.get(i);
        }
        for (int i = 0; i < deletedPaths.length; i++) {
            deletedPaths[i] = mUrlList.get(i);
        }
        intent.putExtra(INTENT_LOCAL_PIC_DELETE_INDEX, deletedIndexes);
        intent.putExtra(INTENT_LOCAL_PIC_DELETE_PATH, deletedPaths);
        setResult(INTENT_CAMERA_DETAIL, intent);
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<String> fileList;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        public void updata(ArrayList<String> fileList) {
            this.fileList = fileList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages, which delete() relies on after it sets mData to
            // null.
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = fileList.get(position);
            return ImageDetailFragment.newInstance(url);
        }

        @Override
        //让fragment能进行更新.
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged discard and rebuild the
            // pages, so pages after a removed image show their shifted paths.
            return POSITION_NONE;
        }

    }

    private void delete() {
        // With nothing left, mData becomes null, the adapter counts 0 and the block below closes
        // the activity.
        if (mData.size() == 0) {
            mData = null;
        } else {
            // The position and path are recorded before the removal, while mData.get(mIndex) still
            // returns the deleted path.
            mIndexList.add(mIndex);
            mUrlList.add(mData.get(mIndex));
            Tools.deleteFile(mData.get(mIndex));
            mData.remove(mIndex);
        }
        mAdapter.updata(mData);
        // Shows 0 when empty, otherwise mIndex + 1; deleting page 2 of 3 (mIndex 1) shows "2 / 2".
        CharSequence text = getString(R.string.viewpager_indicator, mPager.getAdapter().getCount() == 0 ? 0 : mIndex + 1, mPager.getAdapter().getCount());
        mIndicator.setText(text);
        // Removing the last image returns the result and closes the activity without a further
        // tap.
        if (mPager.getAdapter().getCount() == 0) {
            sendResult();
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_image_detail_delete:
                delete();
                break;
            case R.id.btn_image_detail_back:
                sendResult();
                ImagePagerActivity.this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        // Every key, back included, returns false; only back also sends the result and finishes.
        if (keyCoder == KeyEvent.KEYCODE_BACK) {
            sendResult();
            ImagePagerActivity.this.finish();
        }
        return false;
    }
}
