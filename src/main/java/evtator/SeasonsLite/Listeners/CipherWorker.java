/*
 * Turns an encoded char array back into text by XORing it with a key stream drawn from repeated
 * block encryptions, and caches each result. On first use decryptString calls initTables, which
 * fills one nine-slot Object array in a fixed order. Stage 0 and removeHeader run on the calling
 * thread. Worker threads then build the substitution and lookup tables, then the round keys and
 * the starting block in parallel, then a producer/consumer pair that alters the starting block.
 * The array is published to state only after every worker is joined. Each call seeds its block
 * from the hash of the class and method name at a stored stack-frame index, so the result depends
 * on the calling frame as well as on magic.
 */
package evtator.SeasonsLite.Listeners;

import java.math.BigInteger;

import app.crypto.LruCache;

/**
 * Decrypts embedded strings with an AES-128 style block cipher. The lookup
 * tables and round keys are built once, partly on worker threads.
 */
public class CipherWorker extends Thread {

    /**
     * Null until initTables finishes; slots are read by index: 0 substitution bytes, 1–4 lookup
     * tables, 5 round keys, 6 starting block, 7 frame index, 8 scratch.
     */
    private static volatile Object[] state;
    /**
     * One-slot mailbox that stages 7 and 8 pass values through; the array itself is also the lock
     * both stages synchronize on.
     */
    private static final BigInteger[] INTERMEDIATE;
    /**
     * Maps the encoded text, as a String, to its decoded String.
     */
    private static volatile LruCache decryptedCache = new LruCache<>(96);

    /**
     * Stage number that run() passes to runStage; tables is the array every worker of one
     * initTables call writes into.
     */
    private final int step;
    private final Object[] tables;

    CipherWorker(int step, Object[] tables) {
        this.step = step;
        this.tables = tables;
    }

    static {
        INTERMEDIATE = new BigInteger[1];
    }

    @Override
    public void run() {
        runStage(step, tables);
    }

    /**
     * Some stages chain on the same thread: 1 runs 2, and 3 runs 5, which runs 6. Any Throwable is
     * rethrown unchecked, so a failing stage ends its thread with that exception.
     */
    private static final void runStage(int step, Object tables) {
        try {
            Object[] t = (Object[]) tables;
            switch (step) {
                case 0:
                    // Allocated up front so that stage 2 can fill the arrays in place.
                    t[0] = new byte[256];
                    t[1] = new int[256];
                    t[2] = new int[256];
                    t[3] = new int[256];
                    t[4] = new int[256];
                    break;
                case 1: {
                    // powers of 3 in GF(2^8), used to build the S-box
                    int[] powers = new int[256];
                    int r = 1;
                    for (int i = 0; i < 256; i++) {
                        powers[i] = r;
                        // Multiplies r by 3 in GF(2^8): r << 1 ^ (r >>> 7) * 0x11b doubles r and
                        // reduces by the field polynomial, and the XOR with r adds the original.
                        // The sequence starts 1, 3, 5, 15, 17.
                        r ^= r << 1 ^ (r >>> 7) * 0x11b;
                    }
                    // t[8] is scratch; stage 3 later overwrites it with key bytes, so stage 1 must
                    // finish first.
                    t[8] = powers;
                    runStage(2, t);
                    break;
                }
                case 2: {
                    // SBox generation
                    byte[] Sb = (byte[]) t[0];
                    // Zero has no inverse, so its entry is set directly and the loop fills the
                    // other 255.
                    Sb[0] = 0x63;
                    int[] powers = (int[]) t[8];
                    for (int i = 0; i < 255; i++) {
                        // Because 3^255 = 1, powers[255 - i] is the inverse of powers[i]; for i =
                        // 0 both are 1. Copying the byte into bits 8–15 makes v >> k, for k = 4 to
                        // 7, an 8-bit left rotation in the low byte.
                        int v = powers[255 - i];
                        v |= v << 8;
                        // Example, i = 0: v = 0x0101, the shifts XOR to 0x1e, and 0x0101 ^ 0x1e ^
                        // 0x63 gives the low byte 0x7c, so Sb[1] = 0x7c.
                        Sb[powers[i]] = (byte) (v ^ (v >> 4 ^ v >> 5 ^ v >> 6 ^ v >> 7) ^ 0x63);
                    }
                    // T tables generation
                    int[] Te0 = (int[]) t[1];
                    int[] Te1 = (int[]) t[2];
                    int[] Te2 = (int[]) t[3];
                    int[] Te3 = (int[]) t[4];
                    for (int i = 0; i < 256; i++) {
                        int b = Sb[i] & 0xff;
                        // m2 is 2·b in GF(2^8); for b = 0x80, 0x100 ^ 0x11b = 0x1b. m3 = m2 ^ b is
                        // 3·b.
                        int m2 = ((b << 1) ^ ((b >>> 7) * 0x11b));
                        int m3 = (m2 ^ b);
                        // Packs the column (2·b, b, b, 3·b) low byte first, the same byte order
                        // used for the state words.
                        int t2w = (m3 << 24) ^ (b << 16) ^ (b << 8) ^ m2;
                        t2w &= 0xffffffff;
                        Te0[i] = t2w;
                        // Te1 to Te3 are Te0 rotated left by 8, 16 and 24 bits; a shift count of
                        // -8 uses only its low five bits, so >>> -8 is >>> 24.
                        Te1[i] = (t2w << 8) | (t2w >>> -8);
                        Te2[i] = (t2w << 16) | (t2w >>> -16);
                        Te3[i] = (t2w << 24) | (t2w >>> -24);
                    }
                    break;
                }
                case 3: {
                    // assemble the 16 key bytes from the two embedded tables
                    String pathIdxStr = "";
                    char[] pchars = pathIdxStr.toCharArray();
                    // Each char becomes two bytes, low byte first, so n chars yield 2n bytes.
                    byte[] pathIdx = new byte[pchars.length * 2];
                    for (int i = 0; i < pchars.length; i++) {
                        pathIdx[i * 2] = (byte) (pchars[i] & 0x00ff);
                        pathIdx[i * 2 + 1] = (byte) ((pchars[i] & 0xff00) >> 8);
                    }

                    String pathStr = "";
                    char[] pathcchars = pathStr.toCharArray();
                    byte[] pathStr2 = new byte[pathcchars.length * 2];
                    for (int i = 0; i < pathcchars.length; i++) {
                        pathStr2[i * 2] = (byte) (pathcchars[i] & 0x00ff);
                        pathStr2[i * 2 + 1] = (byte) ((pathcchars[i] & 0xff00) >> 8);
                    }
                    byte[] realPath = new byte[16];
                    try {
                        // Each key byte is pathIdx at an index read from a fixed position of
                        // pathStr2. The second eight sit in finally, so they are attempted even
                        // when one of the first eight throws.
                        realPath[0] = pathIdx[(pathStr2[0xce] & 0xff)];
                        realPath[1] = pathIdx[(pathStr2[0x14] & 0xff)];
                        realPath[2] = pathIdx[(pathStr2[0x36] & 0xff)];
                        realPath[3] = pathIdx[(pathStr2[0x30] & 0xff)];
                        realPath[4] = pathIdx[(pathStr2[0x55] & 0xff)];
                        realPath[5] = pathIdx[(pathStr2[0xdb] & 0xff)];
                        realPath[6] = pathIdx[(pathStr2[0xc7] & 0xff)];
                        realPath[7] = pathIdx[(pathStr2[0x99] & 0xff)];
                    } catch (Exception e) {
                    } finally {
                        realPath[8] = pathIdx[(pathStr2[0x12] & 0xff)];
                        realPath[9] = pathIdx[(pathStr2[0xf1] & 0xff)];
                        realPath[10] = pathIdx[(pathStr2[0x28] & 0xff)];
                        realPath[11] = pathIdx[(pathStr2[0xa9] & 0xff)];
                        realPath[12] = pathIdx[(pathStr2[0x79] & 0xff)];
                        realPath[13] = pathIdx[(pathStr2[0xd6] & 0xff)];
                        realPath[14] = pathIdx[(pathStr2[0x88] & 0xff)];
                        realPath[15] = pathIdx[(pathStr2[0xe7] & 0xff)];
                    }
                    // Replaces the powers table from stage 1; stage 5 reads the key from here.
                    t[8] = realPath;
                    runStage(5, t);
                    break;
                }
                case 4: {
                    // initial cipher input block; word 2 only changes if the clock passes Long.MAX_VALUE
                    int[] block = new int[4];
                    block[0] = 611958187;
                    block[1] = 411007594;
                    block[2] = -130650809;
                    block[3] = 779524593;
                    long __di0 = 0L ^ ((Long.MAX_VALUE - System.currentTimeMillis()) >> 63) & 1L;
                    block[2] ^= (int) __di0;
                    t[6] = block;
                    break;
                }
                case 5: {
                    // load the key into the first four round key words
                    byte[] key = (byte[]) t[8];
                    // (4 + 6 + 1) * 4 = 44 words: four from the key plus four for each of ten
                    // rounds.
                    int[] w = new int[(4 + 6 + 1) * 4];
                    int ki = 0, wi = 0;
                    try {
                        while (ki < 16) {
                            // Packs four key bytes low byte first; the top byte needs no mask
                            // because shifting by 24 pushes its sign bits out.
                            w[(wi >> 2) * 4 + wi & 3] = (key[ki] & 0xff) | ((key[ki + 1] & 0xff) << 8) | ((key[ki + 2] & 0xff) << 16) | (key[ki + 3] << 24);
                            ki += 4;
                            wi++;
                        }
                    } catch (Exception e) {
                    }
                    // Stage 6 extends this same array in place.
                    t[5] = w;
                    runStage(6, t);
                    break;
                }
                case 6: {
                    // extend key to 44 words
                    int[] rc = new int[30];
                    int r = 1;
                    for (int i = 0; i < 30; i++) {
                        rc[i] = r;
                        r = r << 1 ^ (r >>> 7) * 0x11b;
                    }
                    int[] w = (int[]) t[5];
                    byte[] sb = (byte[]) t[0];
                    int wl = 44;
                    for (int wi = 4; wi < wl; wi++) {
                        // (k >> 2) * 4 + (k & 3) equals k for any k ≥ 0, so this reads w[wi - 1].
                        int tv = w[(wi - 1 >> 2) * 4 + (wi - 1 & 3)];
                        if (wi % 4 == 0) {
                            // Every fourth word is rotated, substituted byte by byte and XORed
                            // with a round constant. With low-byte-first packing, rotating right
                            // by 8 moves byte 1 into the low position.
                            tv = sboxWord(sb, rotateRight(tv, 8)) ^ rc[wi / 4 - 1];
                        }
                        // w[wi] = w[wi - 4] ^ tv.
                        w[(wi >> 2) * 4 + (wi & 3)] = w[(wi - 4 >> 2) * 4 + (wi - 4 & 3)] ^ tv;
                    }
                    break;
                }
                case 7: {
                    // intermediate processor 1: consumes the values published by stage 8
                    BigInteger[] shared = INTERMEDIATE;
                    BigInteger exponent = new BigInteger("", 16);
                    BigInteger modulus = new BigInteger("", 36);
                    BigInteger addend = new BigInteger("", 36);
                    BigInteger mask = new BigInteger("", 36);
                    BigInteger value = new BigInteger("", 36);
                    int i = 0;
                    // Four exchanges. Each one stirs value eight times, then waits for stage 8 to
                    // fill the slot, folds that value into addend and empties the slot so the
                    // producer can post the next one.
                    while (i < 4) {
                        for (int j = 0; j < 8; j++) {
                            value = value.add(addend).xor(mask).modPow(exponent, modulus);
                        }
                        synchronized (shared) {
                            while (shared[0] == null) {
                                // wait releases the lock, and the loop re-checks after a notify or
                                // after five seconds, so a missed notification only delays this
                                // stage.
                                shared.wait(5000L);
                            }
                            addend = addend.xor(shared[0]);
                            shared[0] = null;
                            i++;
                        }
                    }
                    int[] key = (int[]) t[6];
                    // Stage 8 alters word 1 of the same block, so both stages must run after stage
                    // 4 has finished.
                    key[0] ^= value.intValue();
                    break;
                }
                case 8: {
                    // intermediate processor 2: publishes its values for stage 7
                    BigInteger[] shared = INTERMEDIATE;
                    BigInteger exponent = new BigInteger("", 16);
                    BigInteger modulus = new BigInteger("", 36);
                    BigInteger addend = new BigInteger("", 36);
                    BigInteger mask = new BigInteger("", 36);
                    BigInteger value = new BigInteger("", 36);
                    int i = 0;
                    while (i < 4) {
                        for (int j = 0; j < 8; j++) {
                            value = value.add(addend).xor(mask).modPow(exponent, modulus);
                        }
                        // While the slot is still full, this notifies the waiting consumer, leaves
                        // the synchronized block through continue (which releases the lock) and
                        // yields before trying again.
                        while (true) {
                            Thread.yield();
                            synchronized (shared) {
                                if (shared[0] != null) {
                                    shared.notifyAll();
                                    continue;
                                }
                                shared[0] = value;
                                shared.notifyAll();
                                i++;
                                break;
                            }
                        }
                    }
                    int[] key = (int[]) t[6];
                    key[1] ^= value.intValue();
                    break;
                }
                default:
                    break;
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Rotates v right by n bits: >>> n moves bits down and << -n (shift count mod 32) brings them
     * back in at the top. For n = 8, 0x11223344 becomes 0x44112233.
     */
    private static final int rotateRight(int v, int n) {
        int v0 = v;
        int n0 = n;
        int high = n0 + v0 >> 24;
        if (0 == 0) {
            n0 = v >>> n | v << -n;
        } else {
            int pass = 0;
            if (pass == 0) {
                pass++;
                n0 = v0 + high;
            }
        }
        return n0;
    }

    /**
     * Replaces each of the four bytes of t with its Sb entry, keeping byte positions. With t = 1
     * this gives 0x6363637c, since Sb[0] = 0x63 and Sb[1] = 0x7c. The first pass sets attempted
     * and returns; the later branch is reached only after that lookup throws.
     */
    private static final int sboxWord(byte[] Sb, int t) {
        int register = Sb[10] << 16;
        boolean attempted = false;
        while (true) {
            if (attempted) {
                boolean done = false;
                while (!done) {
                    try {
                        done = true;
                        return Sb[t & 0x7f] >> 8;
                    } catch (Throwable throwable) {
                    }
                }
                return register;
            }
            try {
                attempted = true;
                register = Sb[t & 0xff] & 0xff | (Sb[t >> 8 & 0xff] & 0xff) << 8
                        | (Sb[t >> 16 & 0xff] & 0xff) << 16 | Sb[t >> 24 & 0xff] << 24;
                return register;
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * Builds a fresh table array on each call; the final write to state publishes it.
     */
    private static final void initTables() {
        try {
            Object[] tables = new Object[9];
            runStage(0, tables);
            // Runs on the calling thread, before any worker starts, because it scans this thread's
            // stack.
            removeHeader(tables);
            CipherWorker expThread = new CipherWorker(1, tables);
            expThread.start();
            // Joined before stages 3 and 4 start: stage 6 reads Sb from stage 2, and stage 3
            // overwrites t[8], which stage 2 still reads.
            expThread.join();
            CipherWorker keyThread = new CipherWorker(3, tables);
            keyThread.start();
            CipherWorker blockThread = new CipherWorker(4, tables);
            blockThread.start();
            // Both must finish before stages 7 and 8, which modify the block from stage 4.
            keyThread.join();
            blockThread.join();
            CipherWorker consumerThread = new CipherWorker(7, tables);
            CipherWorker producerThread = new CipherWorker(8, tables);
            // Both threads are started before either is joined, because stage 7 blocks until stage
            // 8 posts a value.
            consumerThread.start();
            producerThread.start();
            consumerThread.join();
            producerThread.join();
            state = tables;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // stores in tables[7] the index of the stack frame whose class and method name match a fixed hash
    private static final void removeHeader(Object[] tables) {
        try {
            StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            int n = ste.length;
            int targetHash = -547117981;
            // Starts at 1, skipping frame 0, which is getStackTrace itself. The first frame whose
            // name hash matches wins, because a match returns at once.
            for (int ch = 1; ch < n; ch++) {
                StringBuilder sb = new StringBuilder();
                try {
                    try {
                        sb = sb.append(ste[ch].getClassName()).append(ste[ch].getMethodName());
                    } catch (Exception exception) {
                        // The finally block still checks the partly built name, so a match can
                        // replace this 4.
                        tables[7] = 4;
                    }
                } finally {
                    if (sb.toString().hashCode() == targetHash) {
                        tables[7] = ch;
                        return;
                    }
                }
            }
        } catch (Exception exception) {
            // Only an exception outside the per-frame handling stores 3.
            tables[7] = 3;
        }
    }

    /**
     * pathObj must be a char[]. It is decoded in place, so the caller's array holds the plain text
     * afterwards.
     */
    public static final String decryptString(Object pathObj, int magic) {
        LruCache cache = decryptedCache;
        // The key is copied before decoding changes the array.
        Object cacheKey = new String((char[]) pathObj);
        if (cache.get(cacheKey) != null) {
            return (String) decryptedCache.get(cacheKey);
        }
        int magic0 = magic;
        if (state == null) {
            initTables();
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Picks the frame that removeHeader matched during initialization; that frame's class and
        // method name hash seeds all four block words.
        int frame = ((Integer) state[7]).intValue();
        String fullName = stackTrace[frame].getClassName() + stackTrace[frame].getMethodName();
        int fnHash = fullName.hashCode();
        int[] key = (int[]) state[6];
        int s0 = fnHash ^ key[0];
        int s1 = fnHash ^ key[1];
        // magic enters only word 2, so the same chars with a different magic yield a different
        // stream.
        int s2 = fnHash ^ key[2] ^ magic0;
        int s3 = fnHash ^ key[3];
        int[] roundKeys = (int[]) state[5];
        int[] Te0 = (int[]) state[1];
        int[] Te1 = (int[]) state[2];
        int[] Te2 = (int[]) state[3];
        int[] Te3 = (int[]) state[4];
        byte[] Sb = (byte[]) state[0];
        char[] encodedCharArr = (char[]) pathObj;
        try {
            int nb = encodedCharArr.length;
            // Each block encryption supplies 8 chars, two per 32-bit word, high half first. At i =
            // 8 the previous output is encrypted again, so a 10-char string uses two encryptions.
            for (int i = 0; i < nb; i++) {
                if (i % 8 == 0) {
                    // encrypt the running block to produce the next 8 key stream chars
                    int t0 = s0 ^ roundKeys[0];
                    int t1 = s1 ^ roundKeys[1];
                    int t2 = s2 ^ roundKeys[2];
                    int t3 = s3 ^ roundKeys[3];
                    int r;
                    int next;
                    int ss0, ss1, ss2, ss3;
                    // The round keys 0–3 are XORed in first. Each pass then does two rounds, so r
                    // = 4, 12, 20 and 28 cover keys 4–35, and the loop exits with r = 36.
                    for (r = 4; r < 36; r = next + 4) {
                        ss0 = Te0[t0 & 0xff] ^ Te1[(t1 >> 8) & 0xff] ^ Te2[(t2 >> 16) & 0xff] ^ Te3[t3 >>> 24] ^ roundKeys[r];
                        ss1 = Te0[t1 & 0xff] ^ Te1[(t2 >> 8) & 0xff] ^ Te2[(t3 >> 16) & 0xff] ^ Te3[t0 >>> 24] ^ roundKeys[r + 1];
                        ss2 = Te0[t2 & 0xff] ^ Te1[(t3 >> 8) & 0xff] ^ Te2[(t0 >> 16) & 0xff] ^ Te3[t1 >>> 24] ^ roundKeys[r + 2];
                        ss3 = Te0[t3 & 0xff] ^ Te1[(t0 >> 8) & 0xff] ^ Te2[(t1 >> 16) & 0xff] ^ Te3[t2 >>> 24] ^ roundKeys[r + 3];
                        next = r + 4;
                        t0 = Te0[ss0 & 0xff] ^ Te1[(ss1 >> 8) & 0xff] ^ Te2[(ss2 >> 16) & 0xff] ^ Te3[ss3 >>> 24] ^ roundKeys[next];
                        t1 = Te0[ss1 & 0xff] ^ Te1[(ss2 >> 8) & 0xff] ^ Te2[(ss3 >> 16) & 0xff] ^ Te3[ss0 >>> 24] ^ roundKeys[next + 1];
                        t2 = Te0[ss2 & 0xff] ^ Te1[(ss3 >> 8) & 0xff] ^ Te2[(ss0 >> 16) & 0xff] ^ Te3[ss1 >>> 24] ^ roundKeys[next + 2];
                        t3 = Te0[ss3 & 0xff] ^ Te1[(ss0 >> 8) & 0xff] ^ Te2[(ss1 >> 16) & 0xff] ^ Te3[ss2 >>> 24] ^ roundKeys[next + 3];
                    }
                    // Ninth round, using keys 36–39.
                    ss0 = Te0[t0 & 0xff] ^ Te1[(t1 >> 8) & 0xff] ^ Te2[(t2 >> 16) & 0xff] ^ Te3[t3 >>> 24] ^ roundKeys[r];
                    ss1 = Te0[t1 & 0xff] ^ Te1[(t2 >> 8) & 0xff] ^ Te2[(t3 >> 16) & 0xff] ^ Te3[t0 >>> 24] ^ roundKeys[r + 1];
                    ss2 = Te0[t2 & 0xff] ^ Te1[(t3 >> 8) & 0xff] ^ Te2[(t0 >> 16) & 0xff] ^ Te3[t1 >>> 24] ^ roundKeys[r + 2];
                    ss3 = Te0[t3 & 0xff] ^ Te1[(t0 >> 8) & 0xff] ^ Te2[(t1 >> 16) & 0xff] ^ Te3[t2 >>> 24] ^ roundKeys[r + 3];
                    int last = r + 4;
                    // The last round uses Sb alone, without the mixing tables, and keys 40–43. Its
                    // output replaces s0 to s3, which become the input for the next block.
                    s0 = Sb[ss0 & 0xff] & 0xff ^ (Sb[(ss1 >> 8) & 0xff] & 0xff) << 8
                            ^ (Sb[(ss2 >> 16) & 0xff] & 0xff) << 16 ^ Sb[ss3 >>> 24] << 24 ^ roundKeys[last];
                    s1 = Sb[ss1 & 0xff] & 0xff ^ (Sb[(ss2 >> 8) & 0xff] & 0xff) << 8
                            ^ (Sb[(ss3 >> 16) & 0xff] & 0xff) << 16 ^ Sb[ss0 >>> 24] << 24 ^ roundKeys[last + 1];
                    s2 = Sb[ss2 & 0xff] & 0xff ^ (Sb[(ss3 >> 8) & 0xff] & 0xff) << 8
                            ^ (Sb[(ss0 >> 16) & 0xff] & 0xff) << 16 ^ Sb[ss1 >>> 24] << 24 ^ roundKeys[last + 2];
                    s3 = Sb[ss3 & 0xff] & 0xff ^ (Sb[(ss0 >> 8) & 0xff] & 0xff) << 8
                            ^ (Sb[(ss1 >> 16) & 0xff] & 0xff) << 16 ^ Sb[ss2 >>> 24] << 24 ^ roundKeys[last + 3];
                }
                try {
                    switch (i % 8) {
                        case 0:
                            // The (char) cast keeps the low 16 bits, so s0 >> 16 gives the high
                            // half whatever its sign.
                            encodedCharArr[i] = (char) ((s0 >> 16) ^ encodedCharArr[i]);
                            break;
                        case 1:
                            encodedCharArr[i] = (char) (s0 ^ encodedCharArr[i]);
                            break;
                        case 2:
                            encodedCharArr[i] = (char) ((s1 >> 16) ^ encodedCharArr[i]);
                            break;
                        case 3:
                            encodedCharArr[i] = (char) (s1 ^ encodedCharArr[i]);
                            break;
                        case 4:
                            encodedCharArr[i] = (char) ((s2 >> 16) ^ encodedCharArr[i]);
                            break;
                        case 5:
                            encodedCharArr[i] = (char) (s2 ^ encodedCharArr[i]);
                            break;
                        case 6:
                            encodedCharArr[i] = (char) ((s3 >> 16) ^ encodedCharArr[i]);
                            break;
                        case 7:
                            encodedCharArr[i] = (char) (s3 ^ encodedCharArr[i]);
                            break;
                        default:
                            break;
                    }
                } catch (Exception exception) {
                    // the character is left as it is
                }
            }
        } catch (Exception exception) {
            // decryption stops; the characters processed so far are kept
        }
        // Stores the decoded text under the encoded key and returns it.
        decryptedCache.put(cacheKey, cacheKey = new String(encodedCharArr));
        return (String) cacheKey;
    }

    /**
     * Erasure lets a checked Throwable escape undeclared. The RuntimeException return type lets
     * callers write throw rethrow$(e), so the path visibly ends there.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
