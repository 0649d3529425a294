/*
 * Builds randomly filled JSON test data for statistics screens: counts per problem, market,
 * cooperation status, education, age, cooperation time, brand type, capital level, customer
 * status, sow count and feed habit, plus daily trend series. The category methods each fill a
 * JSONArray with a fixed number of entries and pass it to getCommonJson. getCommonJson wraps the
 * array in an envelope holding result, desc, lastUpdateTime and data. The four trend methods
 * return their bare arrays, with numbers from getRandomNum. The class keeps no state, so calls can
 * come in any order and each call gives fresh values.
 */
package com.talnodex.userdefined.test;

import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.Random;

/**
 * 说明：建立临时jsonFor测试
 */
public class BuilderTempJson {
    // data:key=text:问题名称
    //      key=findProblemCount:问题的数量
    //      key=code:问题编码
    public JSONObject getAgencyAndFarmersJson() {
        // Thirty entries with codes "1" to "30"; findProblemCount is put as an int in 1..1000,
        // unlike the count fields elsewhere, which are strings.
        JSONArray data = new JSONArray();
        for (int i = 0; i < 30; i++) {
            JSONObject _issu = new JSONObject();
            try {
                _issu.put("text", "问题(" + (i + 1) + ")");
                _issu.put("findProblemCount", new Random().nextInt(1000) + 1);
                _issu.put("code", String.valueOf(i + 1));
                data.put(_issu);
            } catch (JSONException e) {
                // A failed put only prints the trace and skips this entry, so the array can hold
                // fewer than 30 items; every loop below handles failures the same way.
                e.printStackTrace();
            }
        }

        return getCommonJson(data);
    }

    // 市场信息
    // data:key=text:市场名称
    //      key=count:数量
    public JSONObject getMarketJson() {
        JSONArray data = new JSONArray();

        for (int i = 0; i < 5; i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("text", "市场" + (i + 1));
                // nextInt(12) gives 0..11, so each count string lies in "1".."12".
                object.put("count", String.valueOf(new Random().nextInt(12) + 1));
                data.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return getCommonJson(data);
    }

    // 合作状况
    // data:key=usingStatus:客户使用状态编码(1-3)
    //      key=usingStatusText:客户使用状态名称
    //      key=count:数量
    public JSONObject getCooperationJson() {
        JSONArray data = new JSONArray();
        for (int i = 0; i < 5; i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("usingStatus", String.valueOf(new Random().nextInt(3) + 1));
                // The label comes from its own draw, not from usingStatus: a draw of 1 or 3 gives
                // the first label and 2 gives the second, so label and code need not agree.
                object.put("usingStatusText", (new Random().nextInt(3) + 1) % 2 == 1 ? "潜在" : "停用");
                object.put("count", String.valueOf(new Random().nextInt(12) + 1));
                data.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return getCommonJson(data);
    }

    // 学历
    // data:key=academic:学历编码(1-5)
    //      key=academicText:学历名称
    //      key=count:数量
    public JSONObject getEducationJson() {
        JSONArray data = new JSONArray();
        for (int i = 0; i < 5; i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("academic", String.valueOf(new Random().nextInt(5) + 1));
                // Draws 1..5, with the odd values 1, 3 and 5 giving the first label, so it appears
                // about three times in five; the age, cooperation-time, brand and capital labels
                // use the same split.
                object.put("academicText", (new Random().nextInt(5) + 1) % 2 == 1 ? "本科" : "博士");
                object.put("count", String.valueOf(new Random().nextInt(12) + 1));
                data.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return getCommonJson(data);
    }

    // 年龄
    // data:key=ageType:年龄编号
    //      key=ageTypeText:年龄段名称
    //      key=count:数量
    public JSONObject getAgeJson() {

        JSONArray data = new JSONArray();
        for (int i = 0; i < 5; i++) {
            JSONObject object = new JSONObject();
            try {
                // ageType only takes "1" or "2", while its label has a separate 1..5 draw.
                object.put("ageType", String.valueOf(new Random().nextInt(2) + 1));
                object.put("ageTypeText", (new Random().nextInt(5) + 1) % 2 == 1 ? "20岁以下" : "20-30岁");
                object.put("count", String.valueOf(new Random().nextInt(12) + 1));
                data.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return getCommonJson(data);
    }

    // 新增农户数目结构走向
    // key=growValue：增长值
    // key=reduceValue:减少值
    // key=netGrowthValue：净增长值
    // key=historyDate：日期(yyyy-MM-dd)
    //		最近7天的数据，按照日期升序
    public JSONArray getFarmerStructureTrendJsonFor7() {
        JSONArray jsonArray = new JSONArray();
        // i runs 23..29, so the day part is 24..30 and always two digits; plain concatenation
        // needs no padding here.
        for (int i = 23; i < 30; i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("historyDate", "2014-10-" + (i + 1));
                // Each value is drawn separately, so netGrowthValue is not computed from growValue
                // and reduceValue.
                jsonObject.put("growValue", getRandomNum());
                jsonObject.put("reduceValue", getRandomNum());
                jsonObject.put("netGrowthValue", getRandomNum());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

    // 新增农户数目结构走向
    //		最近30天的数据，按照日期升序
    public JSONArray getFarmerStructTrendJsonFor30() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < 30; i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                // %02d pads single-digit days, so i = 0 gives day "01" and the date strings sort
                // in order.
                jsonObject.put("historyDate", String.format("2014-10-%02d", i + 1));
                jsonObject.put("growValue", getRandomNum());
                jsonObject.put("reduceValue", getRandomNum());
                jsonObject.put("netGrowthValue", getRandomNum());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

    //农户存量走向	key=valueStop：停用值
    // key=valueIng:使用值
    // key=valuePotential:潜在值
    // key=historyDate:日期(yyyy-MM-dd)
    //返回最近7天的历史存量数据
    public JSONArray getFarmerStockTrendJsonFor7() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 23; i < 30; i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Covers the same seven days as the structure trend, with the three stock values
                // drawn from getRandomNum.
                jsonObject.put("historyDate", "2014-10-" + (i + 1));
                jsonObject.put("valueStop", getRandomNum());
                jsonObject.put("valueIng", getRandomNum());
                jsonObject.put("valuePotential", getRandomNum());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

    //农户存量走向	key=valueStop：停用值
    // key=valueIng:使用值
    // key=valuePotential:潜在值
    // key=historyDate:日期(yyyy-MM-dd)返回最近30天的历史存量数据
    public JSONArray getFarmerStockTrendJsonFor30() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < 30; i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("historyDate", String.format("2014-10-%02d", i + 1));
                jsonObject.put("valueStop", getRandomNum());
                jsonObject.put("valueIng", getRandomNum());
                jsonObject.put("valuePotential", getRandomNum());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

    // 合作时间
    //		data:key=cooperateTimeType：合作时间编码
    //			key=cooperateTimeTypeText：合作时间名称
    //			key=count:数量
    public JSONObject getAgencyTimeJson() {
        JSONArray data = new JSONArray();
        for (int i = 0; i < 7; i++) {
            JSONObject object = new JSONObject();
            try {
                //取1-2
                object.put("cooperateTimeType", String.valueOf(new Random().nextInt(2) + 1));
                object.put("cooperateTimeTypeText", (new Random().nextInt(5) + 1) % 2 == 1 ? "3个月以内" : "3-6个月");
                object.put("count", String.valueOf(new Random().nextInt(12) + 1));
                data.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return getCommonJson(data);
    }

    //代理商合作品牌类型
    //			data:key=cooperation;品牌类型编码
    //			key=cooperationText:品牌类型名称
    //			key=count:数量
    public JSONObject getAgencyCoomperatrionJson() {
        JSONArray data = new JSONArray();
        for (int i = 0; i < 3; i++) {
            JSONObject object = new JSONObject();
            try {
                //取1-2
                object.put("cooperation", String.valueOf(new Random().nextInt(2) + 1));
                object.put("cooperationText", (new Random().nextInt(5) + 1) % 2 == 1 ? "专营" : "私营");
                object.put("count", String.valueOf(new Random().nextInt(12) + 1));
                data.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return getCommonJson(data);
    }

    // 代理商实力级别	data:key=custLevels：资金级别编码
    // key=custLevelsText:资金级别名称
    // key=count:数量
    public JSONObject getAgencyMoneyJson() {
        JSONArray data = new JSONArray();
        for (int i = 0; i < 8; i++) {
            JSONObject object = new JSONObject();
            try {
                //取1-2
                object.put("custLevels", String.valueOf(new Random().nextInt(2) + 1));
                object.put("custLevelsText", (new Random().nextInt(5) + 1) % 2 == 1 ? "10-30万" : "30-50万");
                object.put("count", String.valueOf(new Random().nextInt(12) + 1));
                data.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return getCommonJson(data);
    }

    // 农户客户状态
    //					key=text：客户状态名称
    // key=count:数量
    public JSONObject getFarmersCustomerStatusJson() {
        JSONArray data = new JSONArray();
        for (int i = 0; i < 3; i++) {
            JSONObject object = new JSONObject();
            try {
                // The label is drawn per entry, so the three entries can repeat the same status
                // text.
                object.put("text", String.valueOf((new Random().nextInt(5) + 1) % 2 == 1 ? "潜在客户" : "使用客户"));
                object.put("count", String.valueOf(new Random().nextInt(12) + 1));
                data.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return getCommonJson(data);
    }

    //母猪头数
    // key=text：母猪数名称(开始值小于30时为"30以下"，否则为"开始~结束")
    // key=textStart：开始值
    // key=textEnd：结束值
    // key=textOrder：顺序(0-2)
    // key=count:数量
    public JSONObject getSowCount() {
        JSONArray data = new JSONArray();
        for (int i = 0; i < 6; i++) {

            JSONObject object = new JSONObject();
            try {
                // start is 0..100 and end adds 0..19 to it, so end is never below start; for
                // example, start 45 with offset 7 gives "45~52", while any start under 30 gives
                // the fixed label.
                int start = new Random().nextInt(101);
                int end = new Random().nextInt(20) + start;
                object.put("text", start < 30 ? "30以下" : start + "~" + end);
                object.put("textStart", String.valueOf(start));
                object.put("textEnd", String.valueOf(end));
                // textOrder is drawn on its own in "0".."2" and is not tied to start.
                object.put("textOrder", String.valueOf(new Random().nextInt(3)));
                object.put("count", String.valueOf(new Random().nextInt(1000) + 1));
                data.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return getCommonJson(data);
    }

    public JSONObject getHabit() {
        JSONArray data = new JSONArray();
        for (int i = 0; i < 2; i++) {

            JSONObject object = new JSONObject();
            try {
                // Math.random() * 5 lies in [0,5), so the cast gives 0..4 and rand is 1..5; the
                // values 1 and 2 pick the first label.
                int rand = (int) (Math.random() * 5) + 1;
                object.put("text", rand < 3 ? "浓缩饲料" : "全价料");
                object.put("count", String.valueOf(new Random().nextInt(1000) + 1));
                data.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return getCommonJson(data);
    }


    /**
     * Wraps a data array in the common reply: result "0", the desc text, a fixed lastUpdateTime
     * string and the array itself.
     */
    private JSONObject getCommonJson(JSONArray data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", "0");
            jsonObject.put("desc", "操作正常");
            // The long constant becomes a string through concatenation, so lastUpdateTime is sent
            // as a string field.
            jsonObject.put("lastUpdateTime", "" + 1412930111499l);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure the method returns null, and every public category method passes that
            // null on to its caller.
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * 方法描述：获取随机数字，范围[100,600)
     */
    private int getRandomNum() {
        // Math.random() * 500 lies in [0,500), and the cast truncates it to 0..499 before 100 is
        // added.
        return (int) ((Math.random()) * 500) + 100;
    }

}
