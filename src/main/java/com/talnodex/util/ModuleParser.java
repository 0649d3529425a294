/*
 * Loads a menu definition XML into one static dom4j Document and answers lookups against it. load
 * picks the source by login mode: mode 1 reads an asset, and modes 2 and 3 read app-private
 * storage. In both cases it falls back to the empty.xml asset when the first load fails. Every
 * loader goes through loadFromStream, which replaces the shared sDoc only on a successful parse.
 * Queries treat root children as top-level modules, found by getModulesById, and search their
 * descendants with getModuleById; children of those are items or submodules. Queries must run
 * after a load: before one, the parsed part of every result is null or empty, and several list
 * builders still append fixed built-in entries after the parsed ones.
 */
package com.talnodex.util;

import android.content.Context;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.Module;
import com.talnodex.dao.Modules;
import com.talnodex.dao.Submodule;
import com.talnodex.log.HLog;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;
import com.lidroid.xutils.util.IOUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 功能描述: 解析菜单管理模块数据模块
 */
public class ModuleParser {

    /**
     * Shared by every query method and written only in loadFromStream after a successful parse, so
     * a failed load leaves the previously loaded document in place.
     */
    private static Document sDoc;
    private static final String subModuleKey = "submodule";
    private static final String TAG = "ModuleParser";

    /**
     * A null context falls back to the application context. Login modes other than 1, 2 and 3 load
     * nothing, so sDoc keeps whatever it held before.
     */
    public static void load(Context context) {
        if (null == context) {
            context = SOSApplication.getAppContext();
        }

        int loginMode = PersistentSharedConfig.LoginConfig.getLoginMode();
        // Mode 1 reads the bundled asset copy of the module config.
        if (loginMode == 1) {
            if (!loadFromAsset(context, Config.FILE_MODULE_CONFIG)) {
                // The fallback's own result is ignored; if it also fails, sDoc stays unchanged.
                loadFromAsset(context, "empty.xml");
            }
        } else if ((loginMode == 2)
                || (loginMode == 3)) {
            // Modes 2 and 3 read a copy stored in app-private storage instead of the asset.
            if (!loadFromPrivate(context, Config.FILE_MODULE_CONFIG)) {
                loadFromAsset(context, "empty.xml");
            }
        }
    }

    /**
     * 从文件中获取菜单WBS
     * 
     * @param fileName 文件在系统的绝对路径
     * @return 是否OK
     */
    public static boolean loadFromFile(String fileName) {
        // Returns false when the file is missing or when loadFromStream fails; loadFromStream
        // closes the stream through the reader wrapping it.
        boolean flag = false;
        InputStream fis = null;
        try {
            HLog.i(TAG, "load modules from file: " + fileName);
            fis = new FileInputStream(fileName);
            flag = loadFromStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 从私有目录中获取菜单WBS
     * 
     * @param fileName 文件在私有目录中的文件名
     * @return 是否OK
     */
    public static boolean loadFromPrivate(Context context, String fileName) {
        // Same contract as loadFromFile, but the name is resolved inside the app's private files
        // directory.
        boolean flag = false;
        InputStream fis = null;
        try {
            HLog.i(TAG, "load modules from private: " + fileName);
            fis = context.openFileInput(fileName);
            flag = loadFromStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 从Assets中获取菜单WBS
     * 
     * @param fileName 文件名
     * @return 是否OK
     */
    public static boolean loadFromAsset(Context context, String fileName) {
        // Any IOException from opening the asset yields false; a stream that does open is closed
        // by loadFromStream.
        boolean flag = false;
        InputStream is = null;
        try {
            HLog.i(TAG, "load modules from asset: " + fileName);
            is = context.getAssets().open(fileName);
            flag = loadFromStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 从输入流中加载菜单WBS
     * 
     * @param is 输入流
     * @return 是否OK
     */
    public static boolean loadFromStream(InputStream is) {
        // Reads the whole stream as UTF-8 text, parses it, and on success replaces sDoc. Parse or
        // read errors return false and keep the old document.
        BufferedReader br = null;

        try {
            StringBuilder xmldata = new StringBuilder();
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while (br.ready()) {
                String myreadline = br.readLine();
                // readLine strips line terminators, so lines are joined with no separator; for
                // example "<a>" and "</a>" on two lines become "<a></a>".
                xmldata.append(myreadline);
            }
            sDoc = DocumentHelper.parseText(xmldata.toString());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the wrapped input stream passed in by the caller.
            IOUtils.closeQuietly(br);
        }
        return false;
    }

    /**
     * 当前是第三级
     */
    private static Element getModulesById(String id) {
        // Checks each root child's own id first, then searches that child's whole subtree before
        // moving to the next root child. The result can therefore be an element at any depth, not
        // only a top-level one.
        if (sDoc != null) {
            Element root = sDoc.getRootElement();
            for (Iterator<Element> rootIter = root.elementIterator(); rootIter.hasNext();) {
                Element ele = rootIter.next();
                String mid = ele.attributeValue("id");
                if (mid != null && mid.equals(id)) {
                    return ele;
                }
                // Depth-first search inside the current root child; the first match in document
                // order wins.
                ele = getModuleById(ele, id);
                if (ele != null) {
                    return ele;
                }
            }
        }
        return null;
    }

    /**
     * 当前是第三级，支持查找多级，如果出现超过三级的连接则可能出现异常，建议 可以在前面加入itemId变量
     */
    private static Element getModuleById(Element modules, String id) {
        // Preorder depth-first search over all descendants of modules, returning the first element
        // whose id equals id. A child with no id attribute never matches, but its subtree is still
        // searched. Because id.equals is called, a null id throws NullPointerException.
        Element element = null;
        for (Iterator<Element> iter = modules.elementIterator(); iter.hasNext();) {
            Element child = iter.next();
            String mid = child.attributeValue("id");
            if (id.equals(mid)) {

                element = child;
                break;
            } else if (child != null) {
                // A match anywhere in this child's subtree ends the loop with that match.
                if (getModuleById(child, id) != null) {
                    element = getModuleById(child, id);
                    break;
                }
            }
        }

        return element;
    }

    /**
     * 查找id带有module菜单
     */
    public static boolean hasModule(String modulesid, String id) {
        // True exactly when the two-step lookup in getModuleById(String, String) finds an element.
        Element ele = getModuleById(modulesid, id);
        if (ele != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查找指定id的菜单, 在三级菜单中查找二级菜单
     */
    public static Element getModuleById(String modulesid, String id) {
        // First locates the container by modulesid anywhere in the tree, then searches only its
        // descendants. Example: with root > element id 28 > element id 34, the call ("28", "34")
        // returns the id-34 element, while ("99", "34") returns null when no id 99 exists.
        Element ele = getModulesById(modulesid);
        if (ele != null) {
            return getModuleById(ele, id);
        } else {
            return null;
        }
    }

    /**
     * 在三级菜单中查找指定条目
     */
    private static Element getItemById(Element module, String id) {
        // Unlike getModuleById, this checks only direct children of module and does not descend
        // further.
        Element element = null;
        for (Iterator<Element> iter = module.elementIterator(); iter.hasNext();) {
            Element child = iter.next();
            String itemid = child.attributeValue("id");
            if (itemid != null && itemid.equals(id)) {
                element = child;
                break;
            }
        }
        return element;
    }

    /**
     * 在二级菜单中查找指定条目
     */
    private static Element getItemById(String mid, String id) {
        // mid is resolved anywhere in the tree; id is then matched only among that element's
        // direct children.
        Element module = getModulesById(mid);
        if (module == null) {
            return null;
        } else {
            return getItemById(module, id);
        }
    }

    /**
     * 在三级菜单中查找指定条目
     */
    private static Element getItemById(String modulesid, String moduleid, String id) {
        // Three steps: resolve the container, find the module among its descendants, then match id
        // among that module's direct children.
        Element modules = getModulesById(modulesid);
        if (modules == null) {
            return null;
        } else {
            Element module = getModuleById(modules, moduleid);
            return getItemById(module, id);
        }
    }

    /**
     * 获取所有菜单信息
     */
    public static ArrayList<HashMap<String, String>> getAllModule() {
        // Flattens every element with a non-empty id into id/text maps, in document order. Returns
        // an empty list when nothing is loaded.
        ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
        if (sDoc != null) {
            Element root = sDoc.getRootElement();
            getElement(arr, root);
        }
        return arr;
    }

    /**
     * 获取指定菜单信息
     */
    private static void getElement(ArrayList<HashMap<String, String>> list, Element ele) {
        // Preorder walk, so parents are listed before their descendants. Elements with a null or
        // empty id are skipped, but their children are still visited.
        Iterator<Element> eleIter = ele.elementIterator();
        while (eleIter.hasNext()) {
            Element module = eleIter.next();
            HashMap<String, String> map = new HashMap<String, String>();
            if (!(module.attributeValue("id") == null || module.attributeValue("id").equals(""))) {
                map.put("id", module.attributeValue("id"));
                map.put("text", module.attributeValue("text"));
                list.add(map);
            }
            getElement(list, module);
        }
    }

    /**
     * Only direct root children are included; a child without an id contributes a null entry
     * rather than being skipped.
     */
    public static ArrayList<String> getAllModulesIds() {
        ArrayList<String> arr = new ArrayList<String>();
        if (sDoc != null) {
            Element root = sDoc.getRootElement();
            for (Iterator<Element> rootIter = root.elementIterator(); rootIter.hasNext();) {
                Element ele = rootIter.next();
                String mid = ele.attributeValue("id");
                arr.add(mid);
            }
        }
        return arr;
    }

    /**
     * 获取二级模块属性
     */
    public static String getModuleAttr(String mid, String key) {
        // The lookup searches the whole tree, so mid may name an element at any level. Null means
        // the id was not found or the element lacks the attribute.
        Element module = getModulesById(mid);
        if (module == null) {
            return null;
        } else {
            return module.attributeValue(key);
        }
    }

    /**
     * 获取三级模块属性
     */
    public static String getItemAttr(String mid, String id, String key) {
        // id must be a direct child of the element found for mid; otherwise the result is null.
        Element item = getItemById(mid, id);
        if (item == null) {
            return null;
        } else {
            return item.attributeValue(key);
        }
    }

    /**
     * 获取urljson
     * 
     * @param mid 一级模块id
     * @param id 二级模块id
     * @param key 条目属性
     * @param jsonkey url属性
     * 
     */
    public static String getItemJsonvalue(String mid, String id, String key, String jsonkey) {
        // The attribute value is parsed as a JSON object and the string under jsonkey is returned.
        // Example: an attribute holding {"url":"x"} with jsonkey "url" gives "x". A JSONException
        // from parsing or from a missing key yields "".
        String strjson = getItemAttr(mid, id, key);
        JSONObject j;
        String rs = "";
        try {
            j = new JSONObject(strjson);
            rs = j.getString(jsonkey);
        } catch (JSONException e) {
            rs = "";
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * 获取一级菜单数据
     */
    public static ArrayList<HashMap<String, String>> getModules() {
        // One id/type/text/icon map per root child, followed by the fixed entry from
        // addDefineModules.
        ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
        if (sDoc != null) {
            Element root = sDoc.getRootElement();
            for (Iterator<Element> rootIter = root.elementIterator(); rootIter.hasNext();) {
                Element modules = rootIter.next();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", modules.attributeValue("id"));
                map.put("type", modules.attributeValue("type"));
                map.put("text", modules.attributeValue("text"));
                map.put("icon", modules.attributeValue("icon"));
                arr.add(map);
            }
        }
        // Appended even when nothing is loaded, so the result always holds at least this one
        // entry.
        arr.add(addDefineModules());
        return arr;
    }

    /**
     * Fixed sys_module entry with id 201 and an empty icon; getWorkModules builds the same id and
     * text as a Modules object.
     */
    public static HashMap<String, String> addDefineModules() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", "201");
        map.put("type", "sys_module");
        map.put("text", "工作总结");
        map.put("icon", "");
        return map;
    }

    /**
     * 获取用户设置
     */
    public static ArrayList<Modules> getMainModules() {
        // Order of the result: parsed root children, then the optional entry from getTravel, then
        // the id 203 entry (skipped in demo mode), then 201, 204 and 202. Parsed entries always
        // get icon 1.
        ArrayList<Modules> arr = new ArrayList<Modules>();
        if (sDoc != null) {
            Element root = sDoc.getRootElement();
            for (Iterator<Element> rootIter = root.elementIterator(); rootIter.hasNext();) {
                Element ele = rootIter.next();
                Modules modules = new Modules();
                modules.setId(ele.attributeValue("id"));
                modules.setText(ele.attributeValue("text"));
                modules.setType(ele.attributeValue("type"));
                modules.setIcon(1);
                arr.add(modules);
            }
        }
        Modules travel = getTravel();
        if (null != travel) {
            arr.add(travel);
        }
        if (!Config.isDemo()) {
            arr.add(getApproveModules());
        }
        arr.add(getWorkModules());
        arr.add(getOrderModules());
        arr.add(getDefineMainModules());
        return arr;
    }

    public static Modules getTravel() {
        Modules modules = null;
        // Added only when no element with id 63 exists anywhere and an element with id 34 exists
        // under the element with id 28. Its id 63 is the one the first check looks for, so it
        // never duplicates a loaded entry.
        if ((getModulesById("63") == null) && (getModuleById("28", "34") != null)) {
            modules = new Modules();
            modules.setId("63");
            modules.setText("出差管理");
            modules.setType("cus_module");
            modules.setIcon(1);
        }
        return modules;
    }

    /**
     * Fixed sys_module entry; always appended by getMainModules.
     */
    public static Modules getWorkModules() {
        Modules modules = new Modules();
        modules.setId("201");
        modules.setText("工作总结");
        modules.setType("sys_module");
        modules.setIcon(1);
        return modules;

    }

    /**
     * Fixed sys_module entry; always appended by getMainModules after the id 201 entry.
     */
    public static Modules getOrderModules() {
        Modules modules = new Modules();
        modules.setId("204");
        modules.setText("订单管理");
        modules.setType("sys_module");
        modules.setIcon(1);
        return modules;

    }

    /**
     * Fixed sys_module entry; getMainModules adds it only outside demo mode.
     */
    public static Modules getApproveModules() {
        Modules modules = new Modules();
        modules.setId("203");
        modules.setText("数量地图");
        modules.setType("sys_module");
        modules.setIcon(1);
        return modules;

    }

    /**
     * Fixed sys_module entry; always the last one getMainModules appends.
     */
    public static Modules getDefineMainModules() {
        Modules modules = new Modules();
        modules.setId("202");
        modules.setText("更多");
        modules.setType("sys_module");
        modules.setIcon(1);
        return modules;

    }

    /**
     * 获取二级模块
     */
    public static ArrayList<HashMap<String, String>> getModule(String modulesid) {
        // Returns null when modulesid is not found, but an empty list when it is found and has no
        // children. Callers must handle both cases.
        Element ele = getModulesById(modulesid);
        if (ele == null) {
            return null;
        }
        ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
        for (Iterator<Element> iter = ele.elementIterator(); iter.hasNext();) {
            Element module = iter.next();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("id", module.attributeValue("id"));
            map.put("type", module.attributeValue("type"));
            map.put("text", module.attributeValue("text"));
            map.put("title", module.attributeValue("title"));
            // Only the first child named "submodule" is checked; hassubmod is "1" when at least
            // one exists.
            Element submod = module.element(subModuleKey);
            String hassubmod = "0";
            if (submod != null) {
                hassubmod = "1";
            }
            map.put("hassubmod", hassubmod);
            arr.add(map);
        }
        return arr;
    }

    /**
     * 获取二级模块
     */
    public static ArrayList<HashMap<String, String>> getModuleAAH(String modulesid) {
        Element ele = getModulesById(modulesid);
        if (ele == null) {
            return null;
        }
        ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
        if (ele != null) {
            for (Iterator<Element> iter = ele.elementIterator(); iter.hasNext();) {
                Element module = iter.next();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", module.attributeValue("id"));
                map.put("type", module.attributeValue("type"));
                map.put("text", module.attributeValue("text"));
                map.put("title", module.attributeValue("title"));
                // Each submodule with planType "1" sets addId; any other or missing planType sets
                // workId. With several submodules, a later one overwrites an earlier one under the
                // same key. Example: submodules a (planType 1), b (none), c (planType 2) give
                // addId=a and workId=c.
                List<Element> submods = module.elements(subModuleKey);
                String hassubmod = "0";
                if (submods != null && submods.size() > 0) {
                    hassubmod = "1";
                    for (int i = 0; i < submods.size(); i++) {
                        String planType = submods.get(i).attributeValue("planType");
                        if (planType != null && "1".equals(planType)) {
                            map.put("addId", submods.get(i).attributeValue("id"));
                        } else {
                            map.put("workId", submods.get(i).attributeValue("id"));
                        }
                    }
                }
                map.put("hassubmod", hassubmod);
                arr.add(map);
            }
        }
        return arr;
    }

    /**
     * 获取模块实体类
     */
    public static ArrayList<Module> getModuleByModulesId(String modulesid) {
        // Builds Module objects per direct child of the modulesid element. Returns null, not an
        // empty list, when modulesid is not found.
        Element ele = getModulesById(modulesid);
        if (ele == null) {
            return null;
        }
        ArrayList<Module> arr = new ArrayList<Module>();
        if (ele != null) {
            for (Iterator<Element> iter = ele.elementIterator(); iter.hasNext();) {
                Module m = new Module();
                Element module = iter.next();
                m.setId(module.attributeValue("id"));
                m.setType(module.attributeValue("type"));
                m.setText(module.attributeValue("text"));
                m.setTitle(module.attributeValue("title"));
                // The presence of a "submodule" child triggers the sub-list, but the loop below
                // takes all children of the module, whatever their tag.
                Element submod = module.element(subModuleKey);
                if (submod != null) {
                    ArrayList<Submodule> subArr = new ArrayList<Submodule>();
                    Iterator<Element> subIter = module.elementIterator();
                    while (subIter.hasNext()) {
                        Submodule subm = new Submodule();
                        Element subModule = subIter.next();
                        subm.setId(subModule.attributeValue("id"));
                        subm.setType(subModule.attributeValue("type"));
                        subm.setText(subModule.attributeValue("text"));
                        subm.setTitle(subModule.attributeValue("title"));
                        // parentId records the owning module's id so each Submodule can be traced
                        // back to it.
                        subm.setParentId(module.attributeValue("id"));
                        subArr.add(subm);
                    }
                    m.setSubModuleList(subArr);
                }
                arr.add(m);
            }
        }
        return arr;
    }

    /**
     * Returns an empty list when the module is missing or has no "submodule" child. Once one
     * exists, all of the module's children are listed.
     */
    public static ArrayList<HashMap<String, String>> getSubModule(String modulesid, String moduleid) {
        ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
        Element module = getModuleById(modulesid, moduleid);
        if (module != null && module.element(subModuleKey) != null) {
            for (Iterator<Element> iter = module.elementIterator(); iter.hasNext();) {
                Element submod = iter.next();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", submod.attributeValue("id"));
                map.put("type", submod.attributeValue("type"));
                map.put("text", submod.attributeValue("text"));
                map.put("title", submod.attributeValue("title"));
                arr.add(map);
            }
        }
        return arr;
    }

    /**
     * 获取条目数据
     */
    public static ArrayList<HashMap<String, String>> getItemList(String modulesid, String moduleid) {
        // Lists the direct children of the module found under modulesid as maps with keys id,
        // type, value, sumid and showsum; the list is empty when the module is missing.
        Element ele = getModuleById(modulesid, moduleid);
        ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
        if (ele != null) {
            for (Iterator<Element> iter = ele.elementIterator(); iter.hasNext();) {
                Element item = iter.next();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", item.attributeValue("id"));
                map.put("type", item.attributeValue("type"));
                map.put("value", item.attributeValue("value"));
                map.put("sumid", item.attributeValue("sumid"));
                map.put("showsum", item.attributeValue("showsum"));
                arr.add(map);
            }
        }
        return arr;
    }

    /**
     * Same selection as the two-argument getItemList, but returns the raw elements.
     */
    public static ArrayList<Element> getItemElemList(String modulesid, String moduleid) {
        Element ele = getModuleById(modulesid, moduleid);
        ArrayList<Element> arr = new ArrayList<Element>();
        if (ele != null) {
            for (Iterator<Element> iter = ele.elementIterator(); iter.hasNext();) {
                Element item = iter.next();
                arr.add(item);
            }
        }
        return arr;
    }

    public static ArrayList<HashMap<String, String>> getItemList(String modulesid,
            String parentid, String moduleid) {
        // parentid is searched under modulesid; moduleid is then matched only among parentid's
        // direct children, and that child's direct children become the items.
        Element ele = getModuleById(modulesid, parentid);
        ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
        if (ele != null) {
            for (Iterator<Element> iter = ele.elementIterator(); iter.hasNext();) {
                Element module = iter.next();
                if (module.attributeValue("id").equals(moduleid)) {
                    for (Iterator<Element> itemIter = module.elementIterator(); itemIter.hasNext();) {
                        Element item = itemIter.next();
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", item.attributeValue("id"));
                        map.put("type", item.attributeValue("type"));
                        map.put("value", item.attributeValue("value"));
                        map.put("sumid", item.attributeValue("sumid"));
                        map.put("showsum", item.attributeValue("showsum"));
                        arr.add(map);
                    }
                    // Only the first direct child whose id matches is used.
                    break;
                }
            }
        }
        return arr;
    }

    public static ArrayList<Element> getItemElemList(String modulesid, String parentid,
            String moduleid) {
        // Same selection as the three-argument getItemList, but returns the raw elements.
        Element ele = getModuleById(modulesid, parentid);
        ArrayList<Element> arr = new ArrayList<Element>();
        if (ele != null) {
            for (Iterator<Element> iter = ele.elementIterator(); iter.hasNext();) {
                Element module = iter.next();
                if (module.attributeValue("id").equals(moduleid)) {
                    for (Iterator<Element> itemIter = module.elementIterator(); itemIter.hasNext();) {
                        Element item = itemIter.next();
                        arr.add(item);
                    }
                    break;
                }
            }
        }
        return arr;
    }
}
