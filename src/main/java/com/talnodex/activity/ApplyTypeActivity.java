/*
 * Lets the user pick a leave type and returns it to the calling activity. onClick handles every
 * pickable item: it puts an int extra "type" from 1 to 9 for the matching item, or 0 for any other
 * view, sets result code 2 and finishes. The caller must start this screen for a result and read
 * "type" from the returned Intent.
 */
package com.talnodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.talnodex.fuda.salemap.R;

public class ApplyTypeActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.apply_type_pick_layout);
	findViewById(R.id.top_right_btn_text).setVisibility(View.GONE);
    }
    
    public void onBack(View view){
	finish();
    }

    public void onClick(View view){
	Intent intent = new Intent();
	switch (view.getId()) {
	case R.id.apply_pick_event:
	    //事假
	    intent.putExtra("type", 1);
	    // Every branch uses result code 2, so the caller can tell picks apart only by the "type"
	    // extra.
	    setResult(2, intent);
	    break;
	case R.id.apply_pick_sick:
	    //病假
	    intent.putExtra("type", 2);
	    setResult(2, intent);
	    break;
	case R.id.apply_pick_year:
	    //年假
	    intent.putExtra("type", 3);
	    setResult(2, intent);
	    break;
	case R.id.apply_pick_rest:
	    //调休
	    intent.putExtra("type", 4);
	    setResult(2, intent);
	    break;
	case R.id.apply_pick_marriage:
	    //婚假
	    intent.putExtra("type", 5);
	    setResult(2, intent);
	    break;
	case R.id.apply_pick_maternity:
	    //产假
	    intent.putExtra("type", 6);
	    setResult(2, intent);
	    break;
	case R.id.apply_pick_accompany:
	    //陪产假
	    intent.putExtra("type", 7);
	    setResult(2, intent);
	    break;
	case R.id.apply_pick_road:
	    intent.putExtra("type", 8);
	    setResult(2, intent);
	    break;
	case R.id.apply_pick_other:
	    //其他
	    intent.putExtra("type", 9);
	    setResult(2, intent);
	    break;
	// A click from a view without a listed id still returns a result, with type 0.
	default:
	    intent.putExtra("type", 0);
	    setResult(2, intent);
	    break;
	}
	// finish comes after setResult so that the chosen type is delivered when the screen closes.
	finish();
    }
}
