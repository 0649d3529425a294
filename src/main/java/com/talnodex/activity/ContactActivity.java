/*
 * Contact-list screen with two modes, read from the intent. Friends, plus groups in select mode,
 * come from the application's maps and become ContactItems. Each item gets a pinyin sort letter,
 * and the list is sorted by PinyinComparator and bound to IMContactAdapter. mIMContactList holds
 * the full sorted list; the search box, sidebar and item clicks all read it. In default mode a tap
 * opens ContactInfoActivity. In select mode a tap opens ChatActivity with the message to forward,
 * then this screen closes.
 */
package com.talnodex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.alipay.mobilesecuritysdk.deviceID.LOG;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.talnodex.adapter.IMContactAdapter;
import com.talnodex.adapter.IMContactAdapter.ContactItem;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.im.dao.IMGroup;
import com.talnodex.log.HLog;
import com.talnodex.util.CharacterParser;
import com.talnodex.util.ImTools;
import com.talnodex.util.ImageOptionsFactory;
import com.talnodex.util.PinyinComparator;
import com.talnodex.widget.ClearEditText;
import com.talnodex.widget.SideBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 通讯录
 */
public class ContactActivity extends Activity implements SectionIndexer, View.OnClickListener {
    private static final String TAG = "ContactActivity";
    /** 普通启动模式 **/
    public static final int VIEW_MODE_DEFAULT = 0;
    /** 选择模式 **/
    public static final int VIEW_MODE_SELECT = 1;
    /** 启动模式 **/
    public static final String VIEW_MODE = "start_mode";
    /** 群组ID **/
    public static final String GROUP_ID = "group_id";

    /**
     * Intent keys for the message to forward in select mode; when both are sent, the ID under
     * SRC_MESSAGE_ID takes precedence.
     */
    public static final String FORWARD_MESSAGE = "forward_message";
    public static final String SRC_MESSAGE_ID = "src_message_id";

    /**
     * Full sorted contact list; filtering builds new lists from it, except that an empty query
     * sorts and passes this same list.
     */
    private List<IMContactAdapter.ContactItem> mIMContactList;
    private ListView mSortListView;
    private IMContactAdapter mAdapter;
    private View mHeadView;
    private ClearEditText mClearEditText;
    /** 启动模式 **/
    private int mStartMode;
    private String mSrcMessageId;
    private EMMessage mForwardMessage;

    /** 汉字转换成拼音的类 **/
    private CharacterParser mCharacterParser;
    /** 根据拼音来排列ListView里面的数据类 **/
    private PinyinComparator mPinyinComparator;

    /** 右侧特殊标示列表 **/
    private SideBar mSideBar;
    private TextView mCenterLetterText;
    /**
     * Avatar display options: indexes 0 to 5 are shared among friends by key, and index 6 is used
     * for groups and the header image.
     */
    private List<DisplayImageOptions> mOptions;
    /** 无匹配结果 **/
    private TextView mNoResultText;
    /** 顶部标题 **/
    private TextView mActivityNameTextView;
    /** 顶部左侧文本 **/
    private TextView mBackTextView;
    private InputMethodManager imManager;
    private TextView mTopRightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	 setContentView(R.layout.activity_contacts);
    	 // Defaults to VIEW_MODE_DEFAULT when the caller passes no mode.
    	 mStartMode = getIntent().getIntExtra(VIEW_MODE, VIEW_MODE_DEFAULT);
         if(mStartMode == VIEW_MODE_SELECT){
                 // The parcelable message is read only when no source message ID was passed.
                 mSrcMessageId = getIntent().getStringExtra(SRC_MESSAGE_ID);
                 if(mSrcMessageId == null){
                         mForwardMessage = (EMMessage)getIntent().getParcelableExtra(FORWARD_MESSAGE);
                 }
         }
         mOptions =	ImageOptionsFactory.getMessageHeadOptions(7);
    	
         initViews();
    }
	
	private void initViews() {
		// Any exception stops setup at the point it happens and is only logged, so later steps
		// such as setting the adapter may not run.
		try {
            mActivityNameTextView = (TextView) findViewById(R.id.top_activity_name);
            mBackTextView = (TextView) findViewById(R.id.top_left_text);
            mTopRightView = (TextView)findViewById(R.id.top_right_text);
            mNoResultText = (TextView)findViewById(R.id.no_result_text);
            mTopRightView.setVisibility(View.GONE);
            if(mStartMode == VIEW_MODE_DEFAULT){
                    mActivityNameTextView.setText("通讯录");
                    mBackTextView.setText("返回");
            } else if(mStartMode == VIEW_MODE_SELECT){
                    mActivityNameTextView.setText("选择联系人");
                    mBackTextView.setText("取消");
            }
           
            
            // 实例化汉字转拼音类
            mCharacterParser = CharacterParser.getInstance();
            mPinyinComparator = new PinyinComparator();
            
       
            mCenterLetterText = (TextView) findViewById(R.id.dialog);
            mSideBar = (SideBar) findViewById(R.id.sidrbar);
            mSideBar.setTextView(mCenterLetterText);
            // 设置右侧触摸监听
            mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                            // 该字母首次出现的位置
                            if(s.equals("↑")){
                                    // "↑" jumps to the top; any other letter goes to the first
                                    // adapter position whose section matches its first character,
                                    // and -1 means no such entry.
                                    mSortListView.setSelection(0);
                            }else{
                                    int position = mAdapter.getPositionForSection(s.charAt(0));
                                    if (position != -1) {
                                            mSortListView.setSelection(position);
                                    }
                            }
                    }
            });
            // head view
            mHeadView = LayoutInflater.from(this).inflate(R.layout.item_contact_list_header, null);
            ImageView headImg = (ImageView)mHeadView.findViewById(R.id.contact_group_img);
            String uri = "drawable://2130837871";
            SOSApplication.getGlobalImageLoader().displayImage(uri, headImg, mOptions.get(6) );
            
            
            RelativeLayout groupchatLayout = (RelativeLayout)mHeadView.findViewById(R.id.re_chatroom);
            
            groupchatLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                            
                            Intent intent = new Intent(ContactActivity.this, SelectGroupActivity.class);
                            startActivity(intent);
                    
                            
                    }
            });
            
            imManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            
            mSortListView = (ListView) findViewById(R.id.country_lvcountry);
            if ((mStartMode == VIEW_MODE_DEFAULT) && !Config.isDemo()){
                    // Adding the header shifts every contact's list position up by one; the
                    // item-click handler undoes this.
                    mSortListView.addHeaderView(mHeadView);
            }
            mSortListView.setOnTouchListener(new HideInputOntouchListener());
           
            mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if(mStartMode == VIEW_MODE_SELECT){
                                    
                            	    Intent intent=new Intent(ContactActivity.this,ChatActivity.class);
                            	    // No header exists in select mode, so the list position is
                            	    // used directly as the adapter index.
                            	    ContactItem contact = (ContactItem) mAdapter.getItem(position);
                            	   
                            	    // Type 0 marks a friend and type 1 a group, as set by the two
                            	    // converters below.
                            	    if(contact.getType() == 0){
                            	            // it's a friend
                            	            intent.putExtra("userId", contact.getId());
                            	            intent.putExtra("nick", contact.getName());
                            	            intent.putExtra("chatType", EMMessage.ChatType.Chat.ordinal());
                            	            
                            	    }else if(contact.getType() == 1){
                            	            // it's a group
                            	            intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                            	            intent.putExtra("groupId", contact.getId());
                            	            intent.putExtra("chatType", EMMessage.ChatType.GroupChat.ordinal());
                            	    }
                            	    // The message ID takes precedence over the parcelled message;
                            	    // when neither is set, the chat just opens.
                            	    if(mSrcMessageId!=null){
	                                    intent.putExtra("forward_msg_id", mSrcMessageId);
                            	    }else if(mForwardMessage != null){
                            	            intent.putExtra("forward_message", mForwardMessage);
                            	    }
                            	    startActivity(intent);
                            	    // Finishing the picker means pressing back from the chat does
                            	    // not return to it.
                            	    ContactActivity.this.finish();
                                  
                            } else {
                            	// Demo mode has no header, so the position maps straight to the
                            	// adapter.
                            	if(Config.isDemo()){
                            		Intent intent = new Intent(ContactActivity.this,ContactInfoActivity.class);
                                    String contactId = ((ContactItem) mAdapter.getItem(position)).getId();
                                    HLog.i("Enter ContactDetail", "id:"+ contactId);
                                    intent.putExtra("im_contact_id", contactId);
                                    startActivity(intent);
                            	}else{
                            		// Position 0 is the header row. With 3 contacts, rows 1 to 3
                            		// are contacts and 4 is skipped; tapping row 2 becomes adapter
                            		// index 1.
                            		if(position != 0 && position != mIMContactList.size() + 1){
                            			Intent intent = new Intent(ContactActivity.this,ContactInfoActivity.class);
                                        if (mSortListView.getHeaderViewsCount() > 0){
                                        	position --;
                                        }
                                        String contactId = ((ContactItem) mAdapter.getItem(position)).getId();
                                        intent.putExtra("im_contact_id", contactId);
                                        HLog.i("Enter ContactDetail", "id:"+ contactId);
                                        startActivity(intent);
                            		}
                            	}
                            }
                    }
            });
            

            // Friends are always listed; groups are added only when picking a forward target.
            List<ContactItem> contactList = new ArrayList<ContactItem>();
            getAllFriends(contactList);
            if(mStartMode == VIEW_MODE_SELECT){
                    getAllGroups(contactList);
            }
            // 得到汉字转成拼音后的集合
            mIMContactList = filledData(contactList);
            // 按字母表顺序排列
            Collections.sort(mIMContactList, mPinyinComparator);
            
            // 加载到适配器
            mAdapter = new IMContactAdapter(this, mIMContactList,mStartMode);
            mSortListView.setAdapter(mAdapter);
            
            mSortListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                    int totalItemCount) {
                    }
            });

            // 搜索联系人的编辑框
            mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
            mClearEditText.addTextChangedListener(new TextWatcher() {
                    /**
                     * 根据输入框中的值来过滤数据并更新ListView
                     */
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                            filterData(s.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
            });
            setClickListener();
    } catch (Exception e) {
    	HLog.i("testAt", "init contact view exception: "+LOG.getStackString(e));
    }
	}
	
	 /**
	  * Converts a friend into a list item. If the friend has no sort letter, it sets one on the
	  * shared IMFriend object: the first pinyin letter in upper case if it is A to Z, otherwise
	  * "#". For example, a name whose pinyin is "zhangsan" gets "Z". Because the friend object is
	  * updated, the letter is kept for later calls.
	  */
	 private ContactItem friendToContactItem(IMFriend friend){
		if (TextUtils.isEmpty(friend.getSortLetter())) {
            // 汉字转换成拼音
            String pinyin = mCharacterParser.getSelling(friend.getName());
            if (! TextUtils.isEmpty(pinyin)) {
                    String sortString = pinyin.substring(0, 1).toUpperCase();
                    
                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                    	friend.setSortLetter(sortString.toUpperCase());
                    } else {
                    	friend.setSortLetter("#");
                    }
            } else {
            	friend.setSortLetter("#");
            }
            
		}
		ContactItem item = new ContactItem();
		item.setId(friend.getLoginId());
		item.setDesc(friend.getSummary());
		item.setFirstChar(friend.getFirstChar());
		item.setIcon(friend.getIcon());
		item.setName(friend.getName());
		item.setPhone(friend.getTelephone());
		item.setSortLetter(friend.getSortLetter());
		item.setType(0);
		// The same key always picks the same style; for example, identifier 14 gives 14 % 6 = 2.
		item.setiConOption(mOptions.get(ImTools.getIdentifier(friend.getKey())%6));
		return item;
	 }
	 
	 /**
	  * Groups keep their stored sort letter, get type 1, and always use option 6.
	  */
	 private ContactItem groupToContactItem(IMGroup group){
		 ContactItem item = new ContactItem();
		 item.setId(group.getIm_group_Id());
		 item.setDesc(group.getSummary());
		 item.setFirstChar(group.getFirstChar());
		 item.setIcon(group.getIcon());
		 item.setName(group.getName());
		 item.setSortLetter(group.getSortLetter());
		 item.setType(1);
		 item.setiConOption(mOptions.get(6));
		 return item;
	 }
	 
     private void getAllFriends(List<ContactItem> contactList){
		 // Map iteration order does not matter, because the list is sorted after conversion.
		 Collection<IMFriend> friends = SOSApplication.getInstance().getFriendMap().values();
		 for(IMFriend friend : friends){
			 	ContactItem contactItem = friendToContactItem(friend);
                contactList.add(contactItem);
		 }
     }

     private void getAllGroups(List<ContactItem> contactList){
		 Collection<IMGroup> groups = SOSApplication.getInstance().getGroupMap().values();
		 for(IMGroup friend : groups){
			 	ContactItem contactItem = groupToContactItem(friend);
                contactList.add(contactItem);
		 }
     }
     
    private void setClickListener(){
            mBackTextView.setOnClickListener(this);
            mTopRightView.setOnClickListener(this);
    }
	
	/**
	 * 为ListView填充数据
	 * 
	 * @param users
	 */
	private List<ContactItem> filledData(List<ContactItem> users) {
		List<ContactItem> sortList = new ArrayList<ContactItem>();

		if(users != null){
			for (ContactItem user : users) {
				// 汉字转换成拼音
                        String pinyin = mCharacterParser.getSelling(user.getName());
                        if ((!TextUtils.isEmpty(pinyin)) && (user.getType() == 0)) {
                                String sortString = pinyin.substring(0, 1).toUpperCase();   
                                
                                // 正则表达式，判断首字母是否是英文字母
                                if (sortString.matches("[A-Z]")) {
                                	user.setSortLetter(sortString.toUpperCase());
                                } else {
                                	user.setSortLetter("#");
                                }
                        }
                        sortList.add(user);
			}
		}
		return sortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView 如果 filterStr为空，则显示所有的联系人
	 * 
	 */
	private void filterData(String filterStr) {
		List<ContactItem> filterDateList = new ArrayList<ContactItem>();
		// An empty query shows every contact. Otherwise a contact matches when its lowercase name
		// contains the query, or its pinyin or initials start with it.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = mIMContactList;
		} else {
			filterDateList.clear();
			String s = filterStr.toLowerCase();
			for (ContactItem sortModel : mIMContactList) {
				String name = sortModel.getName().toLowerCase();
				if (name.indexOf(s.toString()) != -1
						|| mCharacterParser.getSelling(name).startsWith(s.toString()) 
						|| mCharacterParser.getInitials(name).startsWith(s.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, mPinyinComparator);
		mAdapter.updateListView(filterDateList);
		
		// The group-chat row lives in the header, so it and the no-result text are toggled only in
		// the mode that adds the header.
		if(filterDateList.size() == 0){
			if ((mStartMode == VIEW_MODE_DEFAULT) && !Config.isDemo()) {
				mSortListView.findViewById(R.id.re_chatroom).setVisibility(View.GONE);
				mNoResultText.setVisibility(View.VISIBLE);
			}
		}else{
			if ((mStartMode == VIEW_MODE_DEFAULT) && !Config.isDemo()) {
				mSortListView.findViewById(R.id.re_chatroom).setVisibility(View.VISIBLE);
				mNoResultText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the first character of the item at that position in the full list. It returns 0
		// for an empty list, and an out-of-range position is caught and also gives 0.
		char firstChar = 0;
        try {
                 firstChar = mIMContactList.size() > 0 ? mIMContactList.get(position)
                                .getFirstChar() : 0;
        } catch (Exception e) {
                e.printStackTrace();
        }
        return firstChar;
        
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan for the first item whose first character equals the section; -1 when none
		// match.
		for (int i = 0; i < mIMContactList.size(); i++) {
			char firstChar = mIMContactList.get(i).getFirstChar();
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	private class HideInputOntouchListener implements View.OnTouchListener{
		
		/**
		 * Coordinates of the previous touch event, so each move is measured from the last event
		 * rather than from the initial press.
		 */
		float lastX = 0;
		float lastY = 0;
		
		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			int action = event.getAction();
			float x, y;
			x = event.getX();
			y = event.getY();
			switch(action){
			case MotionEvent.ACTION_DOWN:
				lastY = y;
				lastX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				// The keyboard is hidden only when a single step moves more than 2 px vertically
				// and less than 2 px horizontally. For example, dX 1 and dY 10 hides it, while dX
				// 3 does not.
				float dY = Math.abs(y - lastY);
				float dX = Math.abs(x - lastX);
				lastY = y;
				lastX = x;

				// 只在近乎垂直的滑动时收起软键盘
				if (dX >= 2.0f
						|| dY <= 2.0f)
					break;
				try {
					if (imManager.isActive()) {
						final View v = getCurrentFocus();
						if (v != null) {
							imManager.hideSoftInputFromWindow(
									v.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							v.clearFocus();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;	
			}
			// Returning false lets the list still scroll and handle item clicks.
			return false;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Only the back text closes the screen; the top-right view is hidden and falls through to
		// default.
		case R.id.top_left_text:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
		
	
}
