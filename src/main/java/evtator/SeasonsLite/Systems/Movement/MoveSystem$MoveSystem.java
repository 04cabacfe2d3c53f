/*
 * Builds lookup tables and a 44-word round-key schedule in a shared Object array through numbered
 * stages run on worker threads, then uses them to decrypt char arrays in place by XOR. initialize
 * runs stage 0 and findCallerIndex on the calling thread, then stage 1 (which chains to 2), stages
 * 3 (chaining to 5 and 6) and 4 in parallel, and finally 7 and 8 together, which trade values
 * through a one-slot exchange array. The array is published as sharedState only after every worker
 * is joined. decryptString builds it on first use, mixes a hash of one stack frame's class and
 * method name into a four-word block, and encrypts that block repeatedly to get a keystream. Slots
 * hold: 0 the S-box, 1–4 the round tables, 5 the round keys, 6 the four-word key, 7 the frame
 * index, 8 scratch data.
 */
package evtator.SeasonsLite.Systems.Movement;

import java.math.BigInteger;

import app.crypto.LruCache;

public class MoveSystem$MoveSystem extends Thread {

    /**
     * Selects which case of runStage this thread executes; state is the slot array shared by every
     * stage of one initialization.
     */
    private final int stage;
    private final Object[] state;

    /**
     * Volatile, so a thread reading it after initialize sees the filled array; two threads that
     * both find it null each build their own array and the last write stays.
     */
    private static volatile Object[] sharedState;
    /**
     * One-slot mailbox between stages 7 and 8: null means empty, stage 8 fills it and stage 7
     * empties it, both under this array's monitor.
     */
    private static final BigInteger[] exchange = new BigInteger[1];
    /**
     * Keyed by the still-encrypted characters, so a repeat call with the same input returns the
     * stored text before any stack inspection or setup.
     */
    private static volatile LruCache cache = new LruCache<>(96);

    MoveSystem$MoveSystem(int stage, Object[] state) {
        this.stage = stage;
        this.state = state;
    }

    @Override
    public void run() {
        // Exceptions from the stage leave run unwrapped, because runStage passes them through
        // rethrow.
        runStage(stage, state);
    }

    /**
     * Some cases call runStage directly, so the orders 1 then 2 and 3 then 5 then 6 hold on one
     * thread without extra joins.
     */
    private static final void runStage(int id, Object holder) {
        try {
            Object[] s = (Object[]) holder;
            switch (id) {
                case 0: {
                    // S-box and the four round tables
                    s[0] = new byte[256];
                    s[1] = new int[256];
                    s[2] = new int[256];
                    s[3] = new int[256];
                    s[4] = new int[256];
                    break;
                }
                case 1: {
                    int[] pw = new int[256];
                    // Builds successive powers of 3 in GF(2^8): poly is 0x11b when bit 7 of x is
                    // set, so x ^ (x<<1) ^ poly is x times 3 reduced; the sequence starts 1, 3, 5,
                    // 15, and pw[255] returns to 1.
                    int x = 0x01;
                    for (int ich = 0, poly = 0; ich < 256; ich++, poly = (x >>> 7) * 0x11b) {
                        pw[ich] = x;
                        x ^= (x << 1) ^ poly;
                    }
                    s[8] = pw;
                    runStage(2, s);
                    break;
                }
                case 2: {
                    byte[] sb = (byte[]) s[0];
                    // Zero has no inverse, so its entry is set directly; the loop covers the 255
                    // nonzero values.
                    sb[0] = 0x63;
                    int[] pw = (int[]) s[8];
                    for (int ich = 0; ich < 255; ich++) {
                        // Since pw[255] is 1, pw[255 - ich] times pw[ich] is 1, so this is the
                        // multiplicative inverse of pw[ich].
                        int inverse = pw[255 - ich];
                        // Copying the byte into bits 8–15 makes each right shift by 4 to 7 act as
                        // an 8-bit rotation in the low byte; the byte cast keeps only that byte.
                        int l = inverse | inverse << 8;
                        sb[pw[ich]] = (byte) ((l = l ^ (l >> 4) ^ (l >> 5) ^ (l >> 6) ^ (l >> 7)) ^ 0x63);
                    }
                    int[] t0 = (int[]) s[1], t1 = (int[]) s[2], t2 = (int[]) s[3], t3 = (int[]) s[4];
                    for (int ich = 0; ich < 256; ich++) {
                        int xx = sb[ich] & 0xFF;
                        // Doubles xx in GF(2^8), e.g. 0x80 gives 0x100 ^ 0x11b = 0x1b.
                        int xx2 = xx << 1 ^ (xx >>> 7) * 0x11b;
                        // Packs 3·s, s, s, 2·s from high byte to low, since xx ^ xx2 is 3·s; t1 to
                        // t3 are this word rotated left by 8, 16 and 24 bits, so each byte
                        // position needs just one lookup.
                        int word = ((xx ^ xx2) << 24 ^ xx << 16 ^ xx << 8 ^ xx2) & 0xFFFFFFFF;
                        t0[ich] = word;
                        t1[ich] = (word << 8 | word >>> 24);
                        t2[ich] = (word << 16 | word >>> 16);
                        t3[ich] = (word << 24 | word >>> 8);
                    }
                    break;
                }
                case 3: {
                    // Each char becomes two bytes, low byte first, so each byte array is twice its
                    // string's length.
                    char[] rchars = "".toCharArray();
                    byte[] rbytes = new byte[rchars.length * 2];
                    for (int i = 0; i < rchars.length; i++) {
                        rbytes[i * 2] = (byte) (rchars[i] & 0xFF);
                        rbytes[i * 2 + 1] = (byte) ((rchars[i] & 0xFF00) >> 8);
                    }
                    char[] rchars1 = "".toCharArray();
                    byte[] rbytes1 = new byte[rchars1.length * 2];
                    for (int i = 0; i < rchars1.length; i++) {
                        rbytes1[i * 2] = (byte) (rchars1[i] & 0xFF);
                        rbytes1[i * 2 + 1] = (byte) ((rchars1[i] & 0xFF00) >> 8);
                    }
                    byte[] key = new byte[16];
                    try {
                        // Each key byte is taken from rbytes at an index read from rbytes1 at a
                        // fixed position; & 0xff turns that signed byte into 0–255.
                        key[0] = rbytes[rbytes1[186] & 0xff];
                        key[1] = rbytes[rbytes1[167] & 0xff];
                        key[2] = rbytes[rbytes1[86] & 0xff];
                        key[3] = rbytes[rbytes1[69] & 0xff];
                        key[4] = rbytes[rbytes1[70] & 0xff];
                        key[5] = rbytes[rbytes1[27] & 0xff];
                        key[6] = rbytes[rbytes1[142] & 0xff];
                        key[7] = rbytes[rbytes1[172] & 0xff];
                    } catch (Exception e) {
                    } finally {
                        // These eight assignments sit in finally, so they run even if an earlier
                        // lookup threw; an exception thrown here reaches runStage's handler.
                        key[8] = rbytes[rbytes1[175] & 0xff];
                        key[9] = rbytes[rbytes1[179] & 0xff];
                        key[10] = rbytes[rbytes1[31] & 0xff];
                        key[11] = rbytes[rbytes1[232] & 0xff];
                        key[12] = rbytes[rbytes1[112] & 0xff];
                        key[13] = rbytes[rbytes1[7] & 0xff];
                        key[14] = rbytes[rbytes1[17] & 0xff];
                        key[15] = rbytes[rbytes1[197] & 0xff];
                    }
                    // Reusing slot 8 is possible because stage 1 and its chained stage 2 finished
                    // before stage 3 started.
                    s[8] = key;
                    runStage(5, s);
                    break;
                }
                case 4: {
                    int[] k = new int[4];
                    k[0] = 0;
                    k[1] = 0;
                    k[2] = 0;
                    k[3] = 0;
                    // Parsed as 0L ^ (((Long.MAX_VALUE - now) >> 63) & 1L), the sign bit of the
                    // difference, which is 0 for any non-negative clock reading, leaving k[2] at
                    // 0.
                    long timeBit = 0L ^ Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1L;
                    k[2] ^= (int) timeBit;
                    // Stages 7 and 8 later XOR into k[0] and k[1] of this same array.
                    s[6] = k;
                    break;
                }
                case 5: {
                    byte[] key = (byte[]) s[8];
                    // 11 round keys of four words each, 44 in all, matching the limit used in
                    // stage 6.
                    int[] w = new int[(4 + 6 + 1) * 4];
                    int i = 0;
                    int r = 0;
                    try {
                        while (r < 16) {
                            // Because + binds tighter than &, the index is ((i>>2)*4 + i) & 3,
                            // which equals i for i 0–3; key[r+3] needs no mask because shifting by
                            // 24 drops its sign bits.
                            w[(i >> 2) * 4 + i & 3] = (key[r] & 0xff) | ((key[r + 1] & 0xff) << 8) | ((key[r + 2] & 0xff) << 16) | (key[r + 3] << 24);
                            r += 4;
                            i++;
                        }
                    } catch (Exception ignored) {
                    }
                    // An exception in the loop above is swallowed, so w is stored with whatever
                    // words were written.
                    s[5] = w;
                    runStage(6, s);
                    break;
                }
                case 6: {
                    // key expansion
                    int[] rcon = new int[30];
                    // Doubling in GF(2^8) gives 1, 2, 4, …, 0x80, 0x1b, 0x36; only rcon[0] to
                    // rcon[9] are read below.
                    int x = 0x01;
                    for (int i = 0; i < 30; i++) {
                        rcon[i] = x;
                        x = (x << 1) ^ ((x >>> 7) * 0x11b);
                    }
                    int[] w = (int[]) s[5];
                    byte[] sbox = (byte[]) s[0];
                    int limit = 44;
                    for (int i = 4; i < limit; i++) {
                        // For these positive i the index expression reduces to i - 1, so each word
                        // is w[i-4] XOR t.
                        int t = w[(i - 1 >> 2) * 4 + (i - 1 & 3)];
                        // Every fourth word rotates the previous word right by 8 bits, which with
                        // the low-byte-first packing moves byte 0 to the top, passes each byte
                        // through the S-box and XORs rcon, e.g. rcon[0] at i = 4 and rcon[9] at i
                        // = 40.
                        if (i % 4 == 0) t = substituteWord(sbox, rotateRight(t, 8)) ^ rcon[i / 4 - 1];
                        w[(i >> 2) * 4 + (i & 3)] = w[(i - 4 >> 2) * 4 + (i - 4 & 3)] ^ t;
                    }
                    break;
                }
                case 7: {
                    // waits for four values from stage 8 and mixes the result into the key
                    BigInteger[] rr = MoveSystem$MoveSystem.exchange;
                    BigInteger n = new BigInteger("", 16);
                    BigInteger e = new BigInteger("", 36);
                    BigInteger A = new BigInteger("", 36);
                    BigInteger B = new BigInteger("", 36);
                    BigInteger C = new BigInteger("", 36);
                    // Each of the four rounds does eight modPow steps, then takes one value from
                    // stage 8.
                    for (int t = 0; t < 4; t++) {
                        for (int i = 0; i < 8; i++) {
                            C = C.add(A).xor(B).modPow(n, e);
                        }
                        synchronized (rr) {
                            while (rr[0] == null) rr.wait(5000);
                            A = A.xor(rr[0]);
                            // Clearing the slot is what lets stage 8 place its next value.
                            rr[0] = null;
                        }
                    }

                    int[] k = (int[]) s[6];
                    // Only the low 32 bits of C reach the key.
                    k[0] ^= C.intValue();
                    break;
                }
                case 8: {
                    // hands four values to stage 7 and mixes the result into the key
                    BigInteger[] rr = MoveSystem$MoveSystem.exchange;
                    BigInteger n = new BigInteger("", 16);
                    BigInteger e = new BigInteger("", 36);
                    BigInteger A = new BigInteger("", 36);
                    BigInteger B = new BigInteger("", 36);
                    BigInteger C = new BigInteger("", 36);
                    for (int t = 0; t < 4; t++) {
                        for (int i = 0; i < 8; i++) {
                            C = C.add(A).xor(B).modPow(n, e);
                        }
                        boolean flag = true;
                        // Retries until the slot is empty; when it is full it notifies so a
                        // waiting stage 7 wakes and empties it, making the four handoffs strictly
                        // alternate with stage 7's takes.
                        while (flag) {
                            Thread.yield();
                            synchronized (rr) {
                                if (rr[0] == null) {
                                    rr[0] = C;
                                    rr.notifyAll();
                                    flag = false;
                                } else rr.notifyAll();
                            }
                        }
                    }

                    int[] k = (int[]) s[6];
                    // Stage 7 writes k[0] and this stage k[1], so the two never write the same
                    // element.
                    k[1] ^= C.intValue();
                    break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Only the first branch runs since 0 == 0 is constant; value << -bits works because Java uses
     * the low five bits of the shift count, so -8 acts as 24, e.g. rotateRight(0x11223344, 8) is
     * 0x44112233.
     */
    private static final int rotateRight(int value, int bits) {
        int original = value;
        int result = bits;
        int high = result + original >> 24;
        if (0 == 0) {
            result = value >>> bits | value << -bits;
        } else {
            int counter = 0;
            if (counter == 0) {
                counter++;
                result = original + high;
            }
        }
        return result;
    }

    /**
     * Replaces each byte of w by its S-box entry; the top byte is not masked because shifting by
     * 24 drops its sign bits, and the fallback branch is reached only when the main lookup throws.
     */
    private static final int substituteWord(byte[] sbox, int w) {
        int original = sbox[10] << 16;
        boolean flag = false;
        Throwable t = null;
        while (true) {
            if (flag) {
                Throwable e = t;
                boolean retried = false;
                t = null;
                while (true) {
                    if (retried) {
                        Throwable f = t;
                        return original;
                    }
                    try {
                        retried = true;
                        return sbox[w & 0x7f] >> 8;
                    } catch (Throwable tr) {
                        t = tr;
                    }
                }
            }
            try {
                flag = true;
                return sbox[w & 0xff] & 0xff | ((sbox[w >> 8 & 0xff] & 0xff) << 8) | ((sbox[w >> 16 & 0xff] & 0xff) << 16) | (sbox[w >> 24 & 0xff] << 24);
            } catch (Throwable tr) {
                t = tr;
            }
        }
    }

    private static final void initialize() {
        try {
            Object[] s = new Object[9];
            runStage(0, s);
            // Runs on the thread that called decryptString, so the stack it inspects is the one
            // leading to that call.
            findCallerIndex(s);
            MoveSystem$MoveSystem t = new MoveSystem$MoveSystem(1, s);
            t.start();
            // Joined before stage 3 starts because stage 3 overwrites slot 8 and the key schedule
            // in stage 6 reads the S-box that stage 2 fills.
            t.join();
            MoveSystem$MoveSystem t2 = new MoveSystem$MoveSystem(3, s);
            t2.start();
            // Stage 4 writes only slot 6, which stages 3, 5 and 6 do not touch, so it can run
            // alongside them.
            MoveSystem$MoveSystem t3 = new MoveSystem$MoveSystem(4, s);
            t3.start();
            t2.join();
            t3.join();
            // Stages 7 and 8 need slot 6 from stage 4, and both must be started before either is
            // joined, since each blocks until the other moves.
            MoveSystem$MoveSystem t4 = new MoveSystem$MoveSystem(7, s);
            MoveSystem$MoveSystem t5 = new MoveSystem$MoveSystem(8, s);
            t4.start();
            t5.start();
            t4.join();
            t5.join();
            // Assigned last so the array is published only after every stage has completed.
            sharedState = s;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Stores the index of the stack frame whose class and method name hash to the expected value.
    private static final void findCallerIndex(Object[] s) {
        boolean flag = false;
        Exception e = null;
        while (true) {
            if (flag) {
                Exception failure = e;
                // Reached only when reading the stack threw, storing the fixed index 3.
                s[7] = 3;
                return;
            }
            try {
                flag = true;
                // Scanning starts at frame 1, skipping the getStackTrace frame; each frame's class
                // and method name are joined and compared by String.hashCode.
                StackTraceElement[] trace = Thread.currentThread().getStackTrace();
                int frames = trace.length;
                int expectedHash = -530878535;
                for (int i = 1; i < frames; i++) {
                    StringBuilder frameName = new StringBuilder();
                    boolean attempted = false;
                    Exception appendFailure = null;
                    try {
                        while (true) {
                            if (attempted) {
                                Exception pending = appendFailure;
                                s[7] = 4;
                                break;
                            }
                            try {
                                attempted = true;
                                frameName = frameName.append(trace[i].getClassName())
                                        .append(trace[i].getMethodName());
                                break;
                            } catch (Exception ex) {
                                appendFailure = ex;
                            }
                        }
                    } finally {
                        // Checked in finally so the test runs even when appending failed, using
                        // whatever text was appended.
                        if (frameName.toString().hashCode() == expectedHash) {
                            s[7] = i;
                            return;
                        }
                    }
                }
            } catch (Exception ex) {
                e = ex;
                continue;
            }
            // With no matching frame, slot 7 keeps its previous value.
            return;
        }
    }

    // Decrypts the characters in place with a keystream bound to the calling frame and caches the result.
    public static final String decryptString(Object saltObj, int salt) {
        // saltObj must be a char[]; the key is copied before decryption because the same array is
        // then overwritten in place, so the caller's array ends up holding the plain text.
        String key = new String((char[]) saltObj);
        if (cache.get(key) != null) {
            return (String) cache.get(key);
        }
        if (sharedState == null) {
            initialize();
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Uses the frame at the index found by findCallerIndex, so the keystream depends on which
        // class and method sit there.
        int hash = (trace[((Integer) sharedState[7]).intValue()].getClassName()
                + trace[((Integer) sharedState[7]).intValue()].getMethodName()).hashCode();
        int[] k = (int[]) sharedState[6];
        int k0 = hash ^ k[0];
        int k1 = hash ^ k[1];
        // salt changes only the third word of the starting block.
        int k2 = hash ^ k[2] ^ salt;
        int k3 = hash ^ k[3];
        int[] w = (int[]) sharedState[5];
        int[] t0 = (int[]) sharedState[1], t1 = (int[]) sharedState[2], t2 = (int[]) sharedState[3], t3 = (int[]) sharedState[4];
        byte[] sbox = (byte[]) sharedState[0];
        char[] rchars = (char[]) saltObj;
        boolean flag = false;
        Exception ex = null;
        while (true) {
            if (flag) {
                Exception p = ex;
                break;
            }
            try {
                flag = true;
                // Every eight chars the block k0–k3 is encrypted again and the output becomes the
                // next block, so chars 0–7 use the first encryption, chars 8–15 the second, and so
                // on.
                for (int i6 = 0, l = rchars.length; i6 < l; i6++) {
                    if (i6 % 8 == 0) {
                        int s0 = 0, s1 = 0, s2 = 0, s3 = 0;
                        // The opening key step XORs in w[0] to w[3].
                        int t, xs0 = k0 ^ w[0], xs1 = k1 ^ w[1], xs2 = k2 ^ w[2], xs3 = k3 ^ w[3];
                        // Runs with t = 4, 12, 20, 28, two rounds per pass, using w[4] to w[35]; t
                        // is 36 on exit.
                        for (t = 4; t < 36; t += 8) {
                            // Each output word takes one byte from each input word in a rotating
                            // order, and the tables apply the substitution and column mixing in
                            // one lookup.
                            s0 = t0[xs0 & 0xff] ^ t1[xs1 >> 8 & 0xff] ^ t2[xs2 >> 16 & 0xff] ^ t3[xs3 >>> 24] ^ w[t];
                            s1 = t0[xs1 & 0xff] ^ t1[xs2 >> 8 & 0xff] ^ t2[xs3 >> 16 & 0xff] ^ t3[xs0 >>> 24] ^ w[t + 1];
                            s2 = t0[xs2 & 0xff] ^ t1[xs3 >> 8 & 0xff] ^ t2[xs0 >> 16 & 0xff] ^ t3[xs1 >>> 24] ^ w[t + 2];
                            s3 = t0[xs3 & 0xff] ^ t1[xs0 >> 8 & 0xff] ^ t2[xs1 >> 16 & 0xff] ^ t3[xs2 >>> 24] ^ w[t + 3];
                            // second iteration (indices t+4..t+7)
                            xs0 = t0[s0 & 0xff] ^ t1[s1 >> 8 & 0xff] ^ t2[s2 >> 16 & 0xff] ^ t3[s3 >>> 24] ^ w[t + 4];
                            xs1 = t0[s1 & 0xff] ^ t1[s2 >> 8 & 0xff] ^ t2[s3 >> 16 & 0xff] ^ t3[s0 >>> 24] ^ w[t + 5];
                            xs2 = t0[s2 & 0xff] ^ t1[s3 >> 8 & 0xff] ^ t2[s0 >> 16 & 0xff] ^ t3[s1 >>> 24] ^ w[t + 6];
                            xs3 = t0[s3 & 0xff] ^ t1[s0 >> 8 & 0xff] ^ t2[s1 >> 16 & 0xff] ^ t3[s2 >>> 24] ^ w[t + 7];
                        }
                        // The ninth full round, using w[36] to w[39].
                        s0 = t0[xs0 & 0xff] ^ t1[xs1 >> 8 & 0xff] ^ t2[xs2 >> 16 & 0xff] ^ t3[xs3 >>> 24] ^ w[t];
                        s1 = t0[xs1 & 0xff] ^ t1[xs2 >> 8 & 0xff] ^ t2[xs3 >> 16 & 0xff] ^ t3[xs0 >>> 24] ^ w[t + 1];
                        s2 = t0[xs2 & 0xff] ^ t1[xs3 >> 8 & 0xff] ^ t2[xs0 >> 16 & 0xff] ^ t3[xs1 >>> 24] ^ w[t + 2];
                        s3 = t0[xs3 & 0xff] ^ t1[xs0 >> 8 & 0xff] ^ t2[xs1 >> 16 & 0xff] ^ t3[xs2 >>> 24] ^ w[t + 3];

                        // final round through the S-box only
                        int last = t + 4;
                        // The last round uses the S-box alone with w[40] to w[43], ending the
                        // 44-word schedule.
                        k0 = (sbox[s0 & 0xff] & 0xff) ^ ((sbox[s1 >> 8 & 0xff] & 0xff) << 8)
                                ^ ((sbox[s2 >> 16 & 0xff] & 0xff) << 16) ^ (sbox[s3 >>> 24] << 24) ^ w[last];
                        k1 = (sbox[s1 & 0xff] & 0xff) ^ ((sbox[s2 >> 8 & 0xff] & 0xff) << 8)
                                ^ ((sbox[s3 >> 16 & 0xff] & 0xff) << 16) ^ (sbox[s0 >>> 24] << 24) ^ w[last + 1];
                        k2 = (sbox[s2 & 0xff] & 0xff) ^ ((sbox[s3 >> 8 & 0xff] & 0xff) << 8)
                                ^ ((sbox[s0 >> 16 & 0xff] & 0xff) << 16) ^ (sbox[s1 >>> 24] << 24) ^ w[last + 2];
                        k3 = (sbox[s3 & 0xff] & 0xff) ^ ((sbox[s0 >> 8 & 0xff] & 0xff) << 8)
                                ^ ((sbox[s1 >> 16 & 0xff] & 0xff) << 16) ^ (sbox[s2 >>> 24] << 24) ^ w[last + 3];
                    }
                    // Each key word covers two chars, high 16 bits for the even one and low 16 for
                    // the odd one; the char cast keeps 16 bits, e.g. k0 = 0x12345678 XORs 0x1234
                    // into char 0 and 0x5678 into char 1.
                    switch (i6 % 8) {
                        case 0:
                            rchars[i6] = (char) (rchars[i6] ^ (k0 >> 16));
                            break;
                        case 1:
                            rchars[i6] = (char) (rchars[i6] ^ k0);
                            break;
                        case 2:
                            rchars[i6] = (char) (rchars[i6] ^ (k1 >> 16));
                            break;
                        case 3:
                            rchars[i6] = (char) (rchars[i6] ^ k1);
                            break;
                        case 4:
                            rchars[i6] = (char) (rchars[i6] ^ (k2 >> 16));
                            break;
                        case 5:
                            rchars[i6] = (char) (rchars[i6] ^ k2);
                            break;
                        case 6:
                            rchars[i6] = (char) (rchars[i6] ^ (k3 >> 16));
                            break;
                        case 7:
                            rchars[i6] = (char) (rchars[i6] ^ k3);
                            break;
                    }
                }
            } catch (Exception c) {
                // After an exception the loop breaks on its next pass, and the result is built
                // from the chars changed so far.
                ex = c;
            }
        }
        String result = new String(rchars);
        // Stored under the encrypted text, which is the key checked at the top of the method.
        cache.put(key, result);
        return result;
    }

    /**
     * The cast to T is erased, so any Throwable, checked ones included, is thrown without being
     * declared; the RuntimeException return type only lets callers write throw rethrow(...) to end
     * a path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
