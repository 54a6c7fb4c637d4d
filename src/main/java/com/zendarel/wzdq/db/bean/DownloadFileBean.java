/*
 * Holds one download's record as plain fields behind getters and setters, with no logic of its
 * own. The nine-argument constructor fills every field in one step. The empty constructor leaves
 * the reference fields null and the numbers at zero, for the setters to fill in.
 */
package com.zendarel.wzdq.db.bean;

/**
 * One download: its file, progress and state (a DownloadFileBeanState ordinal).
 */
public class DownloadFileBean {

    /**
     * A boxed Long, so a record can exist with no key at all.
     */
    private Long id;
    private String downloadName;
    private String url;
    private String thumbnail;
    private String localPath;
    /**
     * Set apart from totalSize; nothing in the bean ties the two together or bounds either one.
     */
    private long currentSize;
    private long totalSize;
    /**
     * A plain int: setState takes any value, so it is for callers to pass a valid ordinal.
     */
    private int state;
    private long createDateTimeStamp;

    public DownloadFileBean(Long id, String downloadName, String url, String thumbnail, String localPath, long currentSize, long totalSize, int state, long createDateTimeStamp) {
        this.id = id;
        this.downloadName = downloadName;
        this.url = url;
        this.thumbnail = thumbnail;
        this.localPath = localPath;
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.state = state;
        this.createDateTimeStamp = createDateTimeStamp;
    }

    public DownloadFileBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDownloadName() {
        return downloadName;
    }

    public void setDownloadName(String downloadName) {
        this.downloadName = downloadName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCreateDateTimeStamp() {
        return createDateTimeStamp;
    }

    public void setCreateDateTimeStamp(long createDateTimeStamp) {
        this.createDateTimeStamp = createDateTimeStamp;
    }
}
