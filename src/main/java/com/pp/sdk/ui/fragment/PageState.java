package com.pp.sdk.ui.fragment;

/**
 * The load state of a page: status 0 until the page has loaded (then the status it loaded with),
 * and pending when it must load again the next time it shows.
 */
public class PageState {
    public boolean pending;
    private int status;

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isLoaded() {
        return status != 0;
    }

    /**
     * Ready to load: nothing loaded yet.
     */
    public boolean isReady() {
        return status == 0;
    }

    /**
     * Back to not loaded, for a reload.
     */
    public void reset() {
        status = 0;
    }

    /**
     * Not loaded and not pending.
     */
    public void clear() {
        status = 0;
        pending = false;
    }
}
