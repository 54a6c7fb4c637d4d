/*
 * Mutable holder for one website entry: an id and eleven string fields. No constructor is
 * declared, so Java's default constructor leaves every field null. Values are then set one by one
 * through setters and read back unchanged.
 */
package com.zendarel.wzdq.db.bean;

public class WebsiteBean {
    /**
     * The only lower-case field and the only non-String one; it is null until setId is called.
     */
    private Long id;
    private String WebName;// 网站名称
    private String WebUrl;// 网址
    private String MaskedUrl;// 网站打码
    private String Logo;// 网站LOGO
    private String CategoryId;// 栏目
    private String CreateTime;// 创建时间
    private String ChannelFlag;// 频道
    private String ChannelFlag2;// 频道次
    private String AliasName;// 别名
    private String AliasName2;// 别名2
    /**
     * Stored as given; nothing in this class computes it from the other fields or checks it.
     */
    private String Md5;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWebName() {
        return WebName;
    }

    /**
     * The parameter differs from the field only in letter case, and Java names are case-sensitive,
     * so WebName = webName assigns the field without this; the other setters rely on the same
     * rule.
     */
    public void setWebName(String webName) {
        WebName = webName;
    }

    public String getWebUrl() {
        return WebUrl;
    }

    public void setWebUrl(String webUrl) {
        WebUrl = webUrl;
    }

    public String getMaskedUrl() {
        return MaskedUrl;
    }

    public void setMaskedUrl(String maskedUrl) {
        MaskedUrl = maskedUrl;
    }

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String logo) {
        Logo = logo;
    }

    public String getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(String categoryId) {
        CategoryId = categoryId;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getChannelFlag() {
        return ChannelFlag;
    }

    public void setChannelFlag(String channelFlag) {
        ChannelFlag = channelFlag;
    }

    public String getChannelFlag2() {
        return ChannelFlag2;
    }

    public void setChannelFlag2(String channelFlag2) {
        ChannelFlag2 = channelFlag2;
    }

    public String getAliasName() {
        return AliasName;
    }

    public void setAliasName(String aliasName) {
        AliasName = aliasName;
    }

    public String getAliasName2() {
        return AliasName2;
    }

    public void setAliasName2(String aliasName2) {
        AliasName2 = aliasName2;
    }

    public String getMd5() {
        return Md5;
    }

    public void setMd5(String md5) {
        Md5 = md5;
    }

}
