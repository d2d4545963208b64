/*
 * Holds the outcome of one payment as a success flag, a message and a payment type. They are
 * exposed through getters only, so values are fixed once built.
 */
package com.drarilia.shendai.event;

/**
 * 微信支付事件
 */
public class WeChatPaySuccessEvent {
    
    /**
     * 支付状态 - 是否支付成功
     */
    private boolean isSuccess;
    
    /**
     * 支付信息 - 成功或错误信息
     */
    private String message;
    
    /**
     * 支付类型
     */
    private String paymentType;
    
    public WeChatPaySuccessEvent(boolean isSuccess, String message) {
        this.isSuccess = isSuccess;
        this.message = message;
        // Defaults the type to an empty string instead of null, so getPaymentType callers can call
        // string methods on it directly.
        this.paymentType = "";
    }
    
    public WeChatPaySuccessEvent(boolean isSuccess, String message, String paymentType) {
        this.isSuccess = isSuccess;
        this.message = message;
        this.paymentType = paymentType;
    }
    
    public boolean isSuccess() {
        return isSuccess;
    }
    
    public String getMessage() {
        return message;
    }
    
    public String getPaymentType() {
        return paymentType;
    }
}
