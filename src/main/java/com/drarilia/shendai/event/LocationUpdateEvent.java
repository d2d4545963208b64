/*
 * Carries one location result as a success flag, a BDLocation and a message. It has getters only,
 * so nothing changes after construction.
 */
package com.drarilia.shendai.event;

import com.baidu.location.BDLocation;

/**
 * 位置更新事件
 */
public class LocationUpdateEvent {
    
    private boolean isSuccess;
    private BDLocation location;
    private String message;
    
    public LocationUpdateEvent(boolean isSuccess, BDLocation location) {
        this.isSuccess = isSuccess;
        this.location = location;
        // Derives a fixed success or failure text from the flag. The three-argument constructor
        // takes the caller's text instead.
        this.message = isSuccess ? "定位成功" : "定位失败";
    }
    
    public LocationUpdateEvent(boolean isSuccess, BDLocation location, String message) {
        this.isSuccess = isSuccess;
        this.location = location;
        this.message = message;
    }
    
    public boolean isSuccess() {
        return isSuccess;
    }
    
    public BDLocation getLocation() {
        return location;
    }
    
    public String getMessage() {
        return message;
    }
}
