/*
 * Mutable holder of an id and seven string fields, filled by the full constructor or by setters;
 * values are stored and returned exactly as given.
 */
package com.zendarel.wzdq.db.bean;

/**
 * Web广告 过滤
 */
public class WebAdBean {

    /**
     * Boxed Long, null until assigned; the no-argument constructor leaves every field null.
     */
    private Long id;

    private String domain;
    private String tn;
    private String tid;
    private String cn;
    private String src;
    private String cotent;
    private String href;

    /**
     * After id all seven arguments are String, so their order must match domain, tn, tid, cn, src,
     * cotent, href; a swap compiles and silently stores values in the wrong fields.
     */
    public WebAdBean(Long id, String domain, String tn, String tid, String cn, String src, String cotent, String href) {
        this.id = id;
        this.domain = domain;
        this.tn = tn;
        this.tid = tid;
        this.cn = cn;
        this.src = src;
        this.cotent = cotent;
        this.href = href;
    }

    public WebAdBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getCotent() {
        return cotent;
    }

    public void setCotent(String cotent) {
        this.cotent = cotent;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }



}
