/*
 * Carries one list entry's record id, row type, categories, video type and id, thumbnail, view
 * count, titles, post time and price. Each of its twelve fields has one getter and one setter,
 * with no checks on any value.
 */
package com.melneno.aapp.model;

/**
 * Plain mutable holder for one list row. The row type picks the row's layout in the adapters;
 * the no-argument constructor leaves every string null and every number 0.
 */
public class ListRow {

    /**
     * postedOn is a plain int, not a date object; viewCount as an int tops out at 2147483647.
     */
    private int recordId, rowType, videoType, viewCount, subCat, mainCat, postedOn;
    /**
     * price is kept as text, so its format stays as given; nothing here parses any string.
     */
    private String title, youTubeId, thumbnailUrl, subTitle, price;

    public ListRow() {
        super();
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRowType() {
        return rowType;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    /**
     * SubCatListAdapter picks the player from this: 3 opens TwitchPlayer, 4 opens WebViewPlayer,
     * and any other value opens VideoPlayer.
     */
    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    /**
     * For video type 4, WebViewPlayer loads this value as the page address itself.
     */
    public String getYouTubeId() {
        return youTubeId;
    }

    public void setYouTubeId(String youTubeId) {
        this.youTubeId = youTubeId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * SubCatListAdapter shows this with US digit grouping, for example 1500 as 1,500.
     */
    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getSubCat() {
        return subCat;
    }

    public void setSubCat(int subCat) {
        this.subCat = subCat;
    }

    public int getMainCat() {
        return mainCat;
    }

    public void setMainCat(int mainCat) {
        this.mainCat = mainCat;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getPostedOn() {
        return postedOn;
    }

    public void setPostedOn(int postedOn) {
        this.postedOn = postedOn;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

}
