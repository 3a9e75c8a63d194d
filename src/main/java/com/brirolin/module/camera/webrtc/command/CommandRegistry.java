/*
 * Maps signaling message type names to their handlers, and names the known types as constants.
 */
package com.brirolin.module.camera.webrtc.command;

import java.util.HashMap;
import java.util.Map;

public final class CommandRegistry {
    public static final String LOGIN = "login";
    public static final String CALL = "call";
    public static final String JOIN = "join";
    public static final String LEAVE = "leave";
    public static final String UPDATE = "update";
    public static final String INIT = "init";
    public static final String BUSY = "busy";
    public static final String CANDIDATE = "candidate";
    public static final String OFFER = "offer";
    public static final String ANSWER = "answer";
    public static final String UNLOCK = "unlock";
    public static final String CANCEL = "cancel";
    public static final String TERMINATE = "terminate";

    /**
     * Only init, answer and candidate have entries. getCommand returns null for every other key,
     * including the other constants here, so callers must check for null. The lookup is exact and
     * case-sensitive.
     */
    private final Map<String, Command> commands = new HashMap<String, Command>() {{
        this.put(INIT, new InitCommand());
        this.put(ANSWER, new AnswerCommand());
        this.put(CANDIDATE, new CandidateCommand());
    }};

    public Command getCommand(String key) {
        return commands.get(key);
    }
}
