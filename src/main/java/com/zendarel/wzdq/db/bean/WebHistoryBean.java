/*
 * Mutable holder for one history record of nine fields, set by the full constructor or by setters
 * and returned unchanged by getters.
 */
package com.zendarel.wzdq.db.bean;

public class WebHistoryBean {

    /**
     * Boxed Long, so it can be null until assigned; historicalID is a separate string and nothing
     * ties the two together.
     */
    private Long id;

    private String historicalID;
    private String title;
    private String url;
    private String faviconUrl;
    /**
     * browseDate and classDate are independent strings; nothing here derives one from the other or
     * parses either.
     */
    private String browseDate;
    /**
     * int, so it reads 0 when unset; setBrowseNum replaces the count rather than adding to it, so
     * incrementing means reading, adding one and setting it back.
     */
    private int browseNum;
    private String classDate;
    private String action;

    /**
     * Arguments follow field declaration order, and the String arguments can be swapped without a
     * compile error, for example title and url.
     */
    public WebHistoryBean(Long id, String historicalID, String title, String url, String faviconUrl, String browseDate, int browseNum, String classDate, String action) {
        this.id = id;
        this.historicalID = historicalID;
        this.title = title;
        this.url = url;
        this.faviconUrl = faviconUrl;
        this.browseDate = browseDate;
        this.browseNum = browseNum;
        this.classDate = classDate;
        this.action = action;
    }

    public WebHistoryBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHistoricalID() {
        return historicalID;
    }

    public void setHistoricalID(String historicalID) {
        this.historicalID = historicalID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFaviconUrl() {
        return faviconUrl;
    }

    public void setFaviconUrl(String faviconUrl) {
        this.faviconUrl = faviconUrl;
    }

    public String getBrowseDate() {
        return browseDate;
    }

    public void setBrowseDate(String browseDate) {
        this.browseDate = browseDate;
    }

    public int getBrowseNum() {
        return browseNum;
    }

    public void setBrowseNum(int browseNum) {
        this.browseNum = browseNum;
    }

    public String getClassDate() {
        return classDate;
    }

    public void setClassDate(String classDate) {
        this.classDate = classDate;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }



}
