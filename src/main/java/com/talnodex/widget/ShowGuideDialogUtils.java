/*
 * Shows a guide dialog for a given screen position and uses shared preferences to remember which
 * guides were seen. The dialog is skipped only when both the position's flag and the "switchGuide"
 * flag are true. Otherwise it is created once per utils instance and shown, and the position flag
 * is set to true. Tapping the dialog cancels it.
 */
package com.talnodex.widget;

import android.content.Context;
import android.view.View;

import com.talnodex.util.db.SharedPreferenceTools;

/**
 * 引导页工具类
 */
public class ShowGuideDialogUtils {

    private GuideDialog mGuideDialog;


    public void ShowGuideDialog(final Context context, String showGuidePosition,int drawable,int y_pos){

        if(SharedPreferenceTools.getInstance(context).getBoolean(showGuidePosition)
                && SharedPreferenceTools.getInstance(context).getBoolean("switchGuide")){
            return;
        }else{
            if(mGuideDialog==null){
                // Built on the first call and reused, so drawable and y_pos in later calls are
                // ignored.
                mGuideDialog=new GuideDialog(context, new GuideDialog.GuideDialogListener() {
                    @Override
                    public void onClick(View v) {
                        disGuideDialog();
                    }
                },drawable, y_pos);
            }
            if(!mGuideDialog.isShowing()){
                mGuideDialog.show();
                // The seen flag is written only when the dialog is actually shown.
                SharedPreferenceTools.getInstance(context).setBoolean(showGuidePosition, true);
            }
        }
    }

    private void disGuideDialog(){
        if(mGuideDialog!=null&&mGuideDialog.isShowing()){
            mGuideDialog.cancel();
        }
    }


}
