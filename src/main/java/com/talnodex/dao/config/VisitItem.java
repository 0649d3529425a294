package com.talnodex.dao.config;

/**
 * 拜访项配置。ConfigHandler 尚不解析此项(matchVisitItem 为空)，故无字段。
 */
public class VisitItem {
}
