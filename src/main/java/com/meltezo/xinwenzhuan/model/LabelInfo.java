package com.meltezo.xinwenzhuan.model;

public interface LabelInfo {

    /**
     * 标签
     */
    String getLabel();


    /**
     * Color of the label.
     */
    String getLabelColor();

    String getLabelIcon();


    /**
     * 来源
     */
    String getSource();

    /**
     * Icon shown for the source.
     */
    String getSourceIcon();
}
