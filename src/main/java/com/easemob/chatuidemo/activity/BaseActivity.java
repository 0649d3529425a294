package com.easemob.chatuidemo.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 聊天相关界面的基类: a support FragmentActivity, so subclasses can hold support fragments
 * (ApplyAndApproveActivity's pager) through getSupportFragmentManager.
 */
public class BaseActivity extends FragmentActivity {
}
