/*
 * Mutable holder for one category: an id, five string fields and a list of WebsiteBean entries. No
 * constructor is declared, so all start null until their setters are called.
 */
package com.zendarel.wzdq.db.bean;

import java.util.List;

/**
 * 网站分类 栏目
 */
public class WebsiteCategoryBean {
    private Long id;
    private String CategoryName;// 栏目名称
    private String CategoryUrl;// 栏目网址
    private String CategoryLogo;
    private String AppType;// 类别
    /**
     * Stored as given; this class neither computes it nor compares it with the Md5 of the
     * contained websites.
     */
    private String Md5;
    /**
     * getLstWebSite returns this same list object, so changes a caller makes to it show up in the
     * category; it is null until set.
     */
    private List<WebsiteBean> LstWebSite;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public String getCategoryUrl() {
        return CategoryUrl;
    }

    public void setCategoryUrl(String categoryUrl) {
        CategoryUrl = categoryUrl;
    }

    public String getCategoryLogo() {
        return CategoryLogo;
    }

    public void setCategoryLogo(String categoryLogo) {
        CategoryLogo = categoryLogo;
    }

    public String getAppType() {
        return AppType;
    }

    public void setAppType(String appType) {
        AppType = appType;
    }

    public String getMd5() {
        return Md5;
    }

    public void setMd5(String md5) {
        Md5 = md5;
    }

    public List<WebsiteBean> getLstWebSite() {
        return LstWebSite;
    }

    public void setLstWebSite(List<WebsiteBean> lstWebSite) {
        LstWebSite = lstWebSite;
    }



}
