/*
 * Plain holder for a hot word, the page it opens and a nullable Long key. It has only the implicit
 * constructor, so every field starts null until a setter fills it.
 */
package com.zendarel.wzdq.db.bean;

/**
 * A hot search word and the page it opens.
 */
public class HotWordBean {
    private Long id;
    private String url;
    private String word;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
