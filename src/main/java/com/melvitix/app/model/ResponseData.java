/*
 * Envelope of a server reply. data holds the payload as raw JSON text, which the caller parses
 * into whatever type its request expects.
 */
package com.melvitix.app.model;

/**
 * 服务器返回的数据：status 为 0 表示成功，否则 message 为错误信息
 */
public class ResponseData {
    private int status;
    private String message;
    private String data; // 对象或数组，fastjson 按原样转成 JSON 文本

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
