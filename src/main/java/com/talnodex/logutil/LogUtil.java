/*
 * Turns log configuration into Logger objects and installs them in HLog, either from JSON (a
 * caller's string or the hlogConfig.txt asset) or from two fixed definitions.
 * loadLogConfigsFromFile reads the asset, takes its "hlogConfig" string and hands it to
 * setLogConfig. setLogConfig needs both "loggersConfig" and "recordStack". It turns the
 * "loggersConfig" array into loggers through getLoggerConfig, then replaces every logger HLog
 * holds with that list. Each logger writes under HLog's base directory in a folder named after it,
 * and its logger name gets the app version appended.
 */
package com.talnodex.logutil;

import android.content.Context;

import com.lidroid.xutils.util.IOUtils;
import com.talnodex.log.Filter;
import com.talnodex.log.HLog;
import com.talnodex.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUtil
{
    private static String TAG = "logutil";

    /**
     * 设置默认日志配置，即从assets中的配置文件读取
     */
    public static void setDefaultLogConfig(Context context)
    {
        // When the asset is missing, unreadable or lacks the "hlogConfig" key, nothing is changed
        // and no error reaches the caller.
        loadLogConfigsFromFile(context);
    }


    /**
     * 设置日志配置，包括日志存放目录、分类策略
     * @param logConfigValue 配置字符串 json格式
     */
    public static boolean setLogConfig(String logConfigValue, Context context)
    {
        // Stays true on the null path even if the asset config cannot be loaded, since
        // setDefaultLogConfig reports no result.
        boolean ret = true;
        if(logConfigValue == null)
        {
            setDefaultLogConfig(context);
        }
        else
        {
            JSONObject jsonObj = null;
            try
            {
                jsonObj = new JSONObject(logConfigValue);
                // Both keys are required; if either is missing, false is returned and the loggers
                // already installed stay as they are.
                if(jsonObj.has("loggersConfig") && jsonObj.has("recordStack"))
                {
                    String loggerConfig = jsonObj.getString("loggersConfig");
                    int recordStack     = jsonObj.getInt("recordStack");
                    // Parsing happens before removeAllLoggers, so a malformed array throws
                    // JSONException first and leaves the current loggers untouched.
                    List<Logger> loggerList = getLoggerListFromConfigContent(context, loggerConfig);
                    HLog.removeAllLoggers();
                    // Only the value 1 turns stack recording on; any other number, such as 2,
                    // turns it off.
                    HLog.setRecordStackTrace(recordStack == 1);
                    // An empty array still clears every logger, leaving HLog with none.
                    if(loggerList != null && loggerList.size() > 0)
                    {
                        HLog.addLoggerList(loggerList);
                    }
                    HLog.i(TAG, "LoggerList:" + loggerList);
                    HLog.i(TAG, "recordStack:" + recordStack);
                }
                else
                {
                    HLog.e(TAG, "配置不全，有问题 ");
                    ret = false;
                }

            }
            catch (JSONException e)
            {
                HLog.e(TAG, "解析配置的过程出现异常", e);
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Returns null only when the content is null; otherwise the string must parse as a JSON array
     * or JSONException is thrown.
     */
    private static List<Logger> getLoggerListFromConfigContent(Context context, String logConfigContent) throws JSONException
    {
        List<Logger> list = null;
        if(logConfigContent != null)
        {
            JSONArray loggerJsonArray = new JSONArray(logConfigContent);
            list = LogUtil.getLoggerConfig(context, loggerJsonArray);
        }

        return list;
    }

    /**
     * Adds to whatever loggers HLog already has; nothing is removed first.
     */
    public static void addLoggers(Context context)
    {
        addPushLogger(context);
        addLocationLogger(context);
    }

    public static void addPushLogger(Context context)
    {
        String baseDir       = HLog.getLogBaseDir();
        String versionName   = HLog.getVersionName(context);
        String[] classes     = new String[]{"com.talnodex.userdefined.pushreceiver.MyRecevicer"};
        String[] packages    = new String[]{"com.ixnofen.push.api", "com.ixnofen.push.service"};
        Filter filter        = new Filter(null, null, Logger.DEBUG, classes, packages);
        String loggerName    = "debug_push";
        // The directory uses the bare name and the logger name adds the version: "debug_push"
        // writes into baseDir/debug_push under the name debug_push_<versionName>.
        String loggerDir     = baseDir + File.separator + loggerName;
        loggerName += "_" + versionName;
        Logger logger = new Logger(filter, loggerDir, loggerName);

        HLog.addLogger(logger);
    }

    public static void addLocationLogger(Context context)
    {
        String baseDir       = HLog.getLogBaseDir();
        String versionName   = HLog.getVersionName(context);
        String[] classes     = new String[]{"com.ixnofen.sosconfig.SOSLocationConfigService"};
        String[] packages    = new String[]{"com.ixnofen.soslocation", "com.ixnofen.sosparser.impl"};
        Filter filter        = new Filter(null, null, Logger.DEBUG, classes, packages);
        String loggerName    = "debug_location";
        String loggerDir     = baseDir + File.separator + loggerName;
        loggerName += "_" + versionName;
        Logger logger = new Logger(filter, loggerDir, loggerName);

        HLog.addLogger(logger);
    }

    public static void loadLogConfigsFromFile(Context context)
    {
        // Null means the asset could not be opened or read; that case is skipped silently.
        String configString     = getAssetsFile(context, "hlogConfig.txt");
        if(configString != null)
        {
            HLog.i(TAG, "hlogConfig.txt" + configString);
            try
            {
                JSONObject configObject = new JSONObject(configString);

                // The boolean from setLogConfig is discarded, so a bad inner config only shows up
                // in the log.
                if(configObject.has("hlogConfig"))
                {
                    String logConfigContent = configObject.getString("hlogConfig");
                    setLogConfig(logConfigContent, context);
                }
            }
            catch (JSONException e)
            {
                HLog.e(TAG, "loadHLogConfigsFromFile，解析json出现异常", e);
            }
        }
    }

    /**
     * Each array element becomes one Logger; an empty or null array yields an empty list, never
     * null.
     */
    public static List<Logger> getLoggerConfig(Context context, JSONArray loggerJsonArray) throws JSONException
    {
        List<Logger> ret = new ArrayList<Logger>();
        if(loggerJsonArray != null)
        {
            String versionName = HLog.getVersionName(context);
            String logBaseDir  = HLog.getLogBaseDir();
            String name=null, message=null;
            String tags[] = null;
            String classes[] = null;
            String packages[] = null;
            int level = Logger.WTF;
            for(int i = 0; i < loggerJsonArray.length(); i++)
            {
                // The fields are reset for every element so that values from the previous logger
                // do not carry over when a key is absent.
                name = message = null;
                tags = classes = packages = null;
                // With no "level" key the logger gets WTF, the highest of the six levels.
                level = Logger.WTF;
                JSONObject json = loggerJsonArray.getJSONObject(i);
                if(json.has("name"))//日志名称
                {
                    name = json.getString("name");
                }
                if(json.has("tags"))//日志tag
                {
                    // Splits on commas without trimming, so "a, b" gives "a" and " b".
                    tags = json.getString("tags").split(",");
                }
                if(json.has("message"))//日志内容
                {
                    message = json.getString("message");
                }
                if(json.has("level"))
                {
                    level = json.getInt("level");
                }
                if(json.has("classes"))
                {
                    classes = json.getString("classes").split(",");
                }
                if(json.has("packages"))//日志包名
                {
                    packages = json.getString("packages").split(",");
                }
                Filter filter = new Filter(tags, message, level, classes, packages);
                // Without a "name" key, string concatenation makes the directory baseDir/null and
                // the logger name null_<versionName>.
                String dir = logBaseDir + File.separator + name;
                Logger logger = new Logger(filter, dir, name + "_" + versionName);
                ret.add(logger);
            }
        }

        return ret;
    }

    /**
     * 读取Logger配置，生成Logger，10秒后flush输出至相应的文件中
     */
    public static void testLoggersFromConfigFile(final Context context)
    {
        LogUtil.loadLogConfigsFromFile(context);
        // The config is loaded on the calling thread; only the 10-second wait and the flush that
        // follows run on the new thread.
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(10000);
                    HLog.flush();
                }
                catch(Exception e)
                {
                    HLog.i(TAG, "testLoggersFromConfigFileException:", e);
                }
            }

        }).start();
    }

    /*
     * 读取asset下的文件
     */
    private static synchronized String getAssetsFile(Context context, String fileName)
    {
        // Lines are joined with their line breaks dropped, so the returned text is the file's
        // lines run together.
        StringBuffer strBuff = new StringBuffer();
        BufferedReader buffReader = null;
        try
        {
            InputStream is = context.getResources().getAssets().open(fileName);
            buffReader = new BufferedReader(new InputStreamReader(is));
            String result = null;
            while((result = buffReader.readLine()) != null)
            {
                strBuff.append(result);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // An IOException, for example a missing asset, gives null, which
            // loadLogConfigsFromFile treats as having no config.
            return null;
        }
        finally
        {
            // The finally block closes the reader on both the success path and the error path.
            IOUtils.closeQuietly(buffReader);
        }
        return strBuff.toString();
    }
}
