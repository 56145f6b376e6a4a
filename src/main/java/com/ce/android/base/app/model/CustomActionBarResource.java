/*
 * Carries the drawable resource IDs and title text for a custom action bar: left, center and right
 * images plus a background. Each of the three constructors fills a different subset of the image
 * fields. Any int field a constructor does not set stays 0, and titleText stays null until
 * setTitleText is called.
 */
package com.ce.android.base.app.model;

public class CustomActionBarResource {

    private int actionLeftImageResource;
    private int actionRightImageResource;
    private int actionCenterImageResource;
    private int actionBarBackgroundResource;
    private String titleText;


    /**
     * Parameters here are ordered left, right, center, unlike the four-argument constructor; the
     * background resource is left at 0.
     */
    public CustomActionBarResource(int actionLeftImageResource, int actionRightImageResource, int actionCenterImageResource) {
        this.actionLeftImageResource = actionLeftImageResource;
        this.actionRightImageResource = actionRightImageResource;
        this.actionCenterImageResource = actionCenterImageResource;

    }

    /**
     * Parameters here are ordered left, center, right, background, so moving a call from the
     * three-argument constructor to this one means swapping the middle two arguments.
     */
    public CustomActionBarResource(int actionLeftImageResource, int actionCenterImageResource, int actionRightImageResource, int actionBarBgResource) {
        this.actionLeftImageResource = actionLeftImageResource;
        this.actionCenterImageResource = actionCenterImageResource;
        this.actionRightImageResource = actionRightImageResource;
        this.actionBarBackgroundResource = actionBarBgResource;
    }

    /**
     * Only the left image and the background are set; the right and center images stay 0.
     */
    public CustomActionBarResource(int actionLeftImageResource, int actionBarBgResource) {
        this.actionLeftImageResource = actionLeftImageResource;
        this.actionBarBackgroundResource = actionBarBgResource;
    }


    public int getActionLeftImageResource() {
        return actionLeftImageResource;
    }

    public void setActionLeftImageResource(int actionLeftImageResource) {
        this.actionLeftImageResource = actionLeftImageResource;
    }

    public int getActionRightImageResource() {
        return actionRightImageResource;
    }

    public void setActionRightImageResource(int actionRightImageResource) {
        this.actionRightImageResource = actionRightImageResource;
    }

    public int getActionCenterImageResource() {
        return actionCenterImageResource;
    }

    public void setActionCenterImageResource(int actionCenterImageResource) {
        this.actionCenterImageResource = actionCenterImageResource;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public int getActionBarBackgroundResource() {
        return actionBarBackgroundResource;
    }

    public void setActionBarBackgroundResource(int actionBarBackgroundResource) {
        this.actionBarBackgroundResource = actionBarBackgroundResource;
    }

}
