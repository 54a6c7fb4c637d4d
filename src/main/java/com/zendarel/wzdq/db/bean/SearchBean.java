/*
 * Plain holder for a search history entry with a nullable Long key, the keyword and a primitive
 * timestamp. The full constructor sets all three; the empty one leaves id and keyword null and
 * timestamp at zero.
 */
package com.zendarel.wzdq.db.bean;

/**
 * One search history entry. The keyword is unique in its table.
 */
public class SearchBean {

    private Long id;
    private String keyword;
    private long timestamp;

    public SearchBean(Long id, String keyword, long timestamp) {
        this.id = id;
        this.keyword = keyword;
        this.timestamp = timestamp;
    }

    public SearchBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
