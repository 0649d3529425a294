/*
 * Turns a picture path into one ready to send, re-encoding it as a downscaled JPEG under
 * talnodex/pictmp on external storage unless its base name already carries an underscore and 17
 * digits. dealWithPhotoFilePaths extracts the base name, tests it with strMatcher and only then
 * calls saveImageFile. The last Context passed to getInstance is kept statically and used for the
 * user id and screen size.
 */
package com.talnodex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.lidroid.xutils.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Descreption:压缩，分割图片路径工具类
 */
public class HandlePhotoPathTool {
    /**
     * Replaced on each getInstance call, so a save uses whichever context was passed most
     * recently.
     */
    private static Context mContext;
    private static final HandlePhotoPathTool instance = new HandlePhotoPathTool();

    private HandlePhotoPathTool() {
    }

    public static HandlePhotoPathTool getInstance(Context context) {
        mContext = context;
        return instance;
    }

    /*
    *  处理需要发送的图片文件
    * */
    public String dealWithPhotoFilePaths(String path, long currentTime) {
        String name = getImageFileName(path);
        // An empty name (empty path, or no dot after the last slash) skips compression, and so
        // does a name such as 42_20150821204922551 that already has the saved form. Returns ""
        // when saving fails.
        if (!TextUtils.isEmpty(name) && !strMatcher(name)) {
            return saveImageFile(path, currentTime);
        }
        return path;
    }

    private boolean strMatcher(String name) {
        // One character, an underscore, then 17 digits, the length of the yyyyMMddHHmmssSSS stamp
        // used for saved names; find() accepts a match anywhere in the name.
        String regEx = "._\\d{17}+";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(name);
        return m.find();
    }

    /*
    *  用于截取文件名
    * */
    private String getImageFileName(String path) {
        String name = "";
        if (TextUtils.isEmpty(path)) return name;
        // Example: "/sd/dcim/img.v2.jpg" gives "img.v2.jpg" and then "img", cut at the first dot.
        String names = path.substring(path.lastIndexOf("/") + 1, path.length());
        if (names.contains(".")) {
            name = names.substring(0, names.indexOf("."));
        }
        return name;
    }

    /*
    *  压缩并保存
     * 图片大小
    * */
    private String saveImageFile(String path, long currentTime) {
        //文件名称 userid_20150821204922551.jpg
        File file = new File(path);
        String fileName = PersistentSharedConfig.getUserId(mContext) + "_"
                + DeviceTools.format(String.valueOf(currentTime), "yyyyMMddHHmmssSSS") + ".jpg";
        File outFile = new File(Environment.getExternalStorageDirectory() + "/talnodex/pictmp/");
        //目录 talnodex/pictmp
        if (!outFile.exists()) {
            outFile.mkdirs();
        }
        String toPath = Environment.getExternalStorageDirectory() + "/talnodex/pictmp/";
        File imageFile = new File(toPath + fileName);
        FileOutputStream out = null;
            try{
                // The output file is created here, before decoding; it is removed again below if a
                // later step throws.
                out = new FileOutputStream(imageFile);
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                // Reads only the dimensions so the sample size is known before the real decode.
                newOpts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path,newOpts);
                int height = newOpts.outHeight;
                int width = newOpts.outWidth;
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                int screenWidth = wm.getDefaultDisplay().getWidth();
                int screenHeight = wm.getDefaultDisplay().getHeight();
                // Portrait images are compared with screen height and width, landscape ones with
                // the axes swapped, and a sample size is set only when both sides exceed the
                // screen. Example: 6000x3000 (height x width) on a 1920x1080 screen gives
                // per_height 3 and per_width 2, so 2; 4000x3000 gives 2 and 2, and the else branch
                // picks per_height, 2.
                if (height > width) {
                    if (height > screenHeight && width > screenWidth) {
                        int per_height = height / screenHeight;
                        int per_width = width / screenWidth;
                        if (per_height > per_width && per_height > 1 && per_width > 1) {
                            newOpts.inSampleSize = per_width;
                        } else {
                            newOpts.inSampleSize = per_height;
                        }
                    }
                }else {
                    if (height > screenWidth && width > screenHeight) {
                        int per_height = height / screenWidth;
                        int per_width = width / screenHeight;
                        if (per_height > per_width && per_height > 1 && per_width > 1) {
                            newOpts.inSampleSize = per_width;
                        } else {
                            newOpts.inSampleSize = per_height;
                        }
                    }
                }

                newOpts.inJustDecodeBounds = false;
                // An undecodable file gives a null bitmap, so compress throws and the catch
                // returns "".
                Bitmap bitmap = BitmapFactory.decodeFile(path,newOpts);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
                out.close();

            }catch (Exception e) {
                e.printStackTrace();
                IOUtils.closeQuietly(out);
                imageFile.delete();
                Log.i("Test","copy image fail!!!!");
                return "";
            }
        Log.i("Test","copy file path:" + toPath + fileName);
        return toPath + fileName;
    }

}
