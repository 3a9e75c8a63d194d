/*
 * Recomputes a public-key hash from a message and a hash-chain one-time signature. The message is
 * hashed to n bytes, cut into logW-bit chunks plus a checksum of those chunks, and signature
 * elements are hashed forward by 2^logW - 1 minus their chunk value. The finished elements are
 * concatenated and hashed into the returned value. getSignatureLength and computePublicKey derive
 * the same t1 and t2 through ceilLog2, so a signature of getSignatureLength() bytes passes the
 * length check. All hashing uses the one stored digest, whose doFinal resets it between uses.
 */
package eldalin;

import org.spongycastle.crypto.Digest;

/**
 * Checks Eldalin one-time signatures with chunks of logW bits. Every call shares the one digest
 * object, so an instance must not be used from two threads at once.
 */
public class EldalinOts {
    /**
     * Chunk width in bits; a chunk value lies in 0 to 2^logW - 1.
     */
    private int logW;
    /**
     * Its output size n sets the size of K and of every signature element.
     */
    private Digest digest;

    public EldalinOts(Digest digest, int logW) {
        this.logW = logW;
        this.digest = digest;
    }

    /**
     * Returns n * (t1 + ceil(t2 / logW)): t1 = ceil(8n / logW) message chunks plus the checksum
     * chunks, each an n-byte element. For n = 32 and logW = 4, t1 = 64, t2 = ceilLog2(1025) = 11,
     * giving three checksum chunks and 32 * 67 = 2144 bytes.
     */
    public int getSignatureLength() {
        int n;
        int log_w;
        int t1;
        int t2;
        n = digest.getDigestSize();
        log_w = logW;

        t1 = ((n << 3) + (log_w - 1)) / log_w;
        // t2 is the bit width of a checksum up to t1 * 2^logW.
        t2 = ceilLog2((t1 << log_w) + 1);
        return n * (t1 + (t2 + log_w - 1) / log_w);
    }

    // Completes the hash chains of signature S for message M and returns the hash of the
    // resulting public key, or null if S has the wrong length
    public byte[] computePublicKey(byte[] M, byte[] S) {
        int n;
        byte[] publicKey;
        int t2;
        int t1;
        int log_w;
        byte[] tmp;
        byte[] K;
        int u;

        // K, the n-byte message hash, supplies the chunk values.
        n = digest.getDigestSize();
        tmp = new byte[n];
        digest.update(M, 0, M.length);
        K = new byte[digest.getDigestSize()];
        digest.doFinal(K, 0);

        log_w = logW;
        t1 = ((n << 3) + (log_w - 1)) / log_w;
        t2 = ceilLog2((t1 << log_w) + 1);

        // Same formula as getSignatureLength; any other length returns null before a chain is
        // hashed.
        if (S.length != n * (t1 + (t2 + log_w - 1) / log_w)) {
            return null;
        }
        // One n-byte slot per signature element in the same order, message chunks first and
        // checksum chunks after, slot j at offset j * n.
        publicKey = new byte[S.length];
        // Widths dividing 8 (1, 2, 4, 8) take chunks inside each byte, widths 3, 5, 6 and 7 take
        // groups of log_w bytes, and widths 9 to 56 read chunks at any bit offset.
        if ((8 % log_w) == 0) {
            // if 8 is dividable by w
            // default partitioning
            // first iterator: message
            // second iterator: checksum
            int asize, bsize; // chunks per byte, chunk bitmask
            int i, j, k;
            int r;
            int s;
            asize = (8 / log_w);
            bsize = (1 << log_w) - 1;
            for (i = 0, j = 0, s = 0; i < K.length; ) {
                // scan msg bytes
                for (k = 0; k < asize; k++, j++) {
                    // Takes the lowest log_w bits; the shift at the end of the step exposes the
                    // next chunk, so each byte yields asize chunks from low to high bits.
                    r = K[i] & bsize;
                    s = s + r;
                    System.arraycopy(S, j * n, tmp, 0, n);
                    // Hashes bsize - r times, so r = bsize needs no hashing and r = 0 needs the
                    // full bsize steps.
                    while (r < bsize) {
                        digest.update(tmp, 0, tmp.length);
                        tmp = new byte[digest.getDigestSize()];
                        digest.doFinal(tmp, 0);
                        r++;
                    }
                    System.arraycopy(tmp, 0, publicKey, j* n, tmp.length);
                    K[i] = (byte) (K[i] >>> logW);  
                }
                i++;
            }
            // scan checksum
            s = (t1 << log_w) - s;
            // Emits ceil(t2 / log_w) checksum chunks, low bits first; t2 = 11 and log_w = 4 run k
            // = 0, 4, 8, three chunks.
            for (k = 0; k < t2; k += log_w, j++) {
                r = s & bsize;
                System.arraycopy(S, j * n, tmp, 0, n);
                while (r < bsize) {
                    digest.update(tmp, 0, tmp.length);
                    tmp = new byte[digest.getDigestSize()];
                    digest.doFinal(tmp, 0);
                    r++;
                }
                System.arraycopy(tmp, 0, publicKey, j * n, tmp.length);
                s = s >>> logW;  
            }
        }
        else {
            // generalized partitioning
            
            if (log_w < 8) {
                int j, k;
                long u_64;
                int vi, ui;
                
                j = 0;
                // log_w bytes are 8 * log_w bits, exactly 8 chunks, so the inner loop takes 8
                // chunks per group from the low end of u_64.
                u = n / log_w;
                ui = 0;
                vi = 0;
                int bitmask = (1 << log_w) - 1;
                // scan message, summing the checksum
                int cs = 0;
                while (ui < u) {
                    u_64 = 0;
                    for (k = 0; k < log_w; k++) {
                        u_64 = u_64 ^ ((K[vi] & 0x00ff) << (8 * k));
                        vi++;
                    }
                    for (k = 0; k < 8; k++) {
                        int r = (int) (u_64 & bitmask);
                        cs = cs + r;
                        System.arraycopy(S, j * n, tmp, 0, n);
                        while (r < bitmask) {
                            digest.update(tmp, 0, tmp.length);
                            tmp = new byte[digest.getDigestSize()];
                            digest.doFinal(tmp, 0);
                            r++;
                        }
                        System.arraycopy(tmp, 0, publicKey, j * n, tmp.length);
                        u_64 = u_64 >>> log_w;  
                        j++;
                    }
                    ui++;
                }
                // The n % log_w leftover bytes give ceil(8u / log_w) chunks: for n = 32 and log_w
                // = 3, 10 groups give 80 chunks and 2 leftover bytes give 6 more (k = 0, 3, ...,
                // 15), 86 = t1 in all.
                u = n % log_w;
                if (u > 0) {
                    u_64 = 0;
                    for (k = 0; k < u; k++) {
                        u_64 = u_64 ^ ((K[vi] & 0x00ff) << (8 * k));
                        vi++;
                    }
                    for (k = 0; k < (u << 3); k += log_w) {
                        int r = (int) (u_64 & bitmask);
                        cs = cs + r;
                        System.arraycopy(S, j * n, tmp, 0, n);
                        while (r < bitmask) {
                            digest.update(tmp, 0, tmp.length);
                            tmp = new byte[digest.getDigestSize()];
                            digest.doFinal(tmp, 0);
                            r++;
                        }
                        System.arraycopy(tmp, 0, publicKey, j * n, tmp.length);
                        u_64 = u_64 >>> log_w;  
                        j++;
                    }
                }
                // scan checksum
                int s = (t1 << log_w) - cs;
                for (k = 0; k < t2; k += log_w, j++) {
                    int r = s & bitmask;
                    System.arraycopy(S, j * n, tmp, 0, n);
                    while (r < bitmask) {
                        digest.update(tmp, 0, tmp.length);
                        tmp = new byte[digest.getDigestSize()];
                        digest.doFinal(tmp, 0);
                        r++;
                    } 
                    System.arraycopy(tmp, 0, publicKey, j * n, tmp.length);
                    s = s >>> log_w;  
                }
            }
            else {
                if (log_w < 57) {
                    int i, j, k;
                    long r;
                    long u_64;
                    
                    j = 0;
                    
                    // scan message, summing the checksum
                    int cs = 0;
                    int bytePosStart;
                    int bytePosEnd;
                    int bitPosStart;
                    long bitmask = (1 << log_w) - 1;
                    int nextByte = 0;
                    // nextByte is a bit offset into K; this loop takes each chunk that fits whole,
                    // reading only the bytes it touches, then shifting by the offset within the
                    // first byte and masking. For n = 32 and log_w = 9 it takes 28 chunks and
                    // stops at bit 252.
                    for (i = 0; nextByte <= (8 * n - log_w); i++) {
                        bytePosStart = nextByte >>> 3;
                        bitPosStart = nextByte % 8;
                        nextByte += log_w;
                        bytePosEnd = (nextByte + 7) >>> 3;
                        u_64 = 0;
                        k = 0;
                        for (int p = bytePosStart; p < bytePosEnd; p++) {
                            u_64 = u_64 ^ ((K[p] & 0x00ff) << (8 * k));
                            k++;
                        }
                        r = (u_64 >>> bitPosStart) & bitmask;
                        cs = (int) (cs + r);
                        System.arraycopy(S, j * n, tmp, 0, n);
                        while (r < bitmask) {
                            digest.update(tmp, 0, tmp.length);
                            tmp = new byte[digest.getDigestSize()];
                            digest.doFinal(tmp, 0);
                            r++;
                        }
                        System.arraycopy(tmp, 0, publicKey, j * n, tmp.length);
                        j++;
                    }
                    // A partial chunk remains only while the offset is inside K: with log_w = 9,
                    // bits 252 to 255 make the 29th chunk; with log_w = 16 the offset reaches byte
                    // 32 and nothing is left.
                    if ((bytePosStart = nextByte >>> 3) < n) {
                        bitPosStart = nextByte % 8;
                        u_64 = 0;
                        k = 0;
                        for (int p = bytePosStart; p < n;) {
                            u_64 = u_64 ^ ((K[p++] & 0x00ff) << (8 * k++));
                        }
                        r = (u_64 >>> bitPosStart) & bitmask;
                        cs = (int) (cs + r);
                        System.arraycopy(S, j * n, tmp, 0, n);
                        while (r < bitmask) {
                            digest.update(tmp, 0, tmp.length);
                            tmp = new byte[digest.getDigestSize()];
                            digest.doFinal(tmp, 0);
                            r++;
                        }
                        System.arraycopy(tmp, 0, publicKey, j * n, tmp.length);
                        j++;
                    }
                    // scan checksum
                    int s = (t1 << log_w) - cs;
                    for (k = 0; k < t2; k += log_w, j++) {
                        r = s & bitmask;
                        System.arraycopy(S, j * n, tmp, 0, n);
                        while (r < bitmask) {
                            digest.update(tmp, 0, tmp.length);
                            tmp = new byte[digest.getDigestSize()];
                            digest.doFinal(tmp, 0);
                            r++;
                        }
                        System.arraycopy(tmp, 0, publicKey, j * n, tmp.length);
                        s = s >>> logW;  
                    }
                }
            }
        }
        // The hashed length equals S.length, so every slot is included.
        digest.update(publicKey, 0, n * (t1 + (t2 + log_w - 1) / log_w));
        byte[] ret = new byte[digest.getDigestSize()];
        digest.doFinal(ret, 0);
        return ret;
    }

    /**
     * Doubles p from 2 to find the smallest k of at least 1 with 2^k >= n; n of 1 or 2 gives 1, n
     * = 1025 gives 11.
     */
    public int ceilLog2(int n) {
        int p;
        int log_2 = 1;
        for (p = 2; p < n; p = p << 1, log_2++) ;
        return log_2;
    }

}
