/*
 * Resolves, previews and displays a picked image for the PicCreator interface. getPicPath takes
 * the image Uri from a constructor or from the stored result Intent, then queries the content
 * resolver for the file path. getPicPath4SharedFile instead reads a saved path from
 * SharedPreferences and asks the media scanner to index that file. getPreview and setContent load
 * a rounded preview and put it into an ImageView. Every method that touches context needs a
 * constructor that took a Context; the others leave it null.
 */
package com.talnodex.userdefined.photomessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.talnodex.log.HLog;

public class Photographtor implements PicCreator{
    private final static String TAG = "Photographtor";
    
    /**
     * Result Intent whose getData() supplies the image Uri when none was passed to a constructor.
     */
    private Intent data;
    private Photographtor photographtor;
    private Context context;
    private int type;
    private Uri uri;
    private String picPath;
    
    public Photographtor(Context context) {
        this.context = context;
        
    }
    
    public Photographtor(int type){
        this.type = type;
        
    }
    
    public Photographtor(Uri uri , Intent data) {
        this.uri = uri;
        this.data = data;
    }
    
    public Photographtor(Uri uri){
        this.uri = uri;
    }
    
    public Photographtor(Context context , Intent data){
        this.context = context;
        this.data = data;
    }
    
    public Photographtor(String picPath){
        this.picPath = picPath;
    }
    
    public Photographtor(){
        
    }

    /**
     * Stores the Intent's Uri into the field and returns it; a missing Intent surfaces as a
     * RuntimeException instead of a bare NullPointerException.
     */
    private Uri getDatas() {
        try {
            uri = data.getData();
        } catch (Exception e) {
            throw new RuntimeException("Intent data == null！");
        }
        return uri;
    }

    public String getPicPath(Cursor cursor , String key) {
        throw new RuntimeException("此方法还未开放");
    }
    
    @Override
    public String getPicPath4SharedFile(String key , String preferencename) {
        // The key argument is used as the preferences file name, and the path is read from its
        // "fullName" entry, defaulting to an empty string.
        SharedPreferences sharedPreferences = context.getSharedPreferences(key,
                Context.MODE_PRIVATE);
        String fullName = sharedPreferences.getString("fullName", "");
        
        // Only a real path is handed to the media scanner; the fixed sentinel value is returned
        // unchanged for the caller to test.
        if (!"is-fuck-null".equals(fullName)) {
            scanOneFile(context, fullName);
        }
        return fullName;
    }
    
    public static void scanOneFile(Context context , String fullName){
        if (fullName != null && !"is-fuck-null".equals(fullName)) {
            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.parse("file://" + fullName);
            intent.setData(uri);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Looks up the filesystem path of the image Uri through the MediaStore DATA column, resolving
     * the Uri from the Intent first if needed; any failure while reading the row is rethrown as a
     * RuntimeException.
     */
    @Override
    public String getPicPath() {

        String path = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        
        if (uri == null) {
            uri = getDatas();
        }

        // Needs context to be an Activity, since it is cast before getting the content resolver.
        Cursor cursor = ((Activity) context).getContentResolver().query(uri, proj, null,
                null, null);
        try {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read, as a single image Uri maps to one row.
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } catch (Exception e) {
            throw new RuntimeException("Uri uri is Illegal！");
        }finally{
            cursor.close();
        }
        return path;
    }

    /**
     * Passes 80 to PictureUtils' preview loader and 5 to the corner rounding applied to its
     * result.
     */
    @Override
    public Bitmap getPreview(String path) {
        return PictureUtils.toRoundCorner(PictureUtils.getPreview(context, path , 80), 5);
    }

    public void collection() {
    }

    /**
     * Does nothing for a null preview; with a null view the ImageView is looked up by id in the
     * Activity held as context.
     */
    @Override
    public void setContent(Bitmap preview, ImageView view , int id) {
        
        if (preview != null) {
            HLog.d(TAG , "preview !=null");
            
            if (view == null) {
                ImageView mIV = (ImageView) ((Activity)context).findViewById(id);
                mIV.setImageBitmap(preview);
            }else{
                view.setImageBitmap(preview);
            }

            if (preview.isRecycled()) {
                preview.recycle();
            }
        }
    }

}
