/*
 * Holds one subscribed report item: a type code, an optional subType code with its display text,
 * and a position order. Display names for the four type codes come from a static map filled when
 * the class loads, and getText joins the type and subType text. Equality and hashing use only type
 * and subType, which is what the list lookups and duplicate checks in ReportSubscription rely on.
 */
package com.talnodex.report.firstpage;

import java.util.HashMap;
import java.util.Map;

public class SubscriptionItem {
	public static String TYPE_LOCATION = "0";
	public static String TYPE_CUSTOMER_VISIT = "1";
	public static String TYPE_NEW_CUSTOMER = "2";
	public static String TYPE_TOTAL_CUSTOMER = "3";

	private static Map<String, String> typeToTypeTextMap = null;

    private String type;
    private String subType;
    private String subTypeText;
    private int order;

	static {
		initTypeTotypeTextMap();
	}

	/**
	 * Package-private, so items are only created inside this package.
	 */
	SubscriptionItem(String type, String subType, String subTypeText, int order) {
		this.type = type;
        this.subType = subType;
		this.subTypeText = subTypeText;
        this.order = order;
	}

	public String getType() {
		return type;
	}

	public String getTypeText() {
		return typeToTypeTextMap.get(type);
	}

    public String getSubType() {
        return subType;
    }

	public String getSubTypeText() {
		return subTypeText;
	}

	public void setSubTypeText(String subTypeText) {
		this.subTypeText = subTypeText;
	}

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

	/**
	 * A null subType gives just the type name. Otherwise the result is the type text, a hyphen,
	 * then the subType text: type "2" with level text "A" gives 新增客户-A.
	 */
	public String getText() {
        return subType == null ? getTypeText() : (getTypeText() + "-" + getSubTypeText());
	}

	private static void initTypeTotypeTextMap() {
		typeToTypeTextMap = new HashMap<String, String>();
		typeToTypeTextMap.put(TYPE_LOCATION, "随时定位");
		typeToTypeTextMap.put(TYPE_CUSTOMER_VISIT, "客户拜访");
		typeToTypeTextMap.put(TYPE_NEW_CUSTOMER, "新增客户");
		typeToTypeTextMap.put(TYPE_TOTAL_CUSTOMER, "客户总量");
	}

	public static String getTypeText(String type) {
		return typeToTypeTextMap.get(type);
	}

    /**
     * Order and subTypeText are ignored, so items with equal type and subType match even at
     * different positions; two null subTypes count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SubscriptionItem)) return false;

        SubscriptionItem that = (SubscriptionItem) o;
        boolean result = true;
        if ((subType == null && that.subType == null) || (subType != null && that.subType != null && subType.equals(that.subType))) {
        } else {
            result = false;
        }

        if (!type.equals(that.type) || !result) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, with 0 for a null subType, so equal items get
        // equal hash codes.
        int result = type.hashCode();
        result = 31 * result + (subType != null ? subType.hashCode() : 0);
        return result;
    }
}
