/*
 * Builds Rijndael lookup tables and a round-key schedule once, across several short-lived worker
 * threads, then uses them to turn character arrays back into strings by XOR with a key stream.
 * decrypt calls init when tables is null; init fills a nine-slot Object array through the numbered
 * steps of process and then publishes it in the volatile field tables. Steps pass data to each
 * other through array slots, so init runs them in a fixed order. Steps 7 and 8 must run at the
 * same time because they exchange values through the static handoff cell. Results are cached by
 * their encrypted text.
 */
package evtator.SeasonsLite.NMS.ActionBar.Worker;

import java.math.BigInteger;

import app.crypto.LruCache;

/**
 * Each instance runs one numbered step of process on its own thread, and all instances share the
 * static tables, cache and handoff cell.
 */
public class ActionBar_1_14_R1$ActionBar_1_9_R2 extends Thread {

    /**
     * Single-slot mailbox shared by steps 7 and 8, where null means empty: step 8 fills it, step 7
     * empties it, and both synchronize on the array itself.
     */
    private static final BigInteger[] handoff = new BigInteger[1];

    /**
     * Nine-slot array that init publishes only after every worker step has joined, and decrypt
     * treats null as the signal to initialize. Slot 0 holds the S-box, 1 to 4 the round tables, 5
     * the round-key words, 6 the four-word scheme and 7 a stack depth. Slot 8 is scratch, first
     * for the power table and then for the key bytes.
     */
    private static volatile Object[] tables = null;
    /**
     * Maps encrypted text to its decrypted result so repeated calls skip key derivation; it is
     * constructed with the argument 96.
     */
    private static volatile LruCache cache = new LruCache(96);

    /**
     * Chooses which task to run.
     *
     * @see #process(int, Object)
     */
    private final int step;
    /**
     * The shared table array; each step reads and writes its slots directly, and init passes the
     * same array to every worker.
     */
    private final Object[] args;

    /**
    * Constructs a new worker thread to compute the specified step,
    * passing the argument array to the {@code process()} method.
    *
    * @see #process(int, Object)
    *
    * @param step  the step to compute
    * @param args  the argument array to pass to the process method
    */
    ActionBar_1_14_R1$ActionBar_1_9_R2(int step, Object[] args) {
        this.step = step;
        this.args = args;
    }

    /**
    * Passes the step and arguments set by the constructor to the
    * {@code process()} method.
    */
    @Override
    public void run() {
        process(step, args);
    }

    /**
    * The tasks performed by the worker threads:
    *
    * <ol value="0">
    * <li>Allocates arrays.
    * <li>Computes the powers of the field generator, then runs step 2.
    * <li>Computes Rijndael's S-box and round tables.
    * <li>Builds the key from the embedded strings, then runs step 5.
    * <li>Initializes seed value.
    * <li>Loads the key into the key schedule, then runs step 6.
    * <li>Expands the key schedule into the round keys.
    * <li>Mixes values received from step 8 into the first seed word.
    * <li>Hands values to step 7 and mixes its result into the second seed word.
    * </ol>
    *
    * @param step  number between 0 and 8 determining the task to perform
    * @param args  array of arguments passed to the tasks
    */
    private static final void process(int step, Object args) {
        int i, j, k;
        try {
            switch (step) {
                case 0:
                    // Only allocates. Step 2 fills the S-box and the four round tables later, so
                    // this step must run first on the same array.
                    Object[] args0 = (Object[])args;
                    args0[0] = new byte[256];
                    args0[1] = new int[256];
                    args0[2] = new int[256];
                    args0[3] = new int[256];
                    args0[4] = new int[256];
                    break;
                case 1:
                    // Holds powers of 3 in the Rijndael field. Each step computes j ^ 2j, where 2j
                    // shifts left and XORs 283 when bit 7 was set, which keeps j below 256. Trace:
                    // 1, 3, 5, 15, 17. The powers repeat after 255 steps, so entry 255 is 1 again.
                    int[] logTable = new int[256];
                    for (i = 0, j = 1; i < 256; i++) {
                        logTable[i] = j;
                        j ^= (j << 1) ^ ((j >>> (4 * 2 - 1)) * 283);
                    }
                    ((Object[])args)[8] = logTable;
                    // Step 2 runs right after in this thread and reads the table from slot 8
                    // before step 3 overwrites that slot.
                    process(2, args);
                    break;
                case 2:
                    Object[] args2 = (Object[])args;
                    byte[] sBox = (byte[])args2[0];
                    // Zero has no inverse, so its entry is set directly: the affine transform of 0
                    // is the constant 99.
                    sBox[0] = 99;
                    int[] logTable2 = (int[])args2[8];
                    for (i = 0; i < 255; i++) {
                        // Since logTable2[i] is 3^i, entry 255 - i is 3^(255-i), which is the
                        // inverse of 3^i because 3^255 is 1.
                        int inv = logTable2[255 - i];
                        inv |= inv << 8;
                        // Copying the byte into bits 8 to 15 makes each right shift by 4, 5, 6 or
                        // 7 act on the low byte as a left rotation by 4, 3, 2 or 1, and the cast
                        // keeps only the low byte. Trace for i = 0: inv = 1 is doubled to 257, the
                        // XOR of the shifts gives 287, XOR 99 gives 380, and the low byte 124 goes
                        // to sBox[1].
                        sBox[logTable2[i]] = (byte)((inv ^ (inv >> 4) ^ (inv >> 5) ^ (inv >> 6) ^ (inv >> 7)) ^ 99);
                    }
                    int[] rcTable0 = (int[])args2[1];
                    int[] rcTable1 = (int[])args2[2];
                    int[] rcTable2 = (int[])args2[3];
                    int[] rcTable3 = (int[])args2[4];
                    for (i = 0; i < 256; i++) {
                        // [ 2 1 1 3 ]
                        j = sBox[i] & 0xff;
                        // k is 2j in the field; the XOR with 283 clears bit 8 whenever the shift
                        // set it, so k stays below 256.
                        k = (j << 1) ^ ((j >>> (4 * 2 - 1)) * 283);
                        // Packs the column bytes lowest first as 2j, j, j, 3j. Trace for i = 0: j
                        // = 99, k = 198 and j ^ k = 165, so the entry is 0xA56363C6.
                        rcTable0[i] =
                            ((j ^ k) << (4 * 6)) ^ (j << (4 * 4)) ^
                                (j << (4 * 2)) ^ k;
                        rcTable0[i] &= 0xffffffff;
                        // [ 3 2 1 1 ]
                        rcTable1[i] = (rcTable0[i] << 8) | (rcTable0[i] >>> (4 * 8 - 8));
                        rcTable2[i] = (rcTable0[i] << 16) | (rcTable0[i] >>> (4 * 4));
                        rcTable3[i] = (rcTable0[i] << 24) | (rcTable0[i] >>> (4 * 2));
                    }
                    break;
                case 3:
                    {
                        // c supplies the key byte values and uc an index table into them. Each
                        // char becomes two bytes, low byte first, so b and ub are twice as long as
                        // their strings.
                        final char[] c = "".toCharArray();
                        final byte[] b = new byte[c.length * 2];
                        for (i = 0; i < c.length; i++) {
                            b[i * 2] = (byte)(c[i] & 0xff);
                            b[i * 2 + 1] = (byte)((c[i] & 0xff00) >> 8);
                        }
                        final char[] uc = "".toCharArray();
                        final byte[] ub = new byte[uc.length * 2];
                        for (i = 0; i < uc.length; i++) {
                            ub[i * 2] = (byte)(uc[i] & 0xff);
                            ub[i * 2 + 1] = (byte)((uc[i] & 0xff00) >> 8);
                        }
                        final int len = 16;
                        byte[] keyBytes = new byte[len];
                        try {
                            // Each key byte takes two lookups: a fixed position in ub gives, read
                            // as unsigned, a position in b. An index outside either array ends the
                            // try early, and the rest of the first eight bytes stay zero.
                            keyBytes[0] = b[ub[123] & 0xff];
                            keyBytes[1] = b[ub[154] & 0xff];
                            keyBytes[2] = b[ub[115] & 0xff];
                            keyBytes[3] = b[ub[85] & 0xff];
                            keyBytes[4] = b[ub[69] & 0xff];
                            keyBytes[5] = b[ub[27] & 0xff];
                            keyBytes[6] = b[ub[237] & 0xff];
                            keyBytes[7] = b[ub[142] & 0xff];

                        } catch (Exception e) {

                        } finally {

                            // The finally block fills bytes 8 to 15 whether or not the first eight
                            // succeeded. An exception here is not caught locally and reaches the
                            // outer rethrow.
                            keyBytes[8] = b[ub[252] & 0xff];
                            keyBytes[9] = b[ub[247] & 0xff];
                            keyBytes[10] = b[ub[87] & 0xff];
                            keyBytes[11] = b[ub[107] & 0xff];
                            keyBytes[12] = b[ub[205] & 0xff];
                            keyBytes[13] = b[ub[125] & 0xff];
                            keyBytes[14] = b[ub[89] & 0xff];
                            keyBytes[15] = b[ub[95] & 0xff];
                        }
                        ((Object[])args)[8] = keyBytes;
                        // Step 5 runs in this thread and reads these sixteen bytes from slot 8,
                        // which no longer holds the power table from step 1.
                        process(5, args);
                    }
                    break;
                case 4:
                    // decrypt XORs these words with the caller hash to form its first block. Steps
                    // 7 and 8 later alter words 0 and 1, so they must start after this step has
                    // finished.
                    int[] scheme = new int[4];
                    scheme[0] = (int)0x820698ec;
                    scheme[1] = (int)0x31d7da8b;
                    scheme[2] = (int)0x13059e42;
                    scheme[3] = (int)0x9ca662e3;
                    long temps = 0;
                    long currentMillis = System.currentTimeMillis();
                    // Bit 63 of the difference is set only when the subtraction overflows, which
                    // needs a negative clock reading. For any non-negative reading temps stays 0
                    // and scheme[2] is unchanged.
                    long timed = Long.MAX_VALUE - currentMillis;
                    timed = timed >> (4 * 16 - 1) & 1;
                    temps = temps | timed;
                    scheme[2] ^= temps;
                    ((Object[])args)[6] = scheme;
                    break;
                case 5:
                    byte[] uk = (byte[])((Object[])args)[8];
                    int len2 = 16;
                    // Forty-four words, four for each of the eleven round keys of a ten-round
                    // schedule. Only words 0 to 3 are written here; step 6 derives the rest.
                    int[] kw = new int[(4 + 6 + 1) * 4];
                    try {
                        for (i = 0, j = 0; i < len2; i += 4, j++) {
                            // The index parses as (4 * (j >> 2) + j) & 3, which is just j for j
                            // from 0 to 3. Bytes are packed lowest first, so bytes 1, 2, 3, 4 give
                            // 0x04030201. The unmasked top byte does no harm because its
                            // sign-extension bits shift out.
                            kw[4 * (j >> 2) + j & 3] = (uk[i] & 0xff) | ((uk[i + 1] & 0xff) << 8) |
                                ((uk[i + 2] & 0xff) << (4 * 4)) | (uk[i + 3] << (4 * 6));
                        }
                    } catch (Exception e) {
                    }
                    ((Object[])args)[5] = kw;
                    process(6, args);
                    break;
                case 6:
                    int[] rcon = new int[30];
                    // rcon holds successive doublings in the field: 1, 2, 4 up to 128, then 128
                    // doubled is 256 XOR 283 = 27. Words 4, 8 up to 40 read entries 0 to 9.
                    for (i = 0, j = 1; i < 30; i++) {
                        rcon[i] = j;
                        j = (j << 1) ^ ((j >>> (4 * 2 - 1)) * 283);
                    }
                    int[] kw2 = (int[])((Object[])args)[5];
                    byte[] sBox2 = (byte[])((Object[])args)[0];
                    int kwl = 4 * (4 + 6 + 1);
                    for (i = 4; i < kwl; i++) {
                        // The index formula equals i - 1, so tmp is the previous word, and word i
                        // becomes word i - 4 XOR tmp.
                        int tmp = kw2[4 * ((i - 1) >> 2) + ((i - 1) & 3)];
                        if (((i % 4) == 0)) {
                            // Words store their low byte first, so rotating right by 8 moves the
                            // second byte into the lowest position, which is the schedule's byte
                            // rotation; rcon then lands in that lowest byte.
                            tmp = rotateRight(tmp, 8);
                            tmp = subWord(sBox2, tmp);
                            tmp ^= rcon[(i / 4) - 1];
                        }
                        kw2[4 * (i >> 2) + (i & 3)] = kw2[4 * ((i - 4) >> 2) + ((i - 4) & 3)] ^ tmp;
                    }
                    break;
                case 7:
                    // Runs on its own thread alongside step 8 and takes exactly four values from
                    // handoff, one per outer pass. Each pass first runs MB >> 17 = 8 rounds of the
                    // BigInteger mix.
                    final BigInteger[] hoff = handoff;
                    final BigInteger m = new BigInteger("", (int)0x10);
                    final BigInteger e = new BigInteger("", (int)0x24);
                    BigInteger x = new BigInteger("", (int)0x24);
                    BigInteger newx = new BigInteger("", (int)0x24);
                    BigInteger cryptx = new BigInteger("", (int)0x24);
                    final int MB = 1048576;
                    int mbc = 0;
                    while (mbc < 4) {
                        for (i = 0; i < MB >> 17; i++) {
                            // Each round adds x, XORs newx and raises the result to the power m
                            // modulo e; x changes only after a value is received.
                            cryptx = cryptx.add(x).xor(newx).modPow(m, e);
                        }
                        synchronized (hoff) {
                            // wait releases the lock so step 8 can fill the slot. The loop checks
                            // again after each notify or 5-second timeout, so a wake-up with no
                            // value just waits again.
                            while (hoff[0] == null) {
                                hoff.wait(5 * 1000);
                            }
                            x = x.xor(hoff[0]);
                            mbc++;
                            // Clearing the slot is what lets step 8 post its next value.
                            hoff[0] = null;
                        }
                    }
                    ((int[])((Object[])args)[6])[0] ^= cryptx.intValue();
                    break;
                case 8:
                    // Posts four values, one after each block of 8 mixing rounds. Step 7 takes
                    // exactly four, so the two loop bounds must stay equal, or one thread keeps
                    // waiting or retrying forever.
                    final BigInteger[] handoff = ActionBar_1_14_R1$ActionBar_1_9_R2.handoff;
                    final BigInteger me = new BigInteger("", (int)0x10);
                    final BigInteger ee = new BigInteger("", (int)0x24);
                    BigInteger xe = new BigInteger("", (int)0x24);
                    BigInteger newxe = new BigInteger("", (int)0x24);
                    BigInteger cryptxe = new BigInteger("", (int)0x24);
                    final int MBe = 1048576;
                    int mbce = 0;
                    while (mbce < 4) {
                        for (i = 0; i < MBe >> 17; i++) {
                            cryptxe = cryptxe.add(xe).xor(newxe).modPow(me, ee);
                        }
                        // While the slot still holds the previous value, this loop notifies the
                        // waiter and yields, retrying until step 7 has cleared it.
                        while (true) {
                            Thread.yield();
                            synchronized (handoff) {
                                if (handoff[0] != null) {
                                    handoff.notifyAll();
                                } else {
                                    handoff[0] = cryptxe;
                                    handoff.notifyAll();
                                    mbce++;
                                    break;
                                }
                            }
                        }
                    }
                    ((int[])((Object[])args)[6])[1] ^= cryptxe.intValue();
                    break;
                default:
                    break;
            }
        } catch (Throwable thrown) {
            // Checked exceptions, such as InterruptedException from wait, pass through rethrow
            // unchanged instead of being wrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Rotates x right by n bits. Java uses only the low five bits of a shift count, so x << -n
     * shifts left by 32 - n for n from 1 to 31. Example: 0x11223344 rotated by 8 gives 0x44112233.
     */
    private static final int rotateRight(int x, int n) {
        int sum = n + x;
        sum = sum >> (4 * 6);
        if (0 == 0) {
            return (x >>> n) | (x << -n);
        } else {
            return sum + x;
        }
    }

    /**
    * Applies the Rijndael S-box to all four bytes of a word.
    *
    * @param sBox  the current S-box being calculated
    * @param s  the word to substitute
    *
    * @return mapping of the given word through the S-box
    */
    private static final int subWord(byte[] sBox, int s) {
        int calcs = sBox[10] << (4 * 4);
        try {
            // Each index is masked to 0 to 255, so every lookup stays inside a 256-entry box. The
            // top byte skips the mask because its sign bits shift out of the word.
            calcs = (sBox[s & 0xff] & 0xff) |
                ((sBox[(s >> 8) & 0xff] & 0xff) << (4 * 2)) |
                ((sBox[(s >> 16) & 0xff] & 0xff) << (4 * 4)) |
                (sBox[(s >> 24) & 0xff] << (4 * 6));
            return calcs;
        } catch (Throwable t) {
            try {
                return sBox[s & 0x7f] >> (4 * 2);
            } catch (Throwable t2) {
                return calcs;
            }
        }
    }

    /**
     * Fills a fresh nine-slot array through the worker steps. Steps 1 and 2 must finish before
     * step 3 starts, because step 3 reuses slot 8 and its key expansion reads the S-box. Step 4
     * touches only slot 6 and runs alongside step 3. Steps 7 and 8 start together because each
     * blocks until the other takes part, and both need step 4's scheme.
     */
    private static final void init() {
        try {
            Object[] args = new Object[9];
            process(0, args);
            // Runs on the calling thread, so the depth it records comes from the stack of
            // decrypt's caller.
            findCallerIndex(args);

            ActionBar_1_14_R1$ActionBar_1_9_R2 t;
            t = new ActionBar_1_14_R1$ActionBar_1_9_R2(1, args);
            t.start();
            t.join();
            t = new ActionBar_1_14_R1$ActionBar_1_9_R2(3, args);
            t.start();
            ActionBar_1_14_R1$ActionBar_1_9_R2 s = new ActionBar_1_14_R1$ActionBar_1_9_R2(4, args);
            s.start();
            t.join();
            s.join();

            t = new ActionBar_1_14_R1$ActionBar_1_9_R2(7, args);
            s = new ActionBar_1_14_R1$ActionBar_1_9_R2(8, args);
            t.start();
            s.start();

            t.join();
            s.join();

            // The volatile write publishes the finished array: a reader that sees it non-null also
            // sees every slot written before it.
            tables = args;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
    * Stores in slot 7 the stack depth of the frame whose class and method
    * name hash to the expected value.
    */
    private static final void findCallerIndex(Object[] args) {
        try {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            int ln = trace.length;
            int call = 1585483662;
            // Starts at 1 to skip the getStackTrace frame itself. The first frame whose class name
            // followed by method name hashes to call sets slot 7 and ends the search; if no frame
            // matches, slot 7 keeps whatever it held.
            for (int ix = 1; ix < ln; ix++) {
                StringBuilder b = new StringBuilder();
                try {
                    b = b.append(trace[ix].getClassName())
                        .append(trace[ix].getMethodName());
                } catch (Exception e) {
                    // If building the name fails, slot 7 gets 4 for now. The finally check still
                    // runs on the partial text and the loop goes on, so a later match replaces
                    // that value.
                    args[7] = 4;
                } finally {
                    if (b.toString().hashCode() == call) {
                        args[7] = ix;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // A failure outside the per-frame handling leaves 3 in slot 7.
            args[7] = 3;
        }
    }

    /**
    * Decrypts the given characters in place with a key stream derived from
    * the calling class and method, and caches the result.
    */
    static final String decrypt(Object cryptic, int salt) {
        // new String copies the characters, so the cache key keeps the encrypted text even though
        // the array is decrypted in place below.
        String encrypted = new String((char[])cryptic);
        if (ActionBar_1_14_R1$ActionBar_1_9_R2.cache.get(encrypted) != null) {return ((String)ActionBar_1_14_R1$ActionBar_1_9_R2.cache.get(encrypted));}
        if (tables == null) {
            // Setup runs whenever tables is still null; once it is published, calls reuse the same
            // tables.
            init();
        }
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // The key comes from the frame at the depth in slot 7 of this call's own stack, so the
        // same text decrypts differently from another class or method. Adding or removing frames
        // between the caller and here changes which frame is used.
        int key = (stack[((int)((Object[])tables)[7])].getClassName()
            + stack[((int)((Object[])tables)[7])].getMethodName()).hashCode();
        int[] scheme = (int[])((Object[])tables)[6];
        // The starting 128-bit block mixes the caller hash into every scheme word and salt into
        // word 2, so one set of tables serves strings with different salts.
        int
            k0 = key ^ scheme[0],
            k1 = key ^ scheme[1],
            k2 = (key ^ scheme[2]) ^ salt,
            k3 = key ^ scheme[3];
        int[] rk = (int[])((Object[])tables)[5];
        int[]
            rcTable0 = (int[])((Object[])tables)[1],
            rcTable1 = (int[])((Object[])tables)[2],
            rcTable2 = (int[])((Object[])tables)[3],
            rcTable3 = (int[])((Object[])tables)[4];
        byte[] sBox = (byte[])((Object[])tables)[0];
        // result is the caller's own array, so the caller sees its characters decrypted in place.
        char[] result = ((char[])cryptic);
        try {
            for (int idx = 0; idx < result.length; idx++) {
                // every eight characters the key stream block is encrypted again
                if (idx % 8 == 0) {
                    // The block k0..k3 is encrypted with the 44-word schedule and the output
                    // replaces it, so each key-stream block is the encryption of the one before,
                    // starting from the caller-derived block.
                    int
                        t0 = 0,
                        t1 = 0,
                        t2 = 0,
                        t3 = 0;
                    int
                        r0 = k0 ^ rk[0],
                        r1 = k1 ^ rk[1],
                        r2 = k2 ^ rk[2],
                        r3 = k3 ^ rk[3];
                    int r = 4;
                    // Each pass does two full rounds, using words r to r + 3 and then r + 4 to r +
                    // 7. Passes start at r = 4, 12, 20 and 28, which gives eight rounds and leaves
                    // r at 36.
                    while (r < 36) {
                        // Each output word takes the low byte of its own input word, byte 1 of the
                        // next, byte 2 of the one after and the top byte of the last. The four
                        // rotated tables combine row shifting and column mixing into these
                        // lookups.
                        t0 = rcTable0[r0 & ((int)0xff)] ^
                        rcTable1[(r1 >> 8) & ((int)0xff)] ^
                        rcTable2[(r2 >> 16) & ((int)0xff)] ^
                        rcTable3[r3 >>> 24] ^
                        rk[r + 0];
                        t1 = rcTable0[r1 & ((int)0xff)] ^
                        rcTable1[(r2 >> 8) & ((int)0xff)] ^
                        rcTable2[(r3 >> 16) & ((int)0xff)] ^
                        rcTable3[r0 >>> 24] ^
                        rk[r + 1];
                        t2 = rcTable0[r2 & ((int)0xff)] ^
                        rcTable1[(r3 >> 8) & ((int)0xff)] ^
                        rcTable2[(r0 >> 16) & ((int)0xff)] ^
                        rcTable3[r1 >>> 24] ^
                        rk[r + 2];
                        t3 = rcTable0[r3 & ((int)0xff)] ^
                        rcTable1[(r0 >> 8) & ((int)0xff)] ^
                        rcTable2[(r1 >> 16) & ((int)0xff)] ^
                        rcTable3[r2 >>> 24] ^
                        rk[r + 3];
                        r += 4;
                        r0 = rcTable0[t0 & ((int)0xff)] ^
                        rcTable1[(t1 >> 8) & ((int)0xff)] ^
                        rcTable2[(t2 >> 16) & ((int)0xff)] ^
                        rcTable3[t3 >>> 24] ^
                        rk[r + 0];
                        r1 = rcTable0[t1 & ((int)0xff)] ^
                        rcTable1[(t2 >> 8) & ((int)0xff)] ^
                        rcTable2[(t3 >> 16) & ((int)0xff)] ^
                        rcTable3[t0 >>> 24] ^
                        rk[r + 1];
                        r2 = rcTable0[t2 & ((int)0xff)] ^
                        rcTable1[(t3 >> 8) & ((int)0xff)] ^
                        rcTable2[(t0 >> 16) & ((int)0xff)] ^
                        rcTable3[t1 >>> 24] ^
                        rk[r + 2];
                        r3 = rcTable0[t3 & ((int)0xff)] ^
                        rcTable1[(t0 >> 8) & ((int)0xff)] ^
                        rcTable2[(t1 >> 16) & ((int)0xff)] ^
                        rcTable3[t2 >>> 24] ^
                        rk[r + 3];
                        r += 4;
                    }
                    // The ninth full round uses words 36 to 39 and leaves r at 40.
                    t0 = rcTable0[r0 & ((int)0xff)] ^
                    rcTable1[(r1 >> 8) & ((int)0xff)] ^
                    rcTable2[(r2 >> 16) & ((int)0xff)] ^
                    rcTable3[r3 >>> 24] ^
                    rk[r + 0];
                    t1 = rcTable0[r1 & ((int)0xff)] ^
                    rcTable1[(r2 >> 8) & ((int)0xff)] ^
                    rcTable2[(r3 >> 16) & ((int)0xff)] ^
                    rcTable3[r0 >>> 24] ^
                    rk[r + 1];
                    t2 = rcTable0[r2 & ((int)0xff)] ^
                    rcTable1[(r3 >> 8) & ((int)0xff)] ^
                    rcTable2[(r0 >> 16) & ((int)0xff)] ^
                    rcTable3[r1 >>> 24] ^
                    rk[r + 2];
                    t3 = rcTable0[r3 & ((int)0xff)] ^
                    rcTable1[(r0 >> 8) & ((int)0xff)] ^
                    rcTable2[(r1 >> 16) & ((int)0xff)] ^
                    rcTable3[r2 >>> 24] ^
                    rk[r + 3];
                    // The tenth round has no column mixing: only S-box lookups with row shifting,
                    // XORed with words 40 to 43, the last of the schedule.
                    r += 4;
                    // last round of encryption
                    k0 = (rk[r + 0] ^
                    (((int)sBox[t0 & ((int)0xff)] & 0xff)) ^
                    (((int)sBox[(t1 >> 8) & ((int)0xff)] & 0xff) << (4 * 2)) ^
                    (((int)sBox[(t2 >> 16) & ((int)0xff)] & 0xff) << (4 * 4)) ^
                    ((int)sBox[t3 >>> 24] << (4 * 6)));
                    k1 = (rk[r + 1] ^
                    ((int)sBox[t1 & ((int)0xff)] & 0xff) ^
                    (((int)sBox[(t2 >> 8) & ((int)0xff)] & 0xff) << (4 * 2)) ^
                    (((int)sBox[(t3 >> 16) & ((int)0xff)] & 0xff) << (4 * 4)) ^
                    ((int)sBox[t0 >>> 24] << (4 * 6)));
                    k2 = (rk[r + 2] ^
                    ((int)sBox[t2 & ((int)0xff)] & 0xff) ^
                    (((int)sBox[(t3 >> 8) & ((int)0xff)] & 0xff) << (4 * 2)) ^
                    (((int)sBox[(t0 >> 16) & ((int)0xff)] & 0xff) << (4 * 4)) ^
                    ((int)sBox[t1 >>> 24] << (4 * 6)));
                    k3 = (rk[r + 3] ^
                    ((int)sBox[t3 & ((int)0xff)] & 0xff) ^
                    (((int)sBox[(t0 >> 8) & ((int)0xff)] & 0xff) << (4 * 2)) ^
                    (((int)sBox[(t1 >> 16) & ((int)0xff)] & 0xff) << (4 * 4)) ^
                    ((int)sBox[t2 >>> 24] << (4 * 6)));
                }
                // Each 32-bit word supplies two characters, high half first, so one block covers
                // eight characters. Example: idx 9 gives idx % 8 = 1, the low 16 bits of k0 from
                // the second block. Because this is XOR, the same call with the same caller and
                // salt also turns plain text into encrypted text.
                switch (idx % 8) {
                    case 0:
                        result[idx] ^= (char)(k0 >> (4 * 4));
                        break;
                    case 1:
                        result[idx] ^= (char)k0;
                        break;
                    case 2:
                        result[idx] ^= (char)(k1 >> (4 * 4));
                        break;
                    case 3:
                        result[idx] ^= (char)k1;
                        break;
                    case 4:
                        result[idx] ^= (char)(k2 >> (4 * 4));
                        break;
                    case 5:
                        result[idx] ^= (char)k2;
                        break;
                    case 6:
                        result[idx] ^= (char)(k3 >> (4 * 4));
                        break;
                    case 7:
                        result[idx] ^= (char)k3;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {}
        // An exception inside the loop is swallowed, so the characters from that point on stay
        // unchanged in the returned text.
        String decrypted = new String(result);
        // The result is cached under the encrypted text alone, so a later call with the same
        // characters gets this result whatever its caller or salt.
        ActionBar_1_14_R1$ActionBar_1_9_R2.cache.put(encrypted, decrypted);

        return decrypted;
    }

    /**
     * Throws its argument unchanged: the unchecked cast to T hides checked exceptions from the
     * compiler. The RuntimeException return type lets callers write throw rethrow(...), so the
     * compiler treats that branch as ending; the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
