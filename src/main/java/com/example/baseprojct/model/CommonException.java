/*
 * Plain holder for one exception record: an id, a Long time, where it happened, a custom message
 * and the exception text.
 */
package com.example.baseprojct.model;

public class CommonException {
    public Integer EXCPTIONID;
    public Long TIME;
    /**
     * 工程异常原因位置
     */
    public String ExceptionLocaltion;
    /**
     * 自定义原因
     */
    public String selfMessage;
    /**
     * 异常信息
     */
    public String EXCEPTION;
}
