package com.norrero.orderlistlib.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Constant {
    public static  boolean debug = true;
    public static String accountID= "accountID";
    public static String top_org_name_food = "禽肉终端深加工销售部";

    /**
     * Process-wide and not synchronized; DataUtil.clearAllData empties all three maps together.
     */
    public static Map<String, Boolean> redDotMap = new HashMap<String, Boolean>();

    /**
     * 选中的 code 记录表
     */
    public static Map<String,Set<String>> checkCodeMap = new HashMap<String,Set<String>>();

    public static Map<String,boolean[]> checkStatusMap = new HashMap<String,boolean[]>();

    /**
     * Empty until assigned through ServerInteractive.setUrl, which also builds its URL and URL2.
     */
    public static String URL = "";
}
