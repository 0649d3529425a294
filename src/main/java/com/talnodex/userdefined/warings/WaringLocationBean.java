package com.talnodex.userdefined.warings;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 警告的的Location点Bean
 *
 */
public class WaringLocationBean  implements Serializable {
    /**
     * Serializable because it is passed between activities in a Bundle. The ReplyContentBean list
     * inside must be serializable too, or writing it fails.
     */
    private String id;
    private String pointType;
    private String titleType;
    private String content;
    private String renderTime;
    private String deviceId;
    private ArrayList<ReplyContentBean> list;


    /**
     * @return unReadNum
     */
    public String getUnReadNum() {
        return unReadNum;
    }

    /**
     * @param unReadNum 要设置的 unReadNum
     */
    public void setUnReadNum(String unReadNum) {
        this.unReadNum = unReadNum;
    }

    /**
     * @return unReplybutReadNum
     */
    public String getUnReplybutReadNum() {
        return unReplybutReadNum;
    }

    /**
     * @param unReplybutReadNum 要设置的 unReplybutReadNum
     */
    public void setUnReplybutReadNum(String unReplybutReadNum) {
        this.unReplybutReadNum = unReplybutReadNum;
    }

    /**
     * Counts are kept as strings. The screens compare them literally with "0", and personNum and
     * unReadNum are parsed as integers to get the number who have read.
     */
    private String unReadNum;//未读
    private String unReplybutReadNum;//未回复
    private String personNum;//总人数
    private String replyPersonNum;//回复人数
    /**
     * Null, empty or "0" hides the reply parts on the detail page. The list row checks only for
     * "0".
     */
    private String responseType;//0控制ListItem的显隐
    private String unReadShowNum;
    private String name;
    private String replyNum;

    /**
     * @return replyNum
     */

    public String getReplyNum() {
        return replyNum;
    }

    /**
     * @param replyNum 要设置的 replyNum
     */
    public void setReplyNum(String replyNum) {
        this.replyNum = replyNum;
    }

    /**
     * @return id
     */

    public String getId() {
        return id;
    }


    /**
     * @param id 要设置的 id
     */
    public void setId(String id) {
        this.id = id;
    }


    /**
     * @return pointType
     */

    public String getPointType() {
        return pointType;
    }


    /**
     * @param pointType 要设置的 pointType
     */
    public void setPointType(String pointType) {
        this.pointType = pointType;
    }


    /**
     * @return titleType
     */

    public String getTitleType() {
        return titleType;
    }


    /**
     * @param titleType 要设置的 titleType
     */
    public void setTitleType(String titleType) {
        this.titleType = titleType;
    }


    /**
     * @return content
     */

    public String getContent() {
        return content;
    }


    /**
     * @param content 要设置的 content
     */
    public void setContent(String content) {
        this.content = content;
    }


    /**
     * @return renderTime
     */

    public String getRenderTime() {
        return renderTime;
    }


    /**
     * @param renderTime 要设置的 renderTime
     */
    public void setRenderTime(String renderTime) {
        this.renderTime = renderTime;
    }


    /**
     * @return deviceId
     */

    public String getDeviceId() {
        return deviceId;
    }


    /**
     * @param deviceId 要设置的 deviceId
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * @return list
     */

    public ArrayList<ReplyContentBean> getList() {
        return list;
    }


    /**
     * @param list 要设置的 list
     */
    public void setList(ArrayList<ReplyContentBean> list) {
        this.list = list;
    }

    /**
     * @return personNum
     */

    public String getPersonNum() {
        return personNum;
    }


    /**
     * @param personNum 要设置的 personNum
     */
    public void setPersonNum(String personNum) {
        this.personNum = personNum;
    }

    /**
     * @return replyPersonNum
     */

    public String getReplyPersonNum() {
        return replyPersonNum;
    }


    /**
     * @param replyPersonNum 要设置的 replyPersonNum
     */
    public void setReplyPersonNum(String replyPersonNum) {
        this.replyPersonNum = replyPersonNum;
    }

    /**
     * @return responseType
     */

    public String getResponseType() {
        return responseType;
    }


    /**
     * @param responseType 要设置的 responseType
     */
    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }


    /**
     * @return unReadShowNum
     */

    public String getUnReadShowNum() {
        return unReadShowNum;
    }


    /**
     * @param unReadShowNum 要设置的 unReadShowNum
     */
    public void setUnReadShowNum(String unReadShowNum) {
        this.unReadShowNum = unReadShowNum;
    }

    /**
     * @return name
     */

    public String getName() {
        return name;
    }


    /**
     * @param name 要设置的 name
     */
    public void setName(String name) {
        this.name = name;
    }
}
