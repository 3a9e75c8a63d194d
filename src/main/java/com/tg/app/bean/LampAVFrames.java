package com.tg.app.bean;

import com.tg.data.http.entity.AVFrames;

/**
 * A frame of a lamp event played from cloud storage. LampDecodeThread rebases its time onto the
 * event, so the player reports that time, also while it still waits for a key frame.
 */
public class LampAVFrames extends AVFrames {

    public LampAVFrames(int flags, byte[] data, long timestamp) {
        super(flags, data, timestamp);
    }

    @Override
    public boolean isCloudPlayUpdateFromCloudData() {
        return false;
    }

    @Override
    public boolean isUpdatedIfNoKeyFrame() {
        return true;
    }
}
