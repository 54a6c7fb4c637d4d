/*
 * Mutable holder for one bookmark record of eight fields. The full constructor fills them all at
 * once, or setters fill them one by one. Values are stored and returned with no checks or derived
 * state.
 */
package com.zendarel.wzdq.db.bean;

public class BookmarkBean {

    /**
     * Boxed Long rather than long, so it can be null until assigned; the no-argument constructor
     * leaves it and every string field null.
     */
    private Long id;

    private String userWebID;
    private String title;
    private String url;
    private String saveDate;
    private String faviconUrl;
    private String classDate;
    private String action;

    /**
     * Arguments follow field declaration order, and seven of them are String, so swapping two, for
     * example title and url, still compiles and silently stores them in the wrong fields; the date
     * values are kept as strings with no parsing.
     */
    public BookmarkBean(Long id, String userWebID, String title, String url, String saveDate, String faviconUrl, String classDate, String action) {
        this.id = id;
        this.userWebID = userWebID;
        this.title = title;
        this.url = url;
        this.saveDate = saveDate;
        this.faviconUrl = faviconUrl;
        this.classDate = classDate;
        this.action = action;
    }

    public BookmarkBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserWebID() {
        return userWebID;
    }

    public void setUserWebID(String userWebID) {
        this.userWebID = userWebID;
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

    public String getSaveDate() {
        return saveDate;
    }

    public void setSaveDate(String saveDate) {
        this.saveDate = saveDate;
    }

    public String getFaviconUrl() {
        return faviconUrl;
    }

    public void setFaviconUrl(String faviconUrl) {
        this.faviconUrl = faviconUrl;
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
