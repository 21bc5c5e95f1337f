package com.pp.sdk.bean;

/**
 * Base of the store's data beans.
 */
public class PPBaseBean {
}
