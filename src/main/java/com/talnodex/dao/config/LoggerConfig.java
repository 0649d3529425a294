/*
 * Turns a JSON array of logger definitions into Logger objects. Each gets a Filter built from the
 * entry's optional tags, message, level, classNames and packageNames keys. Both setConfigString
 * and setVersionName must be called before parseLoggerConfig; if either is still null, it returns
 * an empty list. Each Logger gets a directory under HLog's base directory named after the entry,
 * and a name combining the entry name and the version.
 */
package com.talnodex.dao.config;

import com.talnodex.log.Filter;
import com.talnodex.log.HLog;
import com.talnodex.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 得到日志信息
 */
public class LoggerConfig {

    public void setConfigString(String configString) {
        this.configString = configString;
    }

    private String configString;

    private String versionName;

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * A JSONException at any point stops the loop and is swallowed, so loggers built from earlier
     * entries are still returned. A malformed third entry yields a list of two.
     */
    List<Logger> parseLoggerConfig() {
        List<Logger> ret = new ArrayList<Logger>();
        if (configString == null || versionName == null)
            return ret;
        try {
            JSONArray loggerJsonArray = new JSONArray(configString);
            String logBaseDir = HLog.getLogBaseDir();
            for(int i = 0; i < loggerJsonArray.length(); i++) {
                JSONObject json = loggerJsonArray.getJSONObject(i);
                Filter filter;
                String name = null;
                String[] tags = null;
                String message = null;
                // The level is 5 unless the entry has a level key.
                int level = 5;
                String[] classNames = null;
                String[] packageNames = null;
                if (json.has("name")) {
                    name = json.getString("name");
                }

                if (json.has("tags")) {
                    // Comma-separated strings become arrays with whitespace kept, so "a, b" gives
                    // "a" and " b", and trailing empty pieces are dropped.
                    tags = json.getString("tags").split(",");
                }

                if (json.has("message")) {
                    message = json.getString("message");
                }

                if (json.has("level")){
                    level = json.getInt("level");
                }

                if (json.has("classNames")) {
                    classNames = json.getString("classNames").split(",");
                }

                if (json.has("packageNames")) {
                    packageNames = json.getString("packageNames").split(",");
                }
                filter = new Filter(tags, message, level, classNames, packageNames);
                // With base dir B, entry name "net" and version V, the directory is B/net and the
                // logger name is "net_V".
                String logDir = logBaseDir + File.separator + name;
                Logger logger = new Logger(filter, logDir, name + "_" + versionName);
                ret.add(logger);
            }
        } catch (JSONException e) {
        }
        return ret;
    }
}
