// Stand-in for the LINE SDK for Android (com.linecorp.linesdk), which Maven Central does not
// serve here: the calls the app makes with a logged-in LINE account.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;

public interface LineApiClient {

    LineApiResponse<LineProfile> getProfile();

    LineApiResponse<LineAccessToken> refreshAccessToken();

    LineApiResponse<?> logout();
}
