package com.meltezo.xinwenzhuan.utils;

import com.galriria.base.controller.BaseFragment;

/**
 * Hands a page to the objects that outlive or come after it (view holders, a service
 * connection). The page attaches itself and detaches when it goes away; users check isValid before
 * touching what getDetail returns.
 */
public class DetailSupplier<T extends BaseFragment> {

    private T detail;

    public void attach(T detail) {
        this.detail = detail;
    }

    public void detach() {
        this.detail = null;
    }

    public T getDetail() {
        return detail;
    }

    /**
     * True when the page is attached and still alive.
     */
    public boolean isValid(T detail) {
        return detail != null && ActivityUtils.isAlive(detail);
    }
}
