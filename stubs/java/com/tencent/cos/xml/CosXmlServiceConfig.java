/*
 * Stand-in for the Tencent COS XML SDK, which no registry here serves: only the members the app
 * calls. Objects are read from the storage service the config names (the stand-in server), path
 * style over plain HTTP, with the session's security token.
 */
package com.tencent.cos.xml;

import java.util.LinkedHashMap;
import java.util.Map;

public class CosXmlServiceConfig {
    final boolean https;
    final String region;
    final String hostFormat;
    final Map<String, String> headers;

    private CosXmlServiceConfig(Builder b) {
        https = b.https;
        region = b.region;
        hostFormat = b.hostFormat;
        headers = new LinkedHashMap<>(b.headers);
    }

    public String getRegion() {
        return region;
    }

    public static class Builder {
        private boolean https;
        private String region;
        private String hostFormat;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setHostFormat(String hostFormat) {
            this.hostFormat = hostFormat;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
