/*
 * Static lookup tables that pair server field keys with the Chinese labels shown beside their
 * values, plus ordered key arrays that pick which fields a screen shows and in what order. Every
 * getter builds a new HashMap or array on each call, so a caller may change what it gets back
 * without affecting later callers. A HashMap keeps no order, so display order comes only from the
 * arrays. Each array is meant to be read against one map: getDataKey, getproductsKey,
 * getShouldDetail and getShouldProductDetail against getDetailMap, and each getOut… or getPre…
 * array against the map with the same prefix.
 */
package com.norrero.orderlistlib.data;

import java.util.HashMap;
import java.util.Map;

public class DetailData {

    /**
     * Builds one combined map for the forecast header, the forecast lines and the receivable
     * screens. Later keys would overwrite earlier ones, but every key here is distinct. Some keys
     * share a label, such as "account" and "headAccountName", which both map to the same customer
     * label.
     */
    public static Map<String,String> getDetailMap(){
        Map<String ,String> map = new HashMap<>();
        //销售预报表头：
        map.put("account", "下单客户");
        map.put("nHForecastNumber", "预报编号");
        map.put("backOfficeProcessStatus","EAS同步状态");
        map.put("deliveryFactoryName","发货工厂");
        map.put("billToAccount","开票客户");
        map.put("approvedByEmpLogin","销售预报审批人");
        map.put("organization","组织");
        map.put("pickUpType","提货方式");
        map.put("freightForParty","运费承担方");
        map.put("cassType","运费结算方式");
        map.put("freightRate","预估运费费率");
        map.put("freightAmount","预估运费金额");

        //销售预报表体：
        map.put("products", "产品列表");
        map.put("productOrg","产品");
        map.put("nHMainUnitQuantity","主单位下单数量");
        map.put("nHRequestWeight","事业部主单位审核数量");
        map.put("nHQDComfirmWeight","工厂销管主单位审核数量");
        map.put("nHQDEASShippedQty","工厂发运数量");
        map.put("basePrice", "标准价格");
        map.put("unitPriceDisplay","下单价格");
        map.put("nHPriceWithoutCosts","不含运费净价");
        map.put("nHTransportCosts", "运输费用");
        map.put("nHRebateCosts", "返利费用");
        map.put("nHOtherCosts", "其他费用");
        map.put("salesTeam", "业务员");
        map.put("orderType", "类型");
        map.put("unitofMeasure", "主单位");
        map.put("nHAuxiliaryUnit", "副单位");
        map.put("total", "审核金额");

        //应收单相关：

        map.put("factoryName","发货工厂");
        map.put("billId","应收单CRM_ID");
        map.put("headAccountName","下单客户");
        map.put("organizationName","销售组织");
        map.put("nHShipId","销售出库单编号");
        map.put("certificationName","审批人");
        //products字段相关：
        map.put("shipFee","运费金额");
        map.put("nHOrderNumber", "销售订单编号");
        map.put("amount", "应收金额");
        map.put("unit", "计量单位");
        map.put("present", "是否搭赠");
        map.put("price", "应收单价");
        map.put("standardPrice","应收时标准价格");
        map.put("rebeatFee","返利金额");

        //应收单相关：
        map.put("billAccountName","开票客户");
        map.put("quantity", "数量");
        map.put("positionName", "销售团队");
        map.put("productName", "产品");
        map.put("paymentMethod","支付方式");
        map.put("comments", "备注");
        map.put("positionEmployeeName", "业务员");

        return map;
    }

    /**
     * Rebuilds the whole map on every call and returns null for any key it lacks. For example,
     * "billId" yields its label and "foo" yields null, so callers that print the result must
     * handle null.
     */
    public static String getDetailValue(String key){
        Map<String ,String> map = getDetailMap();
        return map.get(key);
    }

    /********************出库单销售订单**********************/

    public static Map<String,String> getOutOrderKeyValue(){
        // Labels for the outbound sales-order header, looked up by the keys from getOutOrderKey.
        Map<String,String> map =new HashMap<>();
        map.put("orderNum","销售订单编号");
        map.put("type","类型");
        map.put("accountName","下单客户");
        map.put("deliveryFactoryName","发货工厂");
        map.put("shipDate","发货日期");
        map.put("driverName","司机姓名");
        map.put("driverTel","司机电话");
        map.put("vehiclePlate","车牌号");
        map.put("sellerEmpName","业务员");
        map.put("salesOrgName","组织");
        map.put("pickUpType","提货方式");
        map.put("freightForParty","运费承担方");
        map.put("cassType","运费结算方式");
        map.put("approvedName","出库单审批人");
        map.put("totalPayPrice","需支付金额");
        map.put("returnRate","返利比率");
        map.put("returnAmount","返利金额");
        map.put("freightRate","运费费率");
        map.put("freightAmount","运费金额");
        map.put("remark","备注");
        return map;
    }

    /**
     * Display order for the outbound order header, with 19 keys that all have labels in
     * getOutOrderKeyValue. The map also labels "remark", but that key is not listed here, so it is
     * not part of this sequence.
     */
    public static String[] getOutOrderKey(){
        String[] productsArr = {
                "orderNum","type","accountName","deliveryFactoryName",
                "shipDate","driverName","driverTel","vehiclePlate",
                "sellerEmpName","salesOrgName","pickUpType","freightForParty",
                "cassType","approvedName","totalPayPrice","returnRate","returnAmount",
                "freightRate","freightAmount"
        };
        return productsArr;
    }

    public static Map<String,String> getOutProductKeyValue(){
        // Labels for each outbound product line. All seven keys appear in getOutProductsKey.
        Map<String,String> map =new HashMap<>();
        map.put("productName","产品");
        map.put("quantity","主单位出库数量");
        map.put("nHOrderItemPrice","出库下单价格");
        map.put("nHShipItemStandardPrice","出库标准价格");
        map.put("nHExecutePrice","出库执行价格");
        map.put("nHMainUnitReturnQTY","主单位退货数量");
        map.put("nHShipItemAmount","金额");
        return map;
    }

    /**
     * Column order for outbound product lines, matching the seven entries of getOutProductKeyValue
     * one to one.
     */
    public static String[]  getOutProductsKey(){
        String[] productsArr = {
                "productName","quantity","nHOrderItemPrice","nHShipItemStandardPrice","nHExecutePrice",
        "nHMainUnitReturnQTY","nHShipItemAmount"};
        return productsArr;
    }

    /**********************销售预报产品详情**********************/
    public static Map<String,String> getPreProductKeyValue(){
        // Labels for forecast product details. This map uses "nHOrderLineType" for the type
        // column, where getDetailMap uses "orderType".
        Map<String,String> map = new HashMap<>();
        map.put("productOrg","产品");
        map.put("nHOrderLineType", "类型");
        map.put("nHMainUnitQuantity","主单位下单数量");
        map.put("nHQuantityRequest","副单位下单数量");
        map.put("basePrice", "标准价格");
        map.put("unitPriceDisplay","下单价格");
        map.put("nHPriceWithoutCosts","不含运费净价");
        map.put("oACode","OA申请单编号");
        map.put("nHTransportCosts", "运输费用");
        map.put("nHRebateCosts", "返利费用");
        map.put("nHOtherCosts", "其他费用");
        return map;
    }

    /**
     * Order for the 11 forecast product keys, each labelled in getPreProductKeyValue.
     */
    public static String[]  getPreProductsKey(){
        String[] productsArr = {"productOrg", "nHOrderLineType",
                "nHMainUnitQuantity", "nHQuantityRequest", "basePrice", "unitPriceDisplay",
                "nHPriceWithoutCosts","oACode", "nHTransportCosts", "nHRebateCosts", "nHOtherCosts"};
        return productsArr;
    }


    /**
     * Forecast header fields in display order. All 13 keys are labelled in getDetailMap, including
     * "salesTeam", which that map files under the line section.
     */
    public static String[] getDataKey(){
        String[] datalArr = {
                //销售预报表头：
                "nHForecastNumber", "account","backOfficeProcessStatus",
                "deliveryFactoryName","billToAccount","approvedByEmpLogin",
                "salesTeam",
                //销售组织code
                "organization",
                //提货方式：
                "pickUpType",
                //运费承担方、
                "freightForParty",
                //运费费用结算方式
                "cassType",
                //运费费率
                "freightRate",
                //运费金额
                "freightAmount"
        };
        return datalArr;
    }

    /**
     * Forecast line columns in display order. All 13 keys resolve in getDetailMap, and "total"
     * sits between the order price and the net price rather than at the end.
     */
    public static String[] getproductsKey(){
        String[] productsArr = {
                //销售预报表体：
                "productOrg", "orderType",
                "nHMainUnitQuantity", "nHRequestWeight","nHQDComfirmWeight","nHQDEASShippedQty",
                "basePrice", "unitPriceDisplay", "total", "nHPriceWithoutCosts",
                "nHTransportCosts", "nHRebateCosts", "nHOtherCosts"};
        return productsArr;
    }

    /**
     * Receivable header fields. The trailing comma after "paymentMethod" is legal in a Java array
     * initializer and adds no element, so the array holds 10 keys, all labelled in getDetailMap.
     */
    public static String[] getShouldDetail(){
        String[] datalArr = {
                "nHOrderNumber","nHShipId", "headAccountName", "factoryName",
                "billAccountName","positionEmployeeName", "certificationName", "positionName",
                //组织
                "organizationName",
                //支付方式：
                "paymentMethod",
        };
        return datalArr;
    }

    /**
     * Receivable product columns: eight keys, each labelled in getDetailMap. The trailing comma
     * again adds no element.
     */
    public static String[] getShouldProductDetail(){
        String[] datalArr = {
                "productName", "quantity", "price", "amount",
                "standardPrice", "shipFee", "rebeatFee", "present",
        };
        return  datalArr;
    }
}
