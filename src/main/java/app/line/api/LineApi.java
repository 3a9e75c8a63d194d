package app.line.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linesdk.FriendSortField;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.SendMessageResponse;
import com.linecorp.linesdk.openchat.MembershipStatus;
import com.linecorp.linesdk.openchat.OpenChatRoomInfo;
import com.linecorp.linesdk.openchat.OpenChatRoomJoinType;
import com.linecorp.linesdk.openchat.OpenChatRoomStatus;
import com.linecorp.linesdk.u20be_2;
import com.linecorp.linesdk.u2c26_2;
import com.linecorp.linesdk.u3863_2;
import com.linecorp.linesdk.u3a0f_2;

import line.message.BaseMessage;

import java.util.List;

/**
 * Every method is declared to return a non-null u2c26_2 parameterised by its result type.
 */
public interface LineApi {
    @NonNull
    u2c26_2<LineAccessToken> getAccessToken();

    @NonNull
    u2c26_2<LineProfile> getProfile();

    /**
     * pagingToken may be null here and in the other paged friend queries.
     */
    @NonNull
    u2c26_2<u20be_2> getFriendList(@Nullable String pagingToken, boolean includePending);

    @NonNull
    u2c26_2<u3863_2> getFriendPage(@NonNull String sortField, @Nullable String pagingToken);

    @NonNull
    u2c26_2<u3863_2> getPagedFriends(@NonNull FriendSortField sortField, @Nullable String pagingToken, boolean includePending);

    @NonNull
    u2c26_2<u3863_2> getFriendSortedPage(@NonNull FriendSortField sortField, @Nullable String pagingToken);

    /**
     * friendMultiUserId is nullable, unlike the chatId arguments elsewhere.
     */
    @NonNull
    u2c26_2<u20be_2> getFriendDetail(@Nullable String friendMultiUserId);

    @NonNull
    u2c26_2<u3863_2> getSortedFriends(@NonNull FriendSortField sortType, @Nullable String pagingToken);

    @NonNull
    u2c26_2<LineCredential> getCredential();

    @NonNull
    u2c26_2<LineAccessToken> refreshAccessToken();

    @NonNull
    u2c26_2<OpenChatRoomStatus> getOpenChatStatus(@NonNull String chatId);

    @NonNull
    u2c26_2<OpenChatRoomJoinType> getOpenChatJoinType(@NonNull String chatId);

    /**
     * Login state comes back as a Boolean inside the result, not as a plain return value.
     */
    @NonNull
    u2c26_2<Boolean> isLoggedIn();

    @NonNull
    u2c26_2<MembershipStatus> getMembershipStatus(@NonNull String chatId);

    @NonNull
    u2c26_2<Boolean> isMember(@NonNull String chatId, @NonNull String memberMid);

    /**
     * Both lists must be non-null. Results come back as a list of SendMessageResponse.
     */
    @NonNull
    u2c26_2<List<SendMessageResponse>> sendMessageBatch(@NonNull List<String> chatIds, @NonNull List<BaseMessage> messages);

    /**
     * Takes the same inputs as sendMessageBatch, plus a useSharing flag.
     */
    @NonNull
    u2c26_2<List<SendMessageResponse>> sendMessages(@NonNull List<String> chatIds, @NonNull List<BaseMessage> messages, boolean useSharing);

    @NonNull
    u2c26_2<OpenChatRoomInfo> joinOpenChat(@NonNull com.linecorp.linesdk.openchat.u38bb_2 inviteInfo);

    @NonNull
    u2c26_2<String> createOpenChat(@NonNull String chatName, @NonNull List<BaseMessage> itemList);

    @NonNull
    u2c26_2<u3a0f_2> getAuthInfo();

    /**
     * The result type is a wildcard, so callers can only read the value as Object.
     */
    @NonNull
    u2c26_2<?> getStatus();
}
