package com.melvitix.app.base.app;

/**
 * 刷新模式
 */
public enum Mode {
    /**
     * Only BOTH pages on scroll; DONE also blocks pulling.
     */
    REFRESH,//仅有刷新,无上拉加载功能
    BOTH,// 上拉加载与刷新
    DONE; //完全加载完成，既不能刷新，也不能上拉加载
}
