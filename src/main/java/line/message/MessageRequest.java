package line.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built only through the three factories. Each sets messages plus exactly one of recipient,
 * recipients or token, and the other two stay null.
 */
public class MessageRequest {

    @Nullable private List<BaseMessage> messages;
    @Nullable private String recipient;
    @Nullable private List<String> recipients;
    @Nullable private String token;

    @NonNull
    private JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();

        // Both of these lines target the "to" key. A factory sets only one of recipient and
        // recipients, so one holds a value and the other stays null.
        jsonutil.JsonHelper.putValue(json, "to", recipient);
        jsonutil.JsonHelper.putList(json, "to", recipients);
        jsonutil.JsonHelper.putValue(json, "token", token);
        jsonutil.JsonHelper.putList(json, "messages", messages);
        return json;
    }

    /**
     * Private, so instances come only from the static factories.
     */
    private MessageRequest() {
    }

    /**
     * Create a new instance with a single recipient and messages.
     *
     * @param recipient recipient ID
     * @param messages messages to send
     */
    public static MessageRequest toRecipient( @NonNull String recipient, @NonNull List<BaseMessage> messages) {
        return new MessageRequest()
                .setRecipient(recipient)
                .setMessages(messages);
    }

    /**
     * Set the recipient ID.
     *
     * @param recipient recipient ID
     *
     * @return current builder instance
     */
    private MessageRequest setRecipient(@NonNull String recipient) {
        this.recipient = recipient;
        return this;
    }
    /**
     * set the messages of request.
     *
     * @param  messages target messages
     *
     * @return current builder instance
     */
    private MessageRequest setMessages(@NonNull List<BaseMessage> messages) {
        // The caller's list is kept by reference, so changes made to it before serializing show up
        // in the JSON.
        this.messages = messages;
        return this;
    }

    /**
     * Create a new instance with a token and messages.
     *
     * @param token token
     * @param messages messages to send
     */
    public static MessageRequest withToken(@NonNull String token, @NonNull List<BaseMessage> messages) {
        return new MessageRequest().setToken(token).setMessages(messages);
    }

    /**
     * set token.
     *
     * @param token token
     *
     * @return current builder instance
     */
    private MessageRequest setToken(@NonNull String token) {
        this.token = token;
        return this;
    }
    /**
     * Create a new instance with several recipients and messages.
     *
     * @param recipients recipient IDs
     * @param messages messages to send
     */
    public static MessageRequest toRecipients( @NonNull List<String> recipients,  @NonNull List<BaseMessage> messages ) {
        return new MessageRequest().setRecipients(recipients).setMessages(messages);
    }

    /**
     * set the recipient IDs.
     *
     * @param recipients recipient IDs
     *
     * @return current builder instance
     */
    private MessageRequest setRecipients(@NonNull List<String> recipients) {

        // Stored by reference like messages, with no copy.
        this.recipients = recipients;

        return this;
    }

    /**
     * @return This object as a JSON String.
     * @throws JSONException Occurs when failed to create JSON object.
     */
    @NonNull
    public String toJsonString() throws JSONException {
        return toJsonObject().toString();
    }
}
