package com.elrivio.anekdot.db.model;

/**
 * One stored screen. The status text is its creation time in epoch milliseconds as a decimal
 * string.
 */
public class Screen {
    private long id;
    private String statusText;

    public Screen(String statusText) {
        this.statusText = statusText;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
}
