/*
 * Summarises one message as read from JSON. It has the same ids, type, title, descriptions, status
 * and survey id as DistributedMessageResponse, adds a distributed date, and keeps only a small
 * image with no share fields. Jackson builds it with the no-argument constructor, fills it through
 * the setters and ignores unknown properties. It is Serializable, and because every field is a
 * String, default Java serialization handles it as is.
 */
package com.ce.sdk.domain.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Unknown JSON properties are ignored, so the payload can carry more fields than this class
 * declares.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageDetailBrief implements Serializable {

    private String distributedMessageId;
    private String messageId;
    private String messageType;
    private String title;
    private String shortDescription;
    private String longDescription;
    private String smallImage;
    private String status;
    private String surveyId;
    /**
     * The date is kept as the raw string from the payload; nothing here parses or checks its
     * format.
     */
    private String distributedDate;

    /**
     * Jackson requires this constructor because it creates the object first and sets the fields
     * afterwards.
     */
    public MessageDetailBrief() {
    }

    public String getDistributedMessageId() {
        return distributedMessageId;
    }

    public void setDistributedMessageId(String distributedMessageId) {
        this.distributedMessageId = distributedMessageId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getDistributedDate() {
        return distributedDate;
    }

    public void setDistributedDate(String distributedDate) {
        this.distributedDate = distributedDate;
    }

}
