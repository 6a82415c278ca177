/*
 * Groups one comment's thread type, id, author name, author image URL, display text, like count
 * and publish time. Each field has a plain getter and setter, none of them checks its value, and
 * unset fields stay null or 0.
 */
package com.melneno.aapp.model;

/**
 * Plain mutable holder for one comment: thread type 1 is a top-level comment and 2 a reply.
 * publishedAt is a UTC time such as 2017-05-01T10:00:00.000Z.
 */
public class CommentThreadItem {

    /**
     * Both ints start at 0, which is neither thread type until setThreadType runs.
     */
    private int threadType, likeCount;
    /**
     * publishedAt stays text; nothing here parses it.
     */
    private String commentId, authorDisplayName, authorProfileImageUrl, textDisplay, publishedAt;

    /**
     * Leaves every field at its default until the setters run.
     */
    public CommentThreadItem() {
        super();
    }

    public int getThreadType() {
        return threadType;
    }

    /**
     * Takes any int; values other than 1 and 2 are stored as given.
     */
    public void setThreadType(int threadType) {
        this.threadType = threadType;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getAuthorDisplayName() {
        return authorDisplayName;
    }

    public void setAuthorDisplayName(String authorDisplayName) {
        this.authorDisplayName = authorDisplayName;
    }

    public String getAuthorProfileImageUrl() {
        return authorProfileImageUrl;
    }

    public void setAuthorProfileImageUrl(String authorProfileImageUrl) {
        this.authorProfileImageUrl = authorProfileImageUrl;
    }

    public String getTextDisplay() {
        return textDisplay;
    }

    public void setTextDisplay(String textDisplay) {
        this.textDisplay = textDisplay;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

}
