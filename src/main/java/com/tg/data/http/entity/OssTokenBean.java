package com.tg.data.http.entity;

/**
 * Temporary credentials to download a device's cloud recordings.
 */
public class OssTokenBean {
    private String endPoint;
    private String AccessKeyId;
    private String AccessKeySecret;
    private String SecurityToken;
    private String Expiration;
    private String bucket;
    private String rootPath;
    private String regionId;
    public String oss_type;

    public String getEndPoint() {
        return endPoint;
    }

    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    public String getExpiration() {
        return Expiration;
    }

    public String getBucket() {
        return bucket;
    }

    public String getRootPath() {
        return rootPath;
    }

    public String getRegionId() {
        return regionId;
    }
}
