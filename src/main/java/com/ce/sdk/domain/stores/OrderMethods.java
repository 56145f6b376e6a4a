package com.ce.sdk.domain.stores;

public class OrderMethods {

    private String optionName;
    private boolean selected;

    public OrderMethods(String optionName, boolean selected) {
        this.optionName = optionName;
        this.selected = selected;
    }

    public String getOptionName() {
        return optionName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
