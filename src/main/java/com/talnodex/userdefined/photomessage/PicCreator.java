/*
 * Contract for a helper that finds an image path, builds a preview Bitmap and shows it in an
 * ImageView.
 */
package com.talnodex.userdefined.photomessage;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface PicCreator {

    public String getPicPath();
    
    public String getPicPath4SharedFile(String key,String preferencename);
    
    public Bitmap getPreview(String path);
    
    public void setContent(Bitmap preview, ImageView view , int id);

}
