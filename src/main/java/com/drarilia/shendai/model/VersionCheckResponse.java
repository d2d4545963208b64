package com.drarilia.shendai.model;

/**
 {
 "retcode": 0,
 "msg": "ok",
 "data":
 [
 {
 "newversion": "版本号",
 "oldversion": "最小版本号",
 "content": "升级说明文字，换行用\\n表示",
 "packagesize": "安装包大小，带单位",
 "download_file": "apk文件下载链接",
 "os": "都变成android",
 "enforce": "0：不强制升级，1：强制升级"
 }
 ]
 }
 */

public class VersionCheckResponse {
    /**
     * Models one element of the data array above. enforce is an int: 0 for optional, 1 for forced.
     */
    public String newversion;
    public String oldversion;
    public String content;
    public String packagesize;
    public String download_file;
    public String os;
    public int enforce;
}
