/*
 * Scrapes a search-results page with jsoup into News objects. The page is fetched with a 5-second
 * timeout and the results are read from its third table. Each nested table that contains a link
 * becomes one entry. main prints the entry count for a manual run, and getNewsBySite1 returns a
 * fixed sample list without any network access.
 */
package com.talnodex.util;

import com.talnodex.dao.News;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsFetchUtil {
    
    public static void main(String[] args){
        String baseUrl = "http://www.baidu.com/baidu?word=示例公司&tn=baidulocal&cl=3&ct=0&qq-pf-to=pcqq.c2c";
        System.out.println(getNewsBySite(baseUrl).size());
    }
    
    public static List<News> getNewsBySite(String baseUrl){
        List<News> newsList = new ArrayList<News>();
        try {
            // A timeout or other IOException is caught below, so callers get an empty list rather
            // than an exception.
            Document doc = Jsoup.connect(baseUrl).timeout(5000).get();
            Document docTemp = Jsoup.parse(doc.toString());
            Elements tables = docTemp.select("table");
            // Pages with fewer than three tables yield an empty list.
            if(tables.size()<3){
                return newsList;
            }
            Elements divs = tables.get(2).children().select("table");
            for(Element tab :divs){
                News news = new News();
                if(tab.getElementsByTag("a").isEmpty()){
                    continue;
                }
                // attr on an Elements collection returns the href of the first link that has one.
                String url = tab.getElementsByTag("a").attr("href");
                String text = tab.getElementsByTag("a").get(0).text();
                // The source label is the second segment of the link text after splitting on "-",
                // or on "_" when there is no dash; for example "Title-Source" gives "Source".
                // Otherwise a fixed default label is used.
                String[] arr = text.split("-");
                if(arr.length<2){
                    arr = text.split("_");
                }
                String s = "百度搜索";
                if(arr.length>1){
                    s = arr[1];
                }
                String content = tab.getElementsByTag("a").get(0).siblingElements().select("font").text();
                content.split("...");
                news.setUrl(url);
                news.setTitle(text);
                // The timestamp is the fetch time in the default locale, not the publication time
                // of the item.
                news.setDateTime(new Date().toLocaleString());
                news.setFrom(s);
                news.setContent(content);
                newsList.add(news);
                
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return newsList;
    }
    
    public static List<News> getNewsBySite1(String baseUrl){
        List<News> newsList = new ArrayList<News>();
        News news = new News();
        news.setContent("示例公司。");
        news.setTitle("示例公司");
        news.setFrom("示例公司");
        news.setUrl("http://www.baidu.com");
        newsList.add(news);
        // The same News instance is added three times, so changing one entry changes all three.
        newsList.add(news);
        newsList.add(news);
        return newsList;
    }

}
