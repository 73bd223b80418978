package com.melvitix.app.http;

/**
 * 文件描述: 请求模式
 */
public enum  RequestMode {
    REFRESH,LOADMORE,OTHER
}
