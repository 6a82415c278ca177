/*
 * Mutable holder for one blog element: HTML and description text, share and thumbnail URLs, a
 * YouTube id, a price kept as a String, two int codes and a float aspect ratio. It has no
 * behaviour beyond getters and setters, so whatever code builds and reads these objects decides
 * what the int codes mean.
 */
package com.melneno.aapp.model;

public class BlogElement {

    private String htmlText, descText, shareUrl, thumbnailUrl, youtubeId, price;
    /**
     * elementType and imgPosition are raw codes stored without any range check.
     */
    private int elementType, imgPosition;
    private float aspect;

    /**
     * Leaves every String null and both ints and aspect at 0 until the setters fill them.
     */
    public BlogElement() {
        super();
    }

    /**
     * Assigns all nine fields as given. shareUrl comes before thumbnailUrl in the parameter list,
     * so positional callers must keep that order.
     */
    public BlogElement(String htmlText, String descText, String shareUrl, String thumbnailUrl,
                       String youtubeId, String price, int elementType, int imgPosition,
                       float aspect) {
        this.htmlText = htmlText;
        this.descText = descText;
        this.thumbnailUrl = thumbnailUrl;
        this.shareUrl = shareUrl;
        this.youtubeId = youtubeId;
        this.price = price;
        this.elementType = elementType;
        this.imgPosition = imgPosition;
        this.aspect = aspect;
    }

    public String getHtmlText() {
        return htmlText;
    }

    public void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
    }

    public String getDescText() {
        return descText;
    }

    public void setDescText(String descText) {
        this.descText = descText;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * The accessor pair is spelled YouTubeId while the field is youtubeId.
     */
    public String getYouTubeId() {
        return youtubeId;
    }

    public void setYouTubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getElementType() {
        return elementType;
    }

    public void setElementType(int elementType) {
        this.elementType = elementType;
    }

    public int getImgPosition() {
        return imgPosition;
    }

    public void setImgPosition(int imgPosition) {
        this.imgPosition = imgPosition;
    }

    public float getAspect() {
        return aspect;
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

}
