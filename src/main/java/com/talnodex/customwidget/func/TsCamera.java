/*
 * Photo field widget whose pictures live in mDataList, a list of PicInfo entries shown by a
 * PhotoAdapter in a GridView, where state 1 marks a picture and state 0 the trailing add slot. In
 * edit mode, add starts the list with one add slot and requires the activity to implement
 * CarameCallBack, which is asked to open the camera when the slot is tapped and later calls
 * addPicture to fill it. After each change, checkState appends a fresh slot until mLimit entries
 * exist and resizes the grid. getValue and getInfoValue join the bare file names of filled entries
 * with semicolons, and uploadImage records them through InfoDataManager before starting an
 * ImageUploader. detailAdd builds a read-only grid from stored names instead.
 */
package com.talnodex.customwidget.func;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.PhotoAdapter;
import com.talnodex.application.SOSApplication;
import com.talnodex.camera.ImagePagerActivity;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.convertible.CarameCallBack;
import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.dao.PicInfo;
import com.talnodex.user.UserInfo;
import com.talnodex.userdefined.photomessage.ImageUploader;
import com.talnodex.userdefined.photomessage.InfoDataManager;
import com.talnodex.util.CardDetailView;
import com.talnodex.util.DateTool;
import com.talnodex.util.Tools;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class TsCamera extends AbstractWidget implements AdapterView.OnItemClickListener {
	private CarameCallBack m_act;
	private int m_selpic = 0;
	private GridView mGridView;
	/**
	 * Grid position of the last tapped entry, recorded by onItemClick.
	 */
	private int mIndex;
	private List<PicInfo> mDataList;
	/**
	 * Defaults to 5 and is overridden by the JSON "limit" key; checkState stops adding slots once
	 * the list reaches this size.
	 */
	private int mLimit = 5;
	private PhotoAdapter mAdapter;
	private String m_text = "";
	private boolean visibility = true;
	/**
	 * Set only by detailAdd when the activity lacks CarameCallBack; onItemClick then uses it to
	 * open the image pager directly.
	 */
	private Activity act;
	/**
	 * Per-row height passed through Tools.dip2px; the grid height is the row count times this.
	 */
	private final int HEIGHT_BASE_GRIDVIEW = 80;
	private boolean isDetail = false;
	/**
	 * Row id returned by insertImgData, written into each picture row and passed to ImageUploader.
	 */
	private long id;// 外键 id
	private final String pathImg = Environment.getExternalStorageDirectory() + "/talnodex/pictmp/";

	public TsCamera(Element item) {
		super(item);
	}

	public void setVisibility(boolean visibility) {
		this.visibility = visibility;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public void add(Activity act, LinearLayout layout) {
		LinearLayout ctrl = (LinearLayout) View.inflate(act, R.layout.tsctrl_tscamera, null);
		// The cast throws ClassCastException if the activity does not implement CarameCallBack.
		m_act = (CarameCallBack) act;
		TextView tv = (TextView) ctrl.findViewById(R.id.tv_photo_info);
		mGridView = (GridView) ctrl.findViewById(R.id.grid_photo);
		String value = m_item.attributeValue("value");
		JSONObject json;
		try {
			json = new JSONObject(value);
			m_text = json.getString("text");
			if (!json.isNull("limit")) {
				mLimit = json.getInt("limit");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		tv.setText(m_text);
		mDataList = new ArrayList<PicInfo>();
		// The list starts with one empty state 0 entry, the add slot that opens the camera.
		PicInfo photo = new PicInfo();
		photo.setPath("");
		photo.setState(0);
		mDataList.add(photo);
		mAdapter = new PhotoAdapter(m_act, mDataList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setSelector(new ColorDrawable(0));// 点击后的颜色
		// With visibility off the view is built but not attached, so the list and adapter still
		// exist for later calls.
		if (visibility) {
			layout.addView(ctrl);
		}
	}

	public Element getDefaultValue() {
		changeOriginal(m_item);
		return m_item;
	}

	@Override
	public boolean detailAdd(Activity act, LinearLayout layout) {
		boolean rs = false;
		LinearLayout ctrl = (LinearLayout) View.inflate(act, R.layout.detail_tscamera, null);
		if (act instanceof CarameCallBack) {
			m_act = (CarameCallBack) act;
		} else {
			this.act = act;
		}
		isDetail = true;
		TextView tv = (TextView) ctrl.findViewById(R.id.tscamera_textview);
		mGridView = (GridView) ctrl.findViewById(R.id.grid_photo);
		String[] images = null;
		String text = "";
		// With infoValue present, names come from the value attribute; otherwise they come from
		// text and are rewritten with the user's entPicPath via CardDetailView. For example,
		// "a.jpg;b.jpg" splits into two names.
		if (m_item.attribute("infoValue") != null) {// 判断是否有infoValue
			text = m_item.attributeValue("value");// 获取图片名称值
			if (!TextUtils.isEmpty(text)) {
				images = text.split(";");
			} else {
				images = null;
			}

		} else if (m_item.attribute("text") != null) {// 判断是否有text
			text = m_item.attributeValue("text");
			if (!TextUtils.isEmpty(text)) {
				images = text.split(";");
			} else {
				images = null;
			}
			// 获取企业图片路径
			UserInfo.UserInfoDao dao = new UserInfo.UserInfoDaoImpl(act.getApplicationContext());
			// Without stored user info, the names are left as they are.
			UserInfo info = dao.getUserInfoByAccount(PersistentSharedConfig.getUserId(act.getApplicationContext()));
			if (null != info) {
				String entPicPath = info.getEntPicPath();
				if (images != null && images.length > 1) {// 当图片存在多张时
					for (int i = 0; i < images.length; i++) {
						images[i] = CardDetailView.transformationPhotoPath(entPicPath, images[i]);
					}
				} else if (images != null && images.length == 1) {
					images[0] = CardDetailView.transformationPhotoPath(entPicPath, images[0]);
				}				
			}

		}
		ArrayList<String> path = new ArrayList<String>();
		mDataList = new ArrayList<PicInfo>();
		if (images != null && images.length > 1) {// 当图片存在多张时
			for (String image : images) {
				path.add(image);
				PicInfo photo = new PicInfo();
				if (image.contains("/")) {
					photo.setPath(Config.getPhotoUrl() + image);
				} else {
					photo.setPath("file://" + pathImg + image);
				}
				photo.setState(1);
				mDataList.add(photo);
			}
		} else if (images != null && images.length == 1) {
			path.add(images[0]);
			PicInfo photo = new PicInfo();
			if (images[0].contains("/")) {
				photo.setPath(Config.getPhotoUrl() + images[0]);
			} else {
				photo.setPath("file://" + pathImg + images[0]);
			}
			photo.setState(1);
			mDataList.add(photo);
		} else {
			mGridView.setVisibility(View.GONE);
		}
		String value = m_item.attributeValue("original");
		JSONObject json;
		try {
			json = new JSONObject(value);
			m_text = json.getString("text");
			if (!json.isNull("limit")) {
				mLimit = json.getInt("limit");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		tv.setText(m_text);
		// Detail height assumes three columns; for example, 4 pictures give 4/3+1 = 2 rows, so
		// twice the converted row height.
		int numColumns = 3;
		int numRow = 0;
		if (mDataList.size() % numColumns == 0) {
			numRow = mDataList.size() / numColumns;
		} else {
			numRow = mDataList.size() / numColumns + 1;
		}
		int height = numRow * Tools.dip2px(act, HEIGHT_BASE_GRIDVIEW);
		mGridView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, height));
		
		mAdapter = new PhotoAdapter(SOSApplication.getAppContext(), mDataList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setSelector(new ColorDrawable(0));// 点击后的颜色
		mAdapter.notifyDataSetChanged();
		
		// Attached only when the source text was non-empty and at least one picture exists.
		if (!TextUtils.isEmpty(text) && mDataList.size() > 0) {
			layout.addView(ctrl);
			rs = true;
		}
		return rs;
	}

	public void updateValue() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fills the last entry, expected to be the add slot, so the list must not be empty; checkState
	 * then appends a new slot unless the limit is reached.
	 */
	public void addPicture(String picfile) {
		mDataList.get(mDataList.size() - 1).setPath(picfile);
		mDataList.get(mDataList.size() - 1).setState(1);
		checkState();
		mAdapter.notifyDataSetChanged();
	}

	public void deletePicture(String[] picfile) {
		if (picfile == null || picfile != null && picfile.length == 0) {
			return;
		}
		for (int i = mDataList.size() - 1; i >= 0; i--) {
			PicInfo data = mDataList.get(i);
			for (int j = 0; j < picfile.length; j++) {
				if (picfile[j].equals("file:///" + data.getPath())) {
					mDataList.remove(data);
				}
			}
		}
		// After removals, checkState restores an add slot if none remains.
		checkState();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public Element getValue() {
		String rs = "";
		PicInfo data;
		for (int i = 0; mDataList != null && i < mDataList.size(); i++) {
			data = mDataList.get(i);
			if (data.getState() == 1) {
				String str = data.getPath();
				// Only the part after the last slash is kept; for example, paths ending "/a.jpg"
				// and "/b.jpg" give "a.jpg;b.jpg" once the trailing semicolon is cut.
				str = str.substring(str.lastIndexOf("/") + 1, str.length());
				rs += str + ";";
			}
		}
		if (rs.length() > 0) {
			rs = rs.substring(0, rs.length() - 1);
		}
		m_item.setAttributeValue("value", rs);
		return m_item;
	}

	/**
	 * Stores the new row id via setId, which insertImgDlData then writes into each picture row, so
	 * this must run first.
	 */
	public void insertImgData(String code) {
		ContentValues data = new ContentValues();
		data.put("code", code);
		data.put("name", "业务数据拍照");
		data.put("renderTime", DateTool.showTime().toString());
		data.put("off_line_identification", "-1");
		InfoDataManager manager = new InfoDataManager(m_act.getApplicationContext());
		long id = manager.insertData(data);
		setId(id);
	}

	public void insertImgDlData(String filepath, String filename) {
		ContentValues cv = new ContentValues();
		cv.put("description", "动态数据图片");
		cv.put("category", "");
		cv.put("categoryName", "");
		cv.put("picPath", filepath);
		cv.put("picName", filename);
		cv.put("photo_msg_id", getId());
		InfoDataManager manager = new InfoDataManager(m_act.getApplicationContext());
		manager.insertDlData(cv);
	}

	@Override
	public String getShowInfo() {
		return "";
	}

	@Override
	public String getErrorInfo() {
		return m_errorinfo;
	}

	@Override
	public String getCalcValue(String code) {
		return code.equals(metadata_column_code) ? "" : null;
	}

	@Override
	public void clearWidgetValue() {
		if (mGridView != null && mAdapter != null) {
			// After clearing, checkState finds no add slot and appends one, provided mLimit is
			// above zero.
			mDataList.clear();
			checkState();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public String check(Context context) {
		String rs = null;
		String validation = m_item.attributeValue("validation");
		if (null != validation && !"".equals(validation)) {
			try {
				JSONObject json = new JSONObject(validation);
				if (!json.isNull("notnull")) {
					// A null list, or a list holding only the add slot, counts as empty.
					if (mDataList == null || (mDataList != null && mDataList.size() == 1 && mDataList.get(0).getState() == 0)) {
						rs = m_text + " 不允许为空";
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rs;
	}

	@Override
	public String getDetailItem(Context context) {
		return "";
	}

	@Override
	public void setValue() {
		String value = m_item.attributeValue("original");
		String[] images = null;
		// Semicolon-separated names from "original" replace the list, each placed under the pictmp
		// directory; a single name uses the whole value. mAdapter must already exist, so add has
		// to run first.
		if (!TextUtils.isEmpty(value)) {
			images = value.split(";");
		} else {
			images = null;
		}
		if (null != images) {
			mDataList.clear();
			if (images.length > 1) {
				for (String image : images) {
					if (!"".equals(image)) {
						String fname = Environment.getExternalStorageDirectory() + "/talnodex/pictmp/" + image;
						PicInfo info = new PicInfo();
						info.setPath(fname);
						info.setState(1);
						mDataList.add(info);
					}
				}
			} else {
				PicInfo info = new PicInfo();
				info.setPath(Environment.getExternalStorageDirectory() + "/talnodex/pictmp/" + value);
				info.setState(1);
				mDataList.add(info);
			}
		}
		checkState();
		mAdapter.notifyDataSetChanged();
	}

	public void uploadImage(String code) {
		int i = 0;
		PicInfo data;
		boolean isEmpty = true;
		// isEmpty stays true unless some entry has state 1, so nothing is recorded or uploaded
		// when only the add slot exists.
		for (i = 0; mDataList != null && i < mDataList.size(); i++) {
			data = mDataList.get(i);
			if (data.getState() == 1) {
				isEmpty = false;
			}
		}
		if ((mDataList != null && mDataList.size() > 0) && !isEmpty) {
			insertImgData(code);
			for (i = 0; i < mDataList.size(); i++) {
				PicInfo datalist = mDataList.get(i);
				if (datalist.getState() == 1) {
					String filepath = datalist.getPath();
					String picName = filepath.substring(filepath.lastIndexOf("/") + 1, filepath.length());
					insertImgDlData(filepath, picName);
				}
			}
			// The uploader gets the id that insertImgData just stored.
			new ImageUploader(m_act.getApplicationContext(), getId(), "业务拍照信息").upload();
		}
	}

	@Override
	public Element getInfoValue() {
		Element ele = m_item.createCopy();
		changeOriginal(ele);
		String rs = "";
		PicInfo data;
		for (int i = 0; mDataList != null && i < mDataList.size(); i++) {
			data = mDataList.get(i);
			if (data.getState() == 1) {
				String str = data.getPath();
				str = str.substring(str.lastIndexOf("/") + 1, str.length());
				rs += str + ";";
			}
		}

		// 去除最后一个分号
		if (rs.length() > 0) {
			rs = rs.substring(0, rs.length() - 1);
		}
		ele.setAttributeValue("value", rs);
		ele.addAttribute("infoValue", rs);
		return ele;
	}

	@Override
	public void setValue(String value) {
	}

	@Override
	public boolean isNull() {
		// Since the add slot is appended after pictures, a state 0 entry at index 0 means the list
		// holds no pictures.
		return mDataList == null || mDataList.size() <= 0 || mDataList.get(0).getState() == 0;
	}

	/**
	 * 检测按钮状态，保证列表中有一个加号按钮，或者存满上限张数
	 */
	@SuppressLint("NewApi")
	private void checkState() {

		// At the limit, every entry, including any add slot, is marked as a picture and no slot is
		// appended; for example, with limit 5, filling the slot of a 5-entry list leaves 5
		// pictures and no slot.
		if (mDataList.size() >= mLimit) {
			for (int i = 0; i < mDataList.size(); i++) {
				mDataList.get(i).setState(1);
			}
		} else {
			// isOPen stays true only when no add slot exists, and in that case one is appended.
			boolean isOPen = true;
			for (int i = 0; i < mDataList.size(); i++) {
				if (mDataList.get(i).getState() == 0) {
					isOPen = false;
				}
			}
			if (isOPen) {
				PicInfo photo = new PicInfo();
				photo.setPath("");
				photo.setState(0);
				mDataList.add(photo);
			}
			// The row count is the entry count divided by the grid's column count, rounded up.
			int numColumns = mGridView.getNumColumns();
			int numRow = 0;
			if (mDataList.size() % numColumns == 0) {
				numRow = mDataList.size() / numColumns;
			} else {
				numRow = mDataList.size() / numColumns + 1;
			}
			int height = numRow * Tools.dip2px(m_act, HEIGHT_BASE_GRIDVIEW);
			mGridView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, height));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions outside the list are ignored.
		if (mDataList == null || mDataList.size() <= position) {
			return;
		}
		mIndex = position;
		PicInfo data = mDataList.get(position);
		if (data.getState() == 0) {

			if (m_act != null) {
				m_act.startCamera(this);
			}

		} else if (data.getState() == 1) {
			List<String> list = new ArrayList<String>();
			for (int i = 0; mDataList != null && i < mDataList.size(); i++) {
				if (mDataList.get(i).getState() == 1) {
					if (!isDetail)
						list.add("file:///" + mDataList.get(i).getPath());
					else
						list.add(mDataList.get(i).getPath());
				}
			}
			String[] str = new String[list.size()];
			for (int i = 0; list != null && i < list.size(); i++) {
				str[i] = list.get(i);

			}
			// The host callback is preferred; without it, the pager is opened directly from the
			// activity that detailAdd stored.
			if (m_act != null) {
				m_act.startCameraDetail(this, str, position);
			} else {
				imageBrower(act, position, str);
			}
		}

	}

	/**
	 * Starts ImagePagerActivity with the URLs, the start index and deletion turned off.
	 */
	public void imageBrower(Activity act, int position, String[] urls) {
		Intent intent = new Intent(act, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("isDelete", false);
		act.startActivity(intent);
	}

}
