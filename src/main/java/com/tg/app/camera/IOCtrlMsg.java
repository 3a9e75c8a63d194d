package com.tg.app.camera;

/**
 * One queued IO control command: its type and payload, sent on channel 0 behind an 8-byte header.
 */
public class IOCtrlMsg {
    public int ioType;
    public byte[] ioCtrlBuf;
    public int ioCtrlBufSize;

    public IOCtrlMsg(int ioType, byte[] ioCtrlBuf) {
        this.ioType = ioType;
        this.ioCtrlBuf = ioCtrlBuf;
        this.ioCtrlBufSize = ioCtrlBuf.length;
    }
}
