/*
 * Stores an HTTP request as a request_info row so it can be sent later, and turns it back into
 * RequestParams and headers. A RequestParams is flattened into JSON in requestData: string params
 * go under "params" and file absolute paths under "files". Its body mode is kept in entityType as
 * one of three constants. toHttpRequestParams reverses both steps and adds the offline value as a
 * parameter.
 */
package com.talnodex.entity;

import android.text.TextUtils;
import android.util.Log;

import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "request_info")
public class RequestInfo extends BaseEntity {
    private static final String TAG = "RequestInfo";

    @NotNull
    @Column(column = "url")
    private String url;

    @Column(column = "desc")
    private String desc;

    @NotNull
    @Column(column = "function")
    private String function;

    @Column(column = "contentType")
    private String contentType;

    @Column(column = "contentEncoding")
    private String contentEncoding;

    @NotNull
    @Column(column = "requestData")
    private String requestData;

    @NotNull
    @NoAutoIncrement
    @Column(column = "offline")
    private int offline;

    @NoAutoIncrement
    @Column(column = "entityType")
    private int entityType;

    /**
     * Stored in entityType to pick the body encoding that toHttpRequestParams restores.
     */
    public final static int ENTITY_TYPE_MULTIPART = 0;
    public final static int ENTITY_TYPE_FORM = 1;
    public final static int ENTITY_TYPE_JSONSTREAMER = 2;

    public RequestInfo() {
    }

    /**
     * Builds {"params":{...},"files":[...]}. "params" appears whenever the string map is non-null,
     * even if it is empty, while "files" needs at least one file.
     */
    private String requestParamsToJson(RequestParams requestParams) {
        JSONObject jsonObject = new JSONObject();
        try {
            Map<String, String> stringParams = requestParams.getStringParams();
            if (stringParams != null) {
                JSONObject paramsJson = new JSONObject();
                for (Map.Entry<String, String> entry : stringParams.entrySet()) {
                    paramsJson.put(entry.getKey(), entry.getValue());
                }
                jsonObject.put("params", paramsJson);
            }

            Map<String, RequestParams.FileWrapper> fileParams = requestParams.getFileParams();
            if (fileParams != null && fileParams.size() > 0) {
                JSONArray filesJson = new JSONArray();
                for (Map.Entry<String, RequestParams.FileWrapper> fileEntry : fileParams.entrySet()) {
                    // Only each file's absolute path is kept, and the map keys are dropped. On
                    // rebuild, files are named file0, file1 and so on by array position.
                    filesJson.put(fileEntry.getValue().file.getAbsolutePath());
                }
                jsonObject.put("files", filesJson);
            }
        } catch (JSONException e) {
            // On a JSON error, whatever was built so far is still returned as a string.
            HLog.i("Test", "requestParamsToJson exception: " + Log.getStackTraceString(e));
        }
        return jsonObject.toString();
    }

    public RequestInfo(String url, String function, String requestData) {
        this(url, function, requestData, null, null);
    }

    public RequestInfo(String url, String function, RequestParams requestParams) {
        // Chains with an empty requestData, then replaces it, so offline is still set to 0 by the
        // full constructor.
        this(url, function, "");
        this.requestData = requestParamsToJson(requestParams);
        // Multipart is checked first, so if both flags are set the entity type is MULTIPART.
        if (requestParams.isUseMultipart()) {
            entityType = ENTITY_TYPE_MULTIPART;
        } else if (requestParams.isUseJsonStreamer()) {
            entityType = ENTITY_TYPE_JSONSTREAMER;
        } else {
            entityType = ENTITY_TYPE_FORM;
        }
    }

    public RequestInfo(String url, String function, String requestData, String desc, String contentEncoding) {
        this.url = url;
        this.function = function;
        this.requestData = requestData;
        this.desc = desc;
        this.contentEncoding = contentEncoding;
        // New requests start with offline 0. contentType is left null, so no Content-Type header
        // is produced until setContentType is called.
        this.offline = 0;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    public String getRequestData() {
        return requestData;
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    public int getOffline() {
        return offline;
    }

    public void setOffline(int offline) {
        this.offline = offline;
    }

    public int getEntityType() {
        return entityType;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    /**
     * Adds a header only for a non-empty value. For example, contentType "application/json" with a
     * null contentEncoding gives a one-element array.
     */
    public Header[] getHttpHeaders() {
        List<Header> headerList = new ArrayList<Header>();
        if (!TextUtils.isEmpty(contentType)) {
            Header typeHeader = new BasicHeader("Content-Type", contentType);
            headerList.add(typeHeader);
        }
        if (!TextUtils.isEmpty(contentEncoding)) {
            Header encodingHeader = new BasicHeader("Content-Encoding", contentEncoding);
            headerList.add(encodingHeader);
        }
        return headerList.toArray(new Header[0]);
    }

    public RequestParams toHttpRequestParams() {
        RequestParams requestParams = new RequestParams();
        // Any entityType other than 0 or 2 leaves both flags off, which behaves like
        // ENTITY_TYPE_FORM.
        requestParams.setUseMultipart(entityType == ENTITY_TYPE_MULTIPART);
        requestParams.setUseJsonStreamer(entityType == ENTITY_TYPE_JSONSTREAMER);

        try {
            // offline is always sent, before the stored params are added back.
            requestParams.put("offline", offline);
            // requestData that is not a JSON object, such as a plain string from the three-string
            // constructor or "", throws here, and the method returns null. Callers must handle
            // that null.
            JSONObject json = new JSONObject(requestData);
            if (json.has("params")) {
                JSONObject paramsObject = json.getJSONObject("params");
                if (paramsObject != null) {
                    Iterator<String> keys = paramsObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        requestParams.put(key, paramsObject.getString(key));
                    }
                }
            }
            if (json.has("files")) {
                JSONArray fileArray = json.getJSONArray("files");
                int n = fileArray.length();
                for (int i = 0; i < n; i++) {
                    String path = fileArray.getString(i);
                    try {
                        // Files are renamed by position: two stored paths become file0 and file1.
                        // A path that fails with FileNotFoundException is skipped after its stack
                        // trace is printed, and the other parameters are kept.
                        requestParams.put("file" + i, new File(path));
                        HLog.i(TAG, "file" + i + ", path: " + path);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            HLog.i(TAG, "json parse exception: " + e);
            requestParams = null;
        }
        return requestParams;
    }

    @Override
    public String toString() {
        // Includes the full requestData, file paths included.
        return "RequestInfo{" +
                "id=" + getId() +
                ", url='" + url +
                ", desc='" + desc +
                ", function=" + function +
                ", contentType=" + contentType +
                ", contentEncoding=" + contentEncoding +
                ", requestData=" + requestData +
                ", offline=" + offline +
                ", entityType=" + entityType +
                '}';
    }
}
