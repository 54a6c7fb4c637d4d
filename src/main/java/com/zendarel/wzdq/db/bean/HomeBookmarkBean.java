/*
 * Mutable holder for one record of fourteen fields, set by the full constructor or by individual
 * setters. Getters hand back exactly what was stored. There is no validation, no default beyond
 * Java's own and no relation between fields.
 */
package com.zendarel.wzdq.db.bean;

public class HomeBookmarkBean {

    /**
     * Boxed Long so it can be null until assigned; the no-argument constructor leaves it null.
     */
    private Long id;

    private String userWebID;
    /**
     * editState, from and sortingNum are int and seeAgo is boolean, so after the no-argument
     * constructor they read 0 and false rather than null, and an unset value cannot be told apart
     * from a stored 0 or false.
     */
    private int editState;
    private String addTime;
    private int from;
    private boolean seeAgo;
    private int sortingNum;
    private String serverId;
    private String serverImage;
    private String serverName;
    private String serverUrl;
    private String cfTag;
    private String updateTime;
    private String action;

    /**
     * Arguments follow field declaration order; editState, from and sortingNum are all int, so
     * passing them in the wrong order compiles and stores them in the wrong fields, and the same
     * holds for the nine String arguments.
     */
    public HomeBookmarkBean(Long id, String userWebID, int editState, String addTime, int from, boolean seeAgo, int sortingNum, String serverId, String serverImage, String serverName, String serverUrl, String cfTag, String updateTime, String action) {
        this.id = id;
        this.userWebID = userWebID;
        this.editState = editState;
        this.addTime = addTime;
        this.from = from;
        this.seeAgo = seeAgo;
        this.sortingNum = sortingNum;
        this.serverId = serverId;
        this.serverImage = serverImage;
        this.serverName = serverName;
        this.serverUrl = serverUrl;
        this.cfTag = cfTag;
        this.updateTime = updateTime;
        this.action = action;
    }

    public HomeBookmarkBean() {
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

    public int getEditState() {
        return editState;
    }

    public void setEditState(int editState) {
        this.editState = editState;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public boolean getSeeAgo() {
        return seeAgo;
    }

    public void setSeeAgo(boolean seeAgo) {
        this.seeAgo = seeAgo;
    }

    public int getSortingNum() {
        return sortingNum;
    }

    /**
     * Any int is accepted, including negatives and repeats; nothing here keeps sort numbers unique
     * across beans.
     */
    public void setSortingNum(int sortingNum) {
        this.sortingNum = sortingNum;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerImage() {
        return serverImage;
    }

    public void setServerImage(String serverImage) {
        this.serverImage = serverImage;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getCfTag() {
        return cfTag;
    }

    public void setCfTag(String cfTag) {
        this.cfTag = cfTag;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }



}
