/*
 * Builds and reads the XML of dynamic forms, uploads a filled-in form, fetches a form's detail XML
 * from the server or from local history, and downloads form pictures. The parse helpers each take
 * the XML as a string and look only at the root's direct children, except changeItemValue, which
 * walks the whole tree. Network and database work runs on new threads or HTTP callbacks. Each
 * outcome is reported to the Handler given to the constructor as a message whose what is one of
 * the constants below. The form id used by uploadXml must be set through setId before the upload
 * thread runs.
 */
package com.talnodex.server;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.ModulsContentManager;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.IMMessageInfo;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.BinaryHttpResponseHandler;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.talnodex.uploader.UploadUtils;
import com.talnodex.util.CardDetailView;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.db.ReflexField;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;
import com.lidroid.xutils.util.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;

public class DynamicHandler {
	
	/*
	 * 动态表单的名称
	 */
	public static final String INTENT_KEY_TITLENAME="titleName";
	/*
	 * 动态表单的编码
	 */
	public static final String INTENT_KEY_CODE="code";
	//key
	public static final String INTENT_KEY_SUCCESS="success";
	/*新增:reflush " 编辑：edit
	 *
	 */
	public static final String INTENT_KEY_REFLUSH="reflush";
	/*
	 * 编辑时需要使用的ID
	 *
	 */
	public static final String INTENT_KEY_ID="id";
	/*
	 * 需要传送的XML。
	 */
	public static final String INTENT_KEY_XML="xml";
	/*
	 * 动态表单的模块ID
	 *
	 */
	public static final String INTENT_KEY_MOUDLEID="moduleId";
	
	public static final String INTENT_KEY_CONSTRAINT_CONDITION="constraintCondition";
	
	//从详细界面返回列表界面时，是否需要reflush
	public static final int INTENT_RESULT_SUCCESS=0X100020;
	
	public static final int INTENT_RESULT_DETAIL=0X100021;
	
	public static final int INTENT_REQUEST_CODE=0X100022;
	
	public static final String INTENT_KEY_SUBMIT_CODE="submitCode";
	
	public static final String INTENT_RESULT_MODULE_COMPLETE="complete";
	
	public static final String INTENT_KEY_SOURCE_META_COL_CODE="source_metadata_column_code";
	public static final String INTENT_KEY_SOURCE_META_COL_CODE_VALUE="source_metadata_column_code_value";
	/*
	 * 动态表单model
	 */
	public static final int SYNC_DETAIL_SUCCESS=0X100010;
	
	public static final int SYNC_DETAIL_ERROR=0X100011;
	
	public static final int SYNC_DETAIL_TIMEOUT=0X100012;
	
	public static final int GET_DETAIL_XML=0X100020;
	
	public static final int UPLOAD_DETAIL_SUCCESS=0X100016;
	
	public static final int SYNC_DETAIL_NONET=0X100013;
	
	protected static final String TAG = "DynamicHandler";
	
	//无法获取动态表单Xml
	public static final int UPLOAD_DETAIL_NULL=0X100019;
	
	public static final int DOWNLOAD_IMAGE_COMPLATE=0x100021;
	
	/*
	 * 操作记录处理Handler
	 */
	public MyOperatorRecordHandler operatorHandler=null;
	
	/**
	 * Id of the form being edited; SubmitPdu deletes the operator record stored under it before
	 * uploading, so a re-saved form leaves no older record behind.
	 */
	private String id;
	
	public void setId(String _id){
		this.id=_id;
	}
	
	private Context context=null;
	
	private Handler handler=null;
	private DbOperator mDbOperator = null;
	
	public DynamicHandler(Context c,Handler handler) {
		this.context=c;
		this.handler=handler;
		// Operator-record work for uploads goes through this instance; the DbOperator is the
		// shared instance from getInstance.
		operatorHandler=new MyOperatorRecordHandler(c);
		mDbOperator = DbOperator.getInstance(context);
	}
	
	/**
	 * Returns the root's direct children in document order; deeper elements are not included, and
	 * unparsable text yields an empty list.
	 */
	public ArrayList<Element> getItemElements(String xmldata){
		ArrayList<Element> arr = new ArrayList<Element>();
		try {
			Document m_doc = null;
			m_doc = DocumentHelper.parseText(xmldata);
			Element root = m_doc.getRootElement();
			Iterator iter = root.elementIterator();
			while (iter.hasNext()) {
				Element item = (Element) iter.next();
				arr.add(item);
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return arr;
	}
	
	/**
	 * Returns the value attribute of the first direct child whose metadata_column_code equals the
	 * given code. It returns null if that child has no value attribute, and "" when nothing
	 * matches or the text does not parse.
	 */
	public String getMetadataColumnCodeValue(String xmlData,String metadataColumnCode){
		try {
			Document m_doc = null;
			m_doc = DocumentHelper.parseText(xmlData);
			Element root = m_doc.getRootElement();
			Iterator iter = root.elementIterator();
			while (iter.hasNext()) {
				Element item = (Element) iter.next();
				String metadata_column_code = item.attributeValue("metadata_column_code");
				if(metadata_column_code != null && metadata_column_code.equals(metadataColumnCode)){
					return item.attributeValue("value");
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Gathers the values of the form's items into one row and inserts it into the table named by
	 * the items' metadata_column_code prefixes.
	 */
	public void dealMetadataValues(String xmlData){
		ContentValues cv = new ContentValues();
		try {
			//用来路上NPE异常
			String tableName="";
			Document m_doc = null;
			m_doc = DocumentHelper.parseText(xmlData);
			Element root = m_doc.getRootElement();
			Iterator iter = root.elementIterator();
			while (iter.hasNext()) {
				Element item = (Element) iter.next();
				String metadata_column_code = item.attributeValue("metadata_column_code");
				String type = item.attributeValue("type");
				
				// Items with no column code have no target column, so they are left out of the
				// row.
				if(null==metadata_column_code || "".equals(metadata_column_code)){
					continue;
				}
				
				// Items of these two types are never written to the row, whatever their column
				// code.
				if("tsInfoManager".equals(type) || "tsExpandManager".equals(type)){
					continue;
				}
				
				//将模块代码和列代码来进行拼装，如v30_cm_pig_stock.stock_no
				String[] tablecolnum=metadata_column_code.split("\\.");
				
				// A code without a dot has only one part and is skipped. For a code such as a.b.c
				// only the first two parts are used.
				if(tablecolnum.length>1){
					// The table name is overwritten by each qualifying item, so the insert goes to
					// the table named by the last one.
					tableName=tablecolnum[0];
					// ReflexField maps table and column to the key stored in the ContentValues; a
					// null key means the column is not known, and that item's value is dropped.
					String key=ReflexField.getInstance().getField(tablecolnum[0], tablecolnum[1]);
					if(null!=key){
						cv.put(key, item.attributeValue("value"));
					}
				}
				
			}
			// A single insert happens after the loop, even when no item added a value; a parse
			// failure skips it.
			mDbOperator.insertSql(tableName, null, cv);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same lookup as getMetadataColumnCodeValue, but it matches on source_metadata_column_code,
	 * which links a field to the form it was copied from.
	 */
	public String getSourceMetadataColumnCodeValue(String xmlData,String sourceMetadataColumnCode){
		try {
			Document m_doc = null;
			m_doc = DocumentHelper.parseText(xmlData);
			Element root = m_doc.getRootElement();
			Iterator iter = root.elementIterator();
			while (iter.hasNext()) {
				Element item = (Element) iter.next();
				String metadata_column_code = item.attributeValue("source_metadata_column_code");
				if(metadata_column_code != null && metadata_column_code.equals(sourceMetadataColumnCode))
					return item.attributeValue("value");
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Returns the form XML with every item's original and value attributes swapped. It returns ""
	 * if the JSON or the XML does not parse.
	 */
	public String dealWithEditXml(String xmldata){
		String xml="";
		try {
			JSONObject json=new JSONObject(xmldata);
			// The wrappers are unwrapped in a fixed order: params, then downlinkReqStr, then
			// uplinkStr. Each step replaces json with the inner object, so later keys are looked
			// up inside the earlier ones.
			if(json.has("params")){
				json=json.getJSONObject("params");
			}
			
			if(json.has("downlinkReqStr")){//用于本地查询数据
				json=new JSONObject(json.getString("downlinkReqStr"));
			}
			if(json.has("uplinkStr")){//用于本地查询数据
				json=new JSONObject(json.getString("uplinkStr"));
			}
			
			Document m_doc=null;
			// When no tsclientdata key is found after unwrapping, the whole input text is parsed
			// as XML instead.
			if(json.has("tsclientdata")){//用于展示编辑详细信息
				m_doc=DocumentHelper.parseText(json.getString("tsclientdata"));
			}else{//直接从SQLite中获取xml
				m_doc=DocumentHelper.parseText(xmldata);
			}
			
			Element root = m_doc.getRootElement();
			changeItemValue(root);
			xml=root.asXML();
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return xml;
	}

	/**
	 * Recursive, so every descendant is swapped, not only the direct children. For example,
	 * original="3" value="5" becomes original="5" value="3". When one of the two is missing,
	 * dom4j's addAttribute with null removes the other attribute.
	 */
	private void changeItemValue(Element root) {
		Iterator iter = root.elementIterator();
		while (iter.hasNext()) {
			Element item = (Element) iter.next();
			String original = item.attributeValue("original");
			String value = item.attributeValue("value");
			item.addAttribute("original", value);
			item.addAttribute("value", original);
			changeItemValue(item);
		}
	}
	
	/**
	 * One map per direct child, holding five of its attributes; an absent attribute is stored as a
	 * null value. Parse failure yields an empty list.
	 */
	public ArrayList<HashMap<String, String>> getItemList(String xmldata) {
		ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
		try {
			Document m_doc=null;
			m_doc = DocumentHelper.parseText(xmldata);
			Element ele = m_doc.getRootElement();
			Iterator iter = ele.elementIterator();
			while (iter.hasNext()) {
				Element item = (Element) iter.next();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", item.attributeValue("id"));
				map.put("type", item.attributeValue("type"));
				map.put("value", item.attributeValue("value"));
				map.put("sumid", item.attributeValue("sumid"));
				map.put("showsum", item.attributeValue("showsum"));
				arr.add(map);
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return arr;
	}
	
	public void downloadImg(List<String> list) {
		// Downloads run off the caller's thread; completion is reported once with
		// DOWNLOAD_IMAGE_COMPLATE.
		new Thread(new DownloadImage(list,handler)).start();
	}
	
	public void uploadXml(Document doc, String modulesId) {
		// The upload runs on a named background thread; the caller gets UPLOAD_DETAIL_SUCCESS
		// through the handler.
		new Thread(new SubmitPdu(doc,modulesId), "DynamicHandler").start();
	}
	
	/**
	 * Serializes the form, uploads it with deviceId and tsclientdata, and when UploadUtils saves
	 * the request it records an operator record and posts the form to the IM group.
	 */
	class SubmitPdu implements Runnable , UploadUtils.OnRequestSavedListener{
		
		private Document doc;
		private String modulesId;
		
		public SubmitPdu(Document document,String moduleId) {
			this.doc=document;
			modulesId=moduleId;
		}
		
		@Override
		public void run() {
			// 转换成字符串
			StringWriter contentWriter = new StringWriter();
			String xmldata="";
			try {
				XMLWriter writer = new XMLWriter(contentWriter);
				writer.write(doc);
				writer.flush();
				writer.close();
				xmldata=contentWriter.toString();
				contentWriter.close();
			} catch (IOException e) {
				// If serialization fails, xmldata stays "" and the upload still goes ahead with
				// that empty string.
				HLog.i(TAG, "doc write to string fail:"+doc+" cause: "+e.getCause());
				
			}
			RequestParams requestParams=new RequestParams();
			try {
				requestParams.put("deviceId", PersistentSharedConfig.getUserId(context));
				requestParams.put("tsclientdata", xmldata);
			} catch (Exception e) {
				HLog.i(TAG, "tsclientdata to json fail:"+xmldata+(e.getCause()));
			}
			
			/*
			 * 删除上次保存操作记录，防止重复保存
			 */
			operatorHandler.delete(id);
			
			UploadUtils uploadUtil =new UploadUtils(context);
			uploadUtil.setOnSavedListener(this);
			uploadUtil.syncUpload(Config.getUploadUrl(), modulesId, requestParams);
			// The success message is sent once syncUpload returns, with no check of its outcome in
			// this method; the earlier delete(id) uses the outer id field as it is at that moment.
			handler.sendEmptyMessage(UPLOAD_DETAIL_SUCCESS);
		}

		@Override
		public void onRequestSaved(
				int id, String function, String requestData) {
			dealOperatorRecord(id, function, requestData);
		}
		
		/**
		 * Stores an operator record with status "-1" and type "2", keyed by the saved request's
		 * id, then sends an IM message of data type xml for the same function.
		 */
		private void dealOperatorRecord(long recordsId,String functionType,String requestData){
			MyOperatorRecord vo = new MyOperatorRecord();
			vo.setContent(ModulsContentManager.getModulsName(context, functionType));
			vo.setCreatetime(String.valueOf(new Date().getTime()));
			vo.setStatus("-1");
			vo.setFunctionType(functionType);
			vo.setRecordsId(String.valueOf(recordsId));
			vo.setType("2");
			vo.setRequestData(requestData);
			operatorHandler.insertOperRecords(vo);
			IMMessageInfo messageInfo=new IMMessageInfo();
			messageInfo.setDataType("xml");
			messageInfo.setFunctionType(functionType);
			try {
				// requestData is expected to hold params.tsclientdata. Photo URLs in it are
				// rewritten, and the result is re-wrapped as {"tsclientdata": ...}. Any JSON
				// failure sends the message with empty content.
				String tsclientdata=new JSONObject(requestData).getJSONObject("params").get("tsclientdata").toString();
				tsclientdata=CardDetailView.transPhotoUrl(context,tsclientdata);
				JSONObject reqContent=new JSONObject();
				reqContent.put("tsclientdata", tsclientdata);
				messageInfo.setReqContent(reqContent.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				messageInfo.setReqContent("");
			}
			operatorHandler.sendInfoToIMGroup(messageInfo);
		}
		
	}
	
	/**
	 * 判断网络是否可用并拼接请求参数，然后发送请求
	 * @param code	单据编码
	 * @param moduleId所要提交的模块ID
	 */
	public void sendRequestThread(String code,String moduleId) {
		//如果网络可用
		if (DeviceTools.isNetworkAvailable(context)) {
			AsyncHttpClient httpClient=SOSApplication.getGlobalHttpClient();
			
			RequestParams params=new RequestParams();
			params.put("deviceId", PersistentSharedConfig.getUserId(context));
			
			params.put("moduleId", moduleId);
			params.put("code", code);
			
			// ResponseHandler keeps code and moduleId so the successful reply can be stored under
			// them in the history table.
			httpClient.post(context, Config.getDetailXmlUrl(), params, new ResponseHandler(code,moduleId));
			
		} else {
			// With no network, no request is made and only SYNC_DETAIL_NONET is sent, with no obj.
			Message msg = handler.obtainMessage();
			msg.what = SYNC_DETAIL_NONET;
			handler.sendMessage(msg);
		}
	}
	
	 private final class ResponseHandler extends TalnodexHttpResponseHandler{
			
		private String code;
		private String moduleId;
		public ResponseHandler(String code,String moduleId){
			this.code=code;
			this.moduleId=moduleId;
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			Message msg = handler.obtainMessage();
			// responseString may be null when the server sent no body.
			msg.obj = responseString;
			msg.what = SYNC_DETAIL_ERROR;
			handler.sendMessage(msg);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			// The save runs on its own thread, so SYNC_DETAIL_SUCCESS and the raw response reach
			// the handler without waiting for the history row to be written.
			dealWithDetailXmlFromResponse(responseString,code,moduleId);
			Message msg = handler.obtainMessage();
			msg.obj = responseString;
			msg.what = SYNC_DETAIL_SUCCESS;
			handler.sendMessage(msg);
		}
	    }
	 
	 /**
	  * 保存服务器返回的字符串到History表中
	  * @param response
	  * @param code
	  * @param moduleId
	  */
	 private void dealWithDetailXmlFromResponse(final String response,final String code,final String moduleId){
		 
		 // Writing to the database on a new thread keeps the HTTP callback from blocking on
		 // storage.
		 new Thread(){
			@Override
			public void run() {
				WorkHistoryHandler workHistoryHandler=new WorkHistoryHandler(context, handler);
				workHistoryHandler.saveDetailXmlData(response, code, moduleId);
			}
		 }.start();
	 }

	/**
	 * 直接从SQLite中获取DetailXML
	 * 
	 * @param code
	 * @param moduleId
	 */
	public void getDetailXml(final String code,final String moduleId) {
		// Reads the stored detail XML on a new thread and delivers it as obj of GET_DETAIL_XML;
		// obj is whatever WorkHistoryHandler returns for that code and module.
		new Thread() {
			@Override
			public void run() {
				WorkHistoryHandler workHistoryHandler=new WorkHistoryHandler(context, handler);
				Message msg = handler.obtainMessage();
				msg.what = GET_DETAIL_XML;
				msg.obj = workHistoryHandler.getDetailXml(code, moduleId);
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	class DownloadImage implements Runnable{
		public List<String> list;
		
		/**
		 * Both hasFile and the response handler resolve names against this folder under external
		 * storage.
		 */
		private final String path=Environment.getExternalStorageDirectory()+"/talnodex/pictmp/";
		private Handler cHandler;
		// run() itself plus each request it has queued and that has not finished yet.
		private final AtomicInteger pending=new AtomicInteger(1);
		public DownloadImage(List<String> filenames, Handler handler){
			this.list=filenames;
			this.cHandler=handler;
		}
		
		/**
		 * Plain path concatenation, so a name with subfolders is checked at that nested path.
		 */
		private boolean hasFile(String filename){
			String pathfile=path+filename;
			File file=new File(pathfile);
			return file.exists();
		}

		@Override
		public void run() {
			// Only names with no file already in the folder are requested, and each response is
			// written by PicDownloadResponseHandler. DOWNLOAD_IMAGE_COMPLATE follows the last of them.
			for(int i=0;i<list.size();i++){
				if(!hasFile(list.get(i))){
					String name=list.get(i);
					JSONObject json=new JSONObject();
					try {
						json.put("deviceId", PersistentSharedConfig.getUserId(context));
						json.put("pictureName", name);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					StringEntity stringEntity = null;
					try {
						stringEntity = new StringEntity(json.toString(), "UTF-8");
						AsyncHttpClient httpClient=SOSApplication.getGlobalHttpClient();
						// The count is raised before post so that a request finishing at once
						// cannot drop pending to zero while later names are still being queued. If
						// StringEntity throws, the count is never raised for that name.
						pending.incrementAndGet();
						httpClient.post(context, Config.getCustomerPicUrl(), stringEntity, null, new PicDownloadResponseHandler(path,name,this)); 
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			// Releases run()'s own share of the count. Example: with three names of which one
			// exists, pending goes 1→3, this call makes it 2, and the two onFinish calls bring it
			// to 0 and send the message; with nothing to fetch it goes 1→0 here.
			finishOne();
		}

		/**
		 * Only the call that brings the count to zero sends the message, so completion is reported
		 * once.
		 */
		void finishOne(){
			if(pending.decrementAndGet()==0){
				cHandler.sendEmptyMessage(DOWNLOAD_IMAGE_COMPLATE);
			}
		}

	}
	
	private final class PicDownloadResponseHandler extends BinaryHttpResponseHandler{

		private String path;
		private String name;
		private DownloadImage download;
		
		public PicDownloadResponseHandler(String path,String name,DownloadImage download) {
			this.path=path;
			this.name=name;
			this.download=download;
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			FileOutputStream out=null;
			File f=new File(path,name);
			try {
				// A name whose canonical path resolves outside the folder, such as ../x.jpg, is
				// skipped without writing. Missing folders or write errors are only printed.
				if(!isInsideFolder(new File(path), f)){
					return;
				}
				out=new FileOutputStream(f);
				out.write(binaryData);
				out.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				IOUtils.closeQuietly(out);
			}
		}

		/**
		 * A failed download writes nothing; onFinish still releases its count.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] binaryData, Throwable error) {
			
		}

		@Override
		public void onFinish() {
			// Each request releases exactly the one count added for it in DownloadImage.run.
			download.finishOne();
		}

		private boolean isInsideFolder(File folder, File file) throws IOException {
			String base=folder.getCanonicalPath();
			// The trailing separator stops a sibling such as /pictmp2/a from matching the prefix
			// /pictmp. getCanonicalPath may throw IOException, which onSuccess catches.
			if(!base.endsWith(File.separator)){
				base=base+File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		}
	} 
}
