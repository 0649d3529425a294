/*
 * Saves a photo taken for business data in two rows: a parent row in ixnofen_photoMessage_tb, and
 * a child row in ixnofen_photoMessage_tb_dl holding the picture's directory and file name.
 * uploadImage then hands the parent id to ImageUploader.
 */
package com.talnodex.server;

import android.content.ContentValues;
import android.content.Context;

import com.talnodex.userdefined.photomessage.ImageUploader;
import com.talnodex.util.DateTool;

public class PhotoImageHandler extends BaseHandler {

    public PhotoImageHandler(Context context) {
        super(context);
    }

    public long insertImgData(String code, String cus_pic) {
        long id;
        ContentValues data = new ContentValues();

        data.put("code", code);
        data.put("name", "业务数据拍照");
        data.put("renderTime", DateTool.showTime().toString());
        data.put("off_line_identification", "-1");

        id = mDbOperator.insertSql("ixnofen_photoMessage_tb", null, data);

        // cus_pic must contain a '/': "/sdcard/a/b.jpg" splits into "/sdcard/a" and "b.jpg". With
        // no slash, lastIndexOf gives -1 and substring(0, -1) throws.
        String filepath = cus_pic.substring(0, cus_pic.lastIndexOf("/"));
        String filename = cus_pic.substring(cus_pic.lastIndexOf("/") + 1, cus_pic.length());

        // Runs after the parent insert because the child row stores the parent id in photo_msg_id.
        insertImgDlData(id, filepath, filename);

        return id;
    }

    private void insertImgDlData(long id, String filepath, String filename) {
        ContentValues cv = new ContentValues();
        cv.put("description", "动态数据图片");
        cv.put("category", "");
        cv.put("picPath", filepath);
        cv.put("picName", filename);
        cv.put("photo_msg_id", Long.valueOf(id));// 关联的消息表Id
        mDbOperator.insertSql("ixnofen_photoMessage_tb_dl", null, cv);
    }

    public void uploadImage(long phtoId) {
        new ImageUploader(mContext, phtoId, "业务拍照信息").upload();
    }
}
