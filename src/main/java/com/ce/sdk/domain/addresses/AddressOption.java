/*
 * Holds one address line and a selected flag, both changeable through setters. Nothing here checks
 * how many options are selected at once, so callers decide whether several may be marked.
 */
package com.ce.sdk.domain.addresses;

public class AddressOption {

    private String addressLine;
    private boolean selected;

    public AddressOption(String addressLine, boolean selected) {
        this.addressLine = addressLine;
        this.selected = selected;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
