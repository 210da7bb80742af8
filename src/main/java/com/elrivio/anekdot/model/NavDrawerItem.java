package com.elrivio.anekdot.model;

/**
 * A nav drawer row: a title and, when the counter is visible, a count beside it.
 */
public class NavDrawerItem {
    private String title;
    private boolean isCounterVisible;
    private String count;

    public NavDrawerItem(String title) {
        this.title = title;
    }

    public NavDrawerItem(String title, boolean isCounterVisible, String count) {
        this.title = title;
        this.isCounterVisible = isCounterVisible;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public boolean getCounterVisibility() {
        return isCounterVisible;
    }
}
