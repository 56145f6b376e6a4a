/*
 * Describes one entry of a navigation drawer list: its title, icon resource ID, row kind and an
 * optional profile URL.
 */
package com.ce.android.base.app.model;

public class DrawerMenuItem {

    /**
     * The row kinds a drawer entry can be; the two-argument constructor uses TYPE_ITEM.
     */
    public enum DrawerMenuItemType {
        TYPE_ITEM, TYPE_HEADER, TYPE_PROFILE, TYPE_AUTH;
    }

    private String menuTitle;
    private int imageResourceID;
    private DrawerMenuItemType itemType;
    private String profileUrl;

    /**
     * Makes an ordinary item row, with profileUrl left null.
     */
    public DrawerMenuItem(String menuTitle, int imageResourceID) {
        super();
        this.menuTitle = menuTitle;
        this.imageResourceID = imageResourceID;
        this.itemType = DrawerMenuItemType.TYPE_ITEM;
    }

    /**
     * Used when the row kind must be chosen explicitly, such as a header or profile row; all four
     * values are stored as given.
     */
    public DrawerMenuItem(String menuTitle, int imageResourceID, DrawerMenuItemType itemType, String profileUrl) {
        super();
        this.menuTitle = menuTitle;
        this.imageResourceID = imageResourceID;
        this.itemType = itemType;
        this.profileUrl = profileUrl;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    public int getImageResourceID() {
        return imageResourceID;
    }

    public void setImageResourceID(int imageResourceID) {
        this.imageResourceID = imageResourceID;
    }

    public DrawerMenuItemType getItemType() {
        return itemType;
    }

    public void setItemType(DrawerMenuItemType itemType) {
        this.itemType = itemType;
    }

    @Override
    public String toString() {
        // profileUrl is left out of this text, so two items that differ only in URL print the
        // same.
        return "DrawerMenuItem [menuTitle::" + menuTitle + ", imageResourceID::" + imageResourceID + ", itemType::" + itemType + "]";
    }

}
