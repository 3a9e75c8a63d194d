// Stand-in for the LINE SDK for Android (com.linecorp.linesdk), which Maven Central does not
// serve here: builds the client. The LINE servers can't be reached, so the client works on what the last
// successful login left on this device: a token past its lifetime is refused, and logout forgets it.
package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;

public class LineApiClientBuilder {
    private static LineAccessToken storedToken;
    private static LineProfile storedProfile;

    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId) {
        this.channelId = channelId;
    }

    public static synchronized void store(LineAccessToken token, LineProfile profile) {
        storedToken = token;
        storedProfile = profile;
    }

    public LineApiClient build() {
        if (channelId == null || channelId.isEmpty()) {
            throw new IllegalArgumentException("channel id is empty");
        }
        return new LineApiClient() {
            private LineApiResponse<LineAccessToken> current() {
                synchronized (LineApiClientBuilder.class) {
                    if (storedToken == null) {
                        return LineApiResponse.createAsError(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, new LineApiError(-1, "not logged in"));
                    }
                    if (System.currentTimeMillis() >= storedToken.getEstimatedExpirationTimeMillis()) {
                        return LineApiResponse.createAsError(LineApiResponseCode.SERVER_ERROR, new LineApiError(401, "access token expired"));
                    }
                    return LineApiResponse.createAsSuccess(storedToken);
                }
            }

            @Override
            public LineApiResponse<LineProfile> getProfile() {
                LineApiResponse<LineAccessToken> token = current();
                if (!token.isSuccess()) {
                    return LineApiResponse.createAsError(token.getResponseCode(), token.getErrorData());
                }
                synchronized (LineApiClientBuilder.class) {
                    return LineApiResponse.createAsSuccess(storedProfile);
                }
            }

            @Override
            public LineApiResponse<LineAccessToken> refreshAccessToken() {
                return current();
            }

            @Override
            public LineApiResponse<?> logout() {
                store(null, null);
                return LineApiResponse.createAsSuccess(null);
            }
        };
    }
}
