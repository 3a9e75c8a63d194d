/*
 * Converts a camera's IP configuration between its wire layout and Java fields. build parses a
 * reply into the mode and five byte-array addresses. parseContentEx packs a mode and five strings
 * into a request. The Parcelable members carry a parsed bean between components. Parsing and
 * packing use the same offsets: the mode at 0 and the five 16-byte fields from 4.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.tg.appcommon.android.ByteUtils;

import java.nio.charset.StandardCharsets;

/**
 * A camera's IP configuration: the 1123 reply to the 1122 query, and the 1120 request that sets
 * it. Layout: int bDhcpEnabled (1 = DHCP, 0 = manual), then ip, netmask, gateway, dns1 and dns2,
 * each a zero-padded text address of 16 bytes.
 */
public class SMsgAVIoctrlIPCONFIGRespBean implements Parcelable {
    /**
     * Field n starts at 4 + 16n, so dns2 (n = 4) starts at 68 and the whole record is 84 bytes.
     */
    private static final int FIELD_SIZE = 16;

    public int bDhcpEnabled;
    /**
     * The fields start as empty arrays, not null, so a bean from short data or the no-argument
     * constructor still has zero-length fields that can be read.
     */
    public byte[] ip = new byte[0];
    public byte[] netmask = new byte[0];
    public byte[] gateway = new byte[0];
    public byte[] dns1 = new byte[0];
    public byte[] dns2 = new byte[0];

    public SMsgAVIoctrlIPCONFIGRespBean() {
    }

    public static SMsgAVIoctrlIPCONFIGRespBean build(byte[] data) {
        SMsgAVIoctrlIPCONFIGRespBean bean = new SMsgAVIoctrlIPCONFIGRespBean();
        // Fewer than 4 bytes cannot hold the mode int, so the bean comes back with bDhcpEnabled 0
        // and every address empty.
        if (data == null || data.length < 4) {
            return bean;
        }
        bean.bDhcpEnabled = ByteUtils.bytesToIntLEAt(data, 0);
        // field allows truncated data: with 20 bytes, ip (bytes 4..19) is read, but netmask and
        // the later fields start past the end and come back empty.
        bean.ip = field(data, 0);
        bean.netmask = field(data, 1);
        bean.gateway = field(data, 2);
        bean.dns1 = field(data, 3);
        bean.dns2 = field(data, 4);
        return bean;
    }

    /** The text of field n, without its zero padding; empty where the data ends early. */
    private static byte[] field(byte[] data, int n) {
        int start = 4 + n * FIELD_SIZE;
        int end = start;
        while (end < data.length && end < start + FIELD_SIZE && data[end] != 0) {
            end++;
        }
        // Without this check, a start beyond the array would make arraycopy throw, even for a
        // zero-length copy.
        if (start >= data.length) {
            return new byte[0];
        }
        byte[] out = new byte[end - start];
        System.arraycopy(data, start, out, 0, out.length);
        return out;
    }

    /**
     * Stores the UTF-8 bytes with no padding or length check; a null argument throws
     * NullPointerException.
     */
    public void setIp(String ip) {
        this.ip = ip.getBytes(StandardCharsets.UTF_8);
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask.getBytes(StandardCharsets.UTF_8);
    }

    public void setGateway(String gateway) {
        this.gateway = gateway.getBytes(StandardCharsets.UTF_8);
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1.getBytes(StandardCharsets.UTF_8);
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The result depends only on the arguments; this bean's own fields are not used.
     */
    public byte[] parseContent(int mode, String ip, String netmask, String gateway, String dns1, String dns2) {
        return parseContentEx(mode, ip, netmask, gateway, dns1, dns2);
    }

    public static byte[] parseContentEx(int mode, String ip, String netmask, String gateway, String dns1, String dns2) {
        // Java zero-fills the new 84-byte array, so every unwritten byte is already padding.
        byte[] buf = new byte[4 + 5 * FIELD_SIZE];
        System.arraycopy(ByteUtils.intToBytesLE(mode), 0, buf, 0, 4);
        String[] fields = {ip, netmask, gateway, dns1, dns2};
        for (int i = 0; i < fields.length; i++) {
            byte[] text = fields[i].getBytes(StandardCharsets.UTF_8);
            // At most 15 bytes are copied, so each field keeps at least one trailing zero; a
            // 20-byte string is cut to its first 15 bytes. A null string throws
            // NullPointerException.
            System.arraycopy(text, 0, buf, 4 + i * FIELD_SIZE, Math.min(text.length, FIELD_SIZE - 1));
        }
        return buf;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor below.
        dest.writeInt(bDhcpEnabled);
        dest.writeByteArray(ip);
        dest.writeByteArray(netmask);
        dest.writeByteArray(gateway);
        dest.writeByteArray(dns1);
        dest.writeByteArray(dns2);
    }

    protected SMsgAVIoctrlIPCONFIGRespBean(Parcel in) {
        bDhcpEnabled = in.readInt();
        ip = in.createByteArray();
        netmask = in.createByteArray();
        gateway = in.createByteArray();
        dns1 = in.createByteArray();
        dns2 = in.createByteArray();
    }

    public static final Creator<SMsgAVIoctrlIPCONFIGRespBean> CREATOR = new Creator<SMsgAVIoctrlIPCONFIGRespBean>() {
        @Override
        public SMsgAVIoctrlIPCONFIGRespBean createFromParcel(Parcel source) {
            return new SMsgAVIoctrlIPCONFIGRespBean(source);
        }

        @Override
        public SMsgAVIoctrlIPCONFIGRespBean[] newArray(int size) {
            return new SMsgAVIoctrlIPCONFIGRespBean[size];
        }
    };
}
