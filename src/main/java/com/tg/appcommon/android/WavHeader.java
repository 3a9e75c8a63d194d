/*
 * Maps format and codec ids to names, and rewrites the header at the start of a recorded audio
 * file as a RIFF/WAVE header. updateHeader derives the sizes from the file length and computes the
 * byte rate. It then builds the bytes with buildHeader and overwrites the file's first 44 bytes,
 * or 58 for the G.711 codec. For G.711 the header has an 18-byte fmt chunk plus a fact chunk; for
 * any other codec it has a 16-byte PCM fmt chunk.
 */
package com.tg.appcommon.android;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavHeader {
    // 音频格式常量
    public static final int FORMAT_WAV = 0;
    public static final int FORMAT_AMR = 1;
    public static final int FORMAT_MP3 = 2;
    public static final int FORMAT_M4A = 3;

    // 编码格式常量
    public static final int CODEC_PCM = 52;     // PCM编码
    public static final int CODEC_G711 = 2;     // G.711编码
    public static final int CODEC_MP3 = 60;     // MP3编码
    public static final int CODEC_AAC = 59;     // AAC编码
    public static final int CODEC_AMR = 61;     // AMR编码

    // 数值常量
    public static final int VALUE_0 = 0;
    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_11 = 11;
    public static final int VALUE_12 = 12;
    public static final int VALUE_13 = 13;
    public static final int VALUE_51 = 51;
    public static final int VALUE_53 = 53;

    // 编码ID常量
    public static final int CODEC_ID_51 = 51;
    public static final int CODEC_ID_53 = 53;
    public static final int CODEC_ID_54 = 54;
    public static final int CODEC_ID_55 = 55;
    public static final int CODEC_ID_56 = 56;
    public static final int CODEC_ID_57 = 57;
    public static final int CODEC_ID_58 = 58;

    /**
     * 根据编码格式获取文件扩展名
     */
    public static String getFormatExtension(int formatType) {
        // An unknown format id returns an empty string.
        String extension = "";
        switch (formatType) {
            case FORMAT_WAV:
                extension = "wav";
                break;
            case FORMAT_AMR:
                extension = "amr";
                break;
            case FORMAT_MP3:
                extension = "mp3";
                break;
            case FORMAT_M4A:
                extension = "m4a";
                break;
            default:
                break;
        }
        return extension;
    }

    /**
     * 根据编码ID获取编码名称
     */
    public static String getCodecName(int formatId) {
        // An unknown codec id returns an empty string.
        String codecName = "";
        switch (formatId) {
            case CODEC_PCM:
                codecName = "pcm";
                break;
            case CODEC_G711:
                codecName = "g711";
                break;
            case CODEC_MP3:
                codecName = "mp3";
                break;
            case CODEC_AAC:
                codecName = "aac";
                break;
            case CODEC_AMR:
                codecName = "amr";
                break;
            default:
                break;
        }
        return codecName;
    }

    public static void updateHeader(File file, int bitsPerSample, int audioCodec, int sampleRate, int channels) {
        // Assumes a header of the final size already sits at the front of the file. For example, a
        // 10,044-byte PCM file holds 10,000 data bytes.
        long oldDataSize = file.length() - (audioCodec == CODEC_G711 ? 58 : 44);
        // The RIFF size is the file length minus 8. Continuing the example, 36 + 10,000 = 10,036.
        // For G.711 the extra 14 added below covers the longer header, so a 10,058-byte file gives
        // 10,050.
        long fileSize = 36 + oldDataSize;
        long byteRate;
        int newBitsPerSample;

        if (audioCodec == CODEC_G711) { // G.711法则
            fileSize += 14;
            // Halves the bits per sample, so 16 becomes 8. The header fields and the byte rate
            // below both use the halved value.
            newBitsPerSample = bitsPerSample / 2;
        } else {
            newBitsPerSample = bitsPerSample;
        }
        // For example, 8000 Hz, 1 channel and 16 bits gives 8000 × 2 = 16,000 bytes per second.
        // With G.711 the halved 8 bits give 8,000.
        byteRate = (sampleRate * channels) * (newBitsPerSample / 8);
        TgLogger.debugLegacy("mBitsPerSample = " + bitsPerSample + ", audioCodecs = " + audioCodec + ", mSamplePerSecs = " + sampleRate + ", mChannels = " + channels);
        try {
            // Writing from offset 0 replaces the header in place. The buffer has the same length
            // as the header assumed above, so the audio data and the file length are untouched.
            RandomAccessFile wavAccessFile = new RandomAccessFile(file, "rw");
            wavAccessFile.seek(0);

            byte[] buff = buildHeader(oldDataSize, fileSize, sampleRate, channels, byteRate, newBitsPerSample, audioCodec);
            wavAccessFile.write(buff);
            wavAccessFile.close();
        } catch (IOException e) {
        }
    }

    public static byte[] buildHeader(long dataSize, long fileSize, long sampleRate, int channels, long byteRate, int bitsPerSample, int audioCodec) {
        byte[] buff = new byte[44];
        boolean isG711 = false;
        if (audioCodec == CODEC_G711) { // G.711法则
            isG711 = true;
            buff = new byte[44 + 14];
        }

        buff[0] = 82; // RIFF
        buff[1] = 73;
        buff[2] = 70;
        buff[3] = 70;
        // Multi-byte fields are stored little-endian, low byte first. For example, 10,036 (0x2734)
        // is written as 0x34, 0x27, 0, 0.
        buff[4] = (byte)((int)(fileSize & 255L));
        buff[5] = (byte)((int)(fileSize >> 8 & 255L));
        buff[6] = (byte)((int)(fileSize >> 16 & 255L));
        buff[7] = (byte)((int)(fileSize >> 24 & 255L));
        buff[8] = 87; // WAVE
        buff[9] = 65;
        buff[10] = 86;
        buff[11] = 69;
        buff[12] = 102; // fmt
        buff[13] = 109;
        buff[14] = 116;
        buff[15] = 32;
        buff[16] = 16; // 4bytes: 16 for PCM
        if (isG711) {
            // The 18-byte fmt chunk includes the two-byte extra-size field written at bytes 36–37.
            buff[16] = 18;
        }
        buff[17] = 0;
        buff[18] = 0;
        buff[19] = 0;
        buff[20] = 1; // format =1 for PCM
        if (isG711) {
            // 6 is the WAVE format tag for A-law.
            buff[20] = 6;
        }
        buff[21] = 0;
        // Channels and bits per sample are each written as one byte with a zero high byte, so they
        // must be below 256.
        buff[22] = (byte) channels;
        buff[23] = 0;
        buff[24] = (byte)((int)(sampleRate & 255L));
        buff[25] = (byte)((int)(sampleRate >> 8 & 255L));
        buff[26] = (byte)((int)(sampleRate >> 16 & 255L));
        buff[27] = (byte)((int)(sampleRate >> 24 & 255L));
        buff[28] = (byte)((int)(byteRate & 255L));
        buff[29] = (byte)((int)(byteRate >> 8 & 255L));
        buff[30] = (byte)((int)(byteRate >> 16 & 255L));
        buff[31] = (byte)((int)(byteRate >> 24 & 255L));
        // Block align is bytes per sample times channels; for example, 16 bits stereo gives 4.
        buff[32] = (byte) (bitsPerSample / 8 * channels);
        buff[33] = 0;
        buff[34] = (byte) bitsPerSample;
        buff[35] = 0;
        // fistPos is the byte before the data chunk id. At 35, "data" occupies bytes 36–39 and its
        // size occupies 40–43. For G.711 it moves to 49, so they occupy 50–57 and fill all 58
        // bytes.
        int fistPos = 35;

        if (isG711) {
            // others tag
            buff[36] = 0;
            buff[37] = 0;
            // 0x66 0x61 0x63 0x74 fact
            buff[38] = 'f';
            buff[39] = 'a';
            buff[40] = 'c';
            buff[41] = 't';
            buff[42] = 0x4;
            buff[43] = 0;
            buff[44] = 0;
            buff[45] = 0;
            // The fact value is the data size divided by the channel count. For example, 10,000
            // bytes in mono gives 10,000.
            int fact = (int)(dataSize / channels);
            buff[46] = (byte) (fact & 0xFF);
            buff[47] = (byte) (fact >> 8 & 0xFF);
            buff[48] = (byte) (fact >> 16 & 0xFF);
            // Setting fistPos before byte 49 is written does not matter, because that write uses a
            // literal index.
            fistPos = 49;
            buff[49] = (byte) (fact >> 24 & 0xFF);
        }

        // Writes the data chunk id followed by the audio byte count, little-endian like the other
        // sizes.
        buff[fistPos + 1] = 100;
        buff[fistPos + 2] = 97;
        buff[fistPos + 3] = 116;
        buff[fistPos + 4] = 97; // data
        buff[fistPos + 5] = (byte)((int)(dataSize & 255L));
        buff[fistPos + 6] = (byte)((int)(dataSize >> 8 & 255L));
        buff[fistPos + 7] = (byte)((int)(dataSize >> 16 & 255L));
        buff[fistPos + 8] = (byte)((int)(dataSize >> 24 & 255L));
        return buff;
    }
}
