/*
 * Splits an ICE candidate line on single spaces, stores the fields by position and returns them
 * through getters. parse must run before the getters return anything but their defaults. A later
 * call keeps the earlier values when its line is too short, and keeps the earlier related address
 * when its line has none.
 */
package ice;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.regex.Pattern;

public class ParsedIceCandidate {

    private static final Pattern relayPattern = Pattern.compile("candidate:([^ ]+) ([^ ]+) ([^ ]+) ([^ ]+) ([^ ]+) ([^ ]+) typ relay raddr ([^ ]+)");

    private String foundation;
    private long priority;
    private String protocol;
    private String address;

    private int port;
    private String type;
    private String relatedAddress = null;
    private Integer relatedPort = null;
    private long creationTime;
    private HashMap<String, String> attributes = new HashMap<>();

    /**
     * Reads the space-separated fields of a candidate line; lines with fewer than eight fields are ignored.
     */
    public void parse(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // Positions: 0 is the foundation (any "candidate:" prefix stays attached), 2 the protocol,
        // 3 the priority, 4 the address, 5 the port and 7 the type; positions 1 and 6 are not
        // read.
        String[] stunBlocks = content.split(" ");

        if (stunBlocks.length < 8) {
            return;
        }
        foundation = stunBlocks[0];
        // Long.valueOf and Integer.valueOf throw NumberFormatException on non-numeric text. Any
        // fields assigned before the failing line keep their new values.
        priority = Long.valueOf(stunBlocks[3]);
        protocol = stunBlocks[2];
        address = stunBlocks[4];
        port = Integer.valueOf(stunBlocks[5]);

        type = stunBlocks[7];
        if (stunBlocks.length <= 8) {
            return;
        }

        if (TextUtils.equals(stunBlocks[8], "raddr")) {
            // With raddr at position 8, the address is read from 9 and the port from 11, and 10 is
            // skipped. For example, a 12-field line ending in "raddr A rport 6000" gives
            // relatedPort 6000.
            if (stunBlocks.length >= 12) {
                relatedAddress = stunBlocks[9];
                relatedPort = Integer.valueOf(stunBlocks[11]);
            }
        }
    }

    public Integer getRelatedPort() {
        return relatedPort;
    }

    public void setRelatedPort(int relatedPort) {
        this.relatedPort = relatedPort;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setRelatedAddress(String relatedAddress) {
        this.relatedAddress = relatedAddress;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public String getFoundation() {
        return foundation;
    }

    public long getPriority() {
        return priority;
    }

    public String getRelatedAddressValue() {
        return relatedAddress;
    }

    public String getType() {
        return type;
    }

}
