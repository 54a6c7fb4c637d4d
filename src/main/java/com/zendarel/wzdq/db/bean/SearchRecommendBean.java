/*
 * Holds one recommended site for the search box as an entity with a nullable key. Its single
 * constructor takes every field, and SearchRecommendBeanDao uses it to build an entity from a row.
 * The host list lives in memory as a List but reaches the database only through the nested
 * converter, which flattens the list into one text value and splits it back on reading.
 */
package com.zendarel.wzdq.db.bean;

import android.text.TextUtils;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A site recommended while typing a search, matched by name, pinyin or one of its hosts.
 */
public class SearchRecommendBean {

    private Long id;
    private String name;
    private String pinyin;
    /**
     * The setter keeps the list it is given and the getter returns that same reference, so changes
     * made to the list show through the bean.
     */
    private List<String> hosts;
    private String displayurl;
    private String maskedurl;
    private String logo;
    /**
     * A primitive, matching the table's NOT NULL SORT column.
     */
    private int sort;
    private String isdel;

    public SearchRecommendBean(Long id, String name, String pinyin, List<String> hosts, String displayurl, String maskedurl, String logo, int sort, String isdel) {
        this.id = id;
        this.name = name;
        this.pinyin = pinyin;
        this.hosts = hosts;
        this.displayurl = displayurl;
        this.maskedurl = maskedurl;
        this.logo = logo;
        this.sort = sort;
        this.isdel = isdel;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public List<String> getHosts() {
        return hosts;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    public String getDisplayurl() {
        return displayurl;
    }

    public void setDisplayurl(String displayurl) {
        this.displayurl = displayurl;
    }

    public String getMaskedurl() {
        return maskedurl;
    }

    public void setMaskedurl(String maskedurl) {
        this.maskedurl = maskedurl;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getIsdel() {
        return isdel;
    }

    public void setIsdel(String isdel) {
        this.isdel = isdel;
    }

    /**
     * Stores the hosts as one comma-separated text column, so a LIKE on HOSTS matches any host.
     */
    public static class HostsConverter implements PropertyConverter<List<String>, String> {
        @Override
        public List<String> convertToEntityProperty(String databaseValue) {
            // A NULL column gives a null list, not an empty one.
            if (databaseValue == null) {
                return null;
            }
            // Splits on each comma, so "a.com,b.com" becomes [a.com, b.com]. The ArrayList copy
            // makes the result growable, which the fixed-size Arrays.asList view is not.
            return new ArrayList<>(Arrays.asList(TextUtils.split(databaseValue, ",")));
        }

        @Override
        public String convertToDatabaseValue(List<String> entityProperty) {
            // Joins in list order, so [a.com, b.com] is stored as "a.com,b.com"; a null list stays
            // NULL in the column.
            return entityProperty == null ? null : TextUtils.join(",", entityProperty);
        }
    }
}
