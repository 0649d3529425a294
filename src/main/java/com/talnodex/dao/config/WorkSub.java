package com.talnodex.dao.config;

/**
 * 工作提交配置。ConfigHandler 尚不解析此项(matchWorkSub 为空)，故无字段。
 */
public class WorkSub {
}
