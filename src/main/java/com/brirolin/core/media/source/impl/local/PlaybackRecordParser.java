/*
 * Turns one binary playback-query reply into PlaybackRecord start and end times, counted in
 * seconds of the day. The caller passes the same list for every reply. parseRecords appends each
 * reply's records and returns false while the reply's end flag at byte 9 is zero. On a final reply
 * it replaces the list's contents with a copy sorted by start time and returns true. A record that
 * began on the day before the query date is clipped so it starts at midnight.
 */
package com.brirolin.core.media.source.impl.local;

import android.os.Build;

import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ByteUtils;
import com.brirolin.base.toolkit.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class PlaybackRecordParser {

    /**
     * Layout read here: byte 9 is the end flag and byte 10 the record count. Records of 16 bytes
     * start at offset 12, each holding an 8-byte date-time packet, a 4-byte duration at +8 and a
     * flag byte at +12.
     */
    static boolean parseRecords(String date, byte[] msgData, List<PlaybackRecord> recordList) {
        byte flag = msgData[9];
        int recordCount = msgData[10];
        // A Java byte is signed, so a raw count of -56 becomes 200; counts therefore run from 0 to
        // 255.
        if (recordCount < 0) {
            recordCount += 256;
        }
        int today = TimeUtils.getDayOfMonth(date);
        TgLogger.infoWithProcess("InternalDevicePlaybackQuery_", "[parse] count " + recordCount);
        if (recordCount > 0) {
            for (int i = 0; i < recordCount; i++) {
                int beginPos = i * 16 + 12;
                // A record needs 13 bytes from its start, so record 0 needs at least 25 bytes and
                // record 1 at least 41. A buffer that is too short stops the loop but keeps the
                // records already added.
                if (msgData.length < beginPos + 13) {
                    break;
                }
                byte[] timeBytes = new byte[8];
                System.arraycopy(msgData, beginPos, timeBytes, 0, 8);
                AVIOCTRLDEFs.DateTimePacket dt = new AVIOCTRLDEFs.DateTimePacket(timeBytes);

                long duration = (long) ByteUtils.bytesToIntLEAt(msgData, beginPos + 8);

                byte recordFlag = msgData[beginPos + 12];
                PlaybackRecord r = new PlaybackRecord();
                // Seconds of the day, e.g. hour 1, minute 2, second 3 gives 3723.
                r.startTime = (dt.hour * 3600 + dt.minute * 60 + dt.second);
                // An hour-23 packet whose day differs from the query date's day is treated as
                // spilling over from the day before. The seconds from its start to midnight
                // (SECONDS_PER_DAY minus startTime) come off the duration and the start moves to
                // 0. For example, a start at 23:00:00 (82800) loses SECONDS_PER_DAY minus 82800
                // seconds.
                if (dt.hour == 23 && today != dt.day) {

                    duration -= (TimeUtils.SECONDS_PER_DAY - r.startTime);
                    r.startTime = 0;
                }
                if (r.startTime < 0) {
                    r.startTime = 0;
                }
                r.endTime = (r.startTime + duration);
                if (recordFlag > 0) {
                    TgLogger.infoWithProcess("InternalDevicePlaybackQuery_", "[parse] ");
                }
                recordList.add(r);
            }
            // 标志为 0 表示记录尚未全部返回
            if (flag == 0) {
                TgLogger.infoWithProcess("InternalDevicePlaybackQuery_", "[parse] not end");
                return false;
            }
        }

        // Reached on a final reply, and also whenever the count is zero, whatever the flag says.
        // The sorted copy replaces the contents in place, so the caller's list reference stays
        // valid.
        ArrayList<PlaybackRecord> newRecords = sortByStartTime(recordList);
        recordList.clear();
        recordList.addAll(newRecords);

        return true;
    }

    /**
     * Gives ascending start-time order. Equal starts compare as 0, and the stable sorts used below
     * keep such records in arrival order.
     */
    private static int compareStartTime(PlaybackRecord l, PlaybackRecord r) {

        if (r.startTime > l.startTime) {
            return -1;
        } else if (r.startTime < l.startTime) {
            return 1;
        } else {
            return 0;
        }
    }

    private static ArrayList<PlaybackRecord> sortByStartTime(List<PlaybackRecord> oldRecords) {
        ArrayList<PlaybackRecord> newRecords = new ArrayList<>(oldRecords);
        // Any exception from sorting is swallowed, and the copy is returned in whatever order it
        // has at that point.
        try {
            Comparator<PlaybackRecord> comparator = (l, r) -> compareStartTime(l, r);
            // List.sort exists from API level 24 (N); older devices use Collections.sort with the
            // same comparator.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                newRecords.sort(comparator);
            } else {
                Collections.sort(newRecords, comparator);
            }
        } catch (Exception ignored) {
        }
        return newRecords;
    }

    static class PlaybackRecord {
        public long startTime;
        public long endTime;

        @Override
        public boolean equals(Object obj) {
            // Two records are equal when both times match; a null argument gives false.
            PlaybackRecord info = (PlaybackRecord) obj;

            return info != null && startTime == info.startTime && endTime == info.endTime;
        }
    }

}
