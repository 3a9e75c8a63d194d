/*
 * Declares the LINE SDK operations the app relies on: fetching and refreshing the access token,
 * and reading the profile, credential and friendship status. It also covers listing friends and
 * groups page by page, checking open chat status, join type and membership, joining or creating an
 * open chat, and sending messages to several chats in one call. Paged queries take a nullable
 * paging token, while chat ids, sort fields and message lists are marked non-null.
 */
package app.line.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linesdk.FriendSortField;
import com.linecorp.linesdk.GetFriendsResponse;
import com.linecorp.linesdk.GetGroupsResponse;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineFriendshipStatus;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.SendMessageResponse;
import com.linecorp.linesdk.openchat.MembershipStatus;
import com.linecorp.linesdk.openchat.OpenChatParameters;
import com.linecorp.linesdk.openchat.OpenChatRoomInfo;
import com.linecorp.linesdk.openchat.OpenChatRoomJoinType;
import com.linecorp.linesdk.openchat.OpenChatRoomStatus;

import line.message.BaseMessage;

import java.util.List;

/**
 * Every method is declared to return a non-null LineApiResponse parameterised by its result type.
 */
public interface LineApi {
    @NonNull
    LineApiResponse<LineAccessToken> getAccessToken();

    @NonNull
    LineApiResponse<LineProfile> getProfile();

    @NonNull
    LineApiResponse<GetGroupsResponse> getFriendList(@Nullable String pagingToken, boolean includePending);

    /**
     * Unlike the neighbouring friend queries, this one takes the sort field as a plain String
     * instead of the FriendSortField enum.
     */
    @NonNull
    LineApiResponse<GetFriendsResponse> getFriendPage(@NonNull String sortField, @Nullable String pagingToken);

    /**
     * Adds an includePending flag to the enum-sorted paged query, which getFriendSortedPage and
     * getSortedFriends cannot express.
     */
    @NonNull
    LineApiResponse<GetFriendsResponse> getPagedFriends(@NonNull FriendSortField sortField, @Nullable String pagingToken, boolean includePending);

    @NonNull
    LineApiResponse<GetFriendsResponse> getFriendSortedPage(@NonNull FriendSortField sortField, @Nullable String pagingToken);

    @NonNull
    LineApiResponse<GetGroupsResponse> getFriendDetail(@Nullable String friendMultiUserId);

    @NonNull
    LineApiResponse<GetFriendsResponse> getSortedFriends(@NonNull FriendSortField sortType, @Nullable String pagingToken);

    @NonNull
    LineApiResponse<LineCredential> getCredential();

    @NonNull
    LineApiResponse<LineAccessToken> refreshAccessToken();

    @NonNull
    LineApiResponse<OpenChatRoomStatus> getOpenChatStatus(@NonNull String chatId);

    @NonNull
    LineApiResponse<OpenChatRoomJoinType> getOpenChatJoinType(@NonNull String chatId);

    @NonNull
    LineApiResponse<Boolean> isLoggedIn();

    @NonNull
    LineApiResponse<MembershipStatus> getMembershipStatus(@NonNull String chatId);

    /**
     * Needs both the chat id and a member mid, whereas getMembershipStatus needs only the chat id;
     * the answer is a wrapped Boolean.
     */
    @NonNull
    LineApiResponse<Boolean> isMember(@NonNull String chatId, @NonNull String memberMid);

    /**
     * One call covers every chat id and every message in the two lists, and yields a single list
     * of SendMessageResponse entries.
     */
    @NonNull
    LineApiResponse<List<SendMessageResponse>> sendMessageBatch(@NonNull List<String> chatIds, @NonNull List<BaseMessage> messages);

    /**
     * Same inputs as sendMessageBatch plus a useSharing flag that selects the sending mode.
     */
    @NonNull
    LineApiResponse<List<SendMessageResponse>> sendMessages(@NonNull List<String> chatIds, @NonNull List<BaseMessage> messages, boolean useSharing);

    @NonNull
    LineApiResponse<OpenChatRoomInfo> joinOpenChat(@NonNull OpenChatParameters inviteInfo);

    @NonNull
    LineApiResponse<String> createOpenChat(@NonNull String chatName, @NonNull List<BaseMessage> itemList);

    @NonNull
    LineApiResponse<LineFriendshipStatus> getAuthInfo();

    /**
     * The wildcard type argument gives callers no typed payload, so they must cast it or use only
     * the response's status.
     */
    @NonNull
    LineApiResponse<?> getStatus();
}
