package com.pp.sdk.bean;

/**
 * A page-view log: the page shown and the module it belongs to.
 */
public class PPPVLog extends PPBaseBean {
    public String module;
    public String page;
}
