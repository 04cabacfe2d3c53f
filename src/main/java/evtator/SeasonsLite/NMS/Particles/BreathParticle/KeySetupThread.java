/*
 * Decrypts char arrays with an AES-style block cipher used as a keystream generator, building its
 * tables and key on first use. decryptString checks the cache and calls initTables while
 * sharedState is null. It then derives a starting state from a stack-frame hash, fixed seeds and
 * the salt, and XORs each char with 16 bits of repeatedly encrypted state. initTables fills one
 * nine-slot Object array through numbered runStage stages, several on their own KeySetupThread,
 * and publishes it only after joining them all. Stages talk solely through that array, so their
 * order matters.
 */
package evtator.SeasonsLite.NMS.Particles.BreathParticle;

import java.math.BigInteger;

import app.crypto.LruCache;

/**
 * Each instance runs one numbered stage of runStage against a shared slot array: slot 0 holds the
 * S-box, 1 to 4 the round tables, 5 the round keys, 6 the seeds, 7 the stack frame index, and 8 is
 * scratch.
 */
public class KeySetupThread extends Thread {
    /**
     * Stage number handed to runStage when the thread starts.
     */
    private final int mode;
    /**
     * The shared slot array; every thread started by initTables gets the same one.
     */
    private final Object[] args;
    /**
     * One-element mailbox through which stage 8 hands values to stage 7; also their lock and
     * wait/notify monitor.
     */
    private static final BigInteger[] bigIntSlots = new BigInteger[1];
    /**
     * Null until initTables has finished every stage, which is what decryptString tests to decide
     * whether setup is needed.
     */
    private static volatile Object[] sharedState;
    /**
     * Holds decrypted results keyed by the encrypted text, so repeated calls skip the cipher.
     */
    private static volatile LruCache cache = new LruCache<>(96);

    KeySetupThread(int mode, Object[] args) {
        this.mode = mode;
        this.args = args;
    }

    @Override
    public void run() {
        runStage(this.mode, this.args);
    }

    /**
     * Dispatches on stage; stages 1, 3 and 5 call the next stage directly on the same thread, so
     * starting stage 1 also runs 2, and starting stage 3 also runs 5 and 6.
     */
    private static final void runStage(int stage, Object state) {
        try {
            Object[] slots = (Object[]) state;
            switch (stage) {
                case 0:
                    // Allocation happens before any thread starts, so later stages can fill these
                    // arrays in place rather than replace them.
                    slots[0] = new byte[256];
                    slots[1] = new int[256];
                    slots[2] = new int[256];
                    slots[3] = new int[256];
                    slots[4] = new int[256];
                    break;
                case 1: {
                    // powers of the field generator, used to build the S-box
                    int[] powers = new int[256];
                    int value = 1;
                    for (int index = 0; index < 256; index++) {
                        powers[index] = value;
                        // Multiplies value by 3 in GF(2^8): value ^ 2·value, with 283 (0x11B)
                        // folding back bits past 8. Trace: 1, 3, 5, 15, 17; every entry stays
                        // within 1..255.
                        value ^= value << 1 ^ (value >>> 7) * 283;
                    }
                    // Slot 8 is borrowed as scratch here; stage 3 later overwrites it with the
                    // key, which is why initTables joins this thread before starting stage 3.
                    slots[8] = powers;
                    runStage(2, slots);
                    break;
                }
                case 2: {
                    byte[] sbox = (byte[]) slots[0];
                    // Zero has no inverse among the powers, so its entry is set directly to 0x63,
                    // the affine constant.
                    sbox[0] = 99;
                    int[] powers = (int[]) slots[8];
                    for (int index = 0; index < 255; index++) {
                        // Because powers cycle with period 255, powers[255 - index] is the
                        // multiplicative inverse of powers[index].
                        int inverse = powers[255 - index];
                        int doubled = inverse | inverse << 8;
                        // Duplicating the byte into 16 bits makes each right shift by 4 to 7 act
                        // as a left rotation by 4 to 1 once cast to byte; XORing those with 0x63
                        // gives the affine step of the S-box.
                        sbox[powers[index]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
                    }
                    int[] table0 = (int[]) slots[1];
                    int[] table1 = (int[]) slots[2];
                    int[] table2 = (int[]) slots[3];
                    int[] table3 = (int[]) slots[4];
                    for (int index = 0; index < 256; index++) {
                        int entry = sbox[index] & 0xff;
                        int doubledEntry = entry << 1 ^ (entry >>> 7) * 283;
                        // Packs the MixColumns column for one S-box output with bytes 2·s, s, s
                        // and 3·s from low to high; the mask with ~0 leaves the value unchanged.
                        int column = ((entry ^ doubledEntry) << 24 ^ entry << 16 ^ entry << 8 ^ doubledEntry) & ~0;
                        table0[index] = column;
                        // A shift by -8 on an int uses 24, so this rotates the column left by 8;
                        // table2 and table3 rotate by 16 and 24.
                        table1[index] = column << 8 | column >>> -8;
                        table2[index] = column << 16 | column >>> -16;
                        table3[index] = column << 24 | column >>> -24;
                    }
                    break;
                }
                case 3: {
                    char[] keyChars = ""
                            .toCharArray();
                    byte[] keyBytes = new byte[keyChars.length * 2];
                    for (int index = 0; index < keyChars.length; index++) {
                        // Each char becomes two bytes, low byte first.
                        keyBytes[index * 2] = (byte) (keyChars[index] & 0xff);
                        keyBytes[index * 2 + 1] = (byte) ((keyChars[index] & 0xff00) >> 8);
                    }
                    char[] indexChars = ""
                            .toCharArray();
                    byte[] indexBytes = new byte[indexChars.length * 2];
                    for (int index = 0; index < indexChars.length; index++) {
                        indexBytes[index * 2] = (byte) (indexChars[index] & 0xff);
                        indexBytes[index * 2 + 1] = (byte) ((indexChars[index] & 0xff00) >> 8);
                    }
                    byte[] key = new byte[16];
                    try {
                        // Each key byte is fetched by using an index byte as a position in
                        // keyBytes, with & 0xff keeping the position non-negative.
                        key[0] = keyBytes[indexBytes[51] & 0xff];
                        key[1] = keyBytes[indexBytes[38] & 0xff];
                        key[2] = keyBytes[indexBytes[29] & 0xff];
                        key[3] = keyBytes[indexBytes[68] & 0xff];
                        key[4] = keyBytes[indexBytes[142] & 0xff];
                        key[5] = keyBytes[indexBytes[131] & 0xff];
                        key[6] = keyBytes[indexBytes[91] & 0xff];
                        key[7] = keyBytes[indexBytes[208] & 0xff];
                    } catch (Exception e) {
                    } finally {
                        // Runs even if a fetch above throws, so bytes 8 to 15 are always
                        // attempted.
                        key[8] = keyBytes[indexBytes[55] & 0xff];
                        key[9] = keyBytes[indexBytes[69] & 0xff];
                        key[10] = keyBytes[indexBytes[148] & 0xff];
                        key[11] = keyBytes[indexBytes[206] & 0xff];
                        key[12] = keyBytes[indexBytes[46] & 0xff];
                        key[13] = keyBytes[indexBytes[47] & 0xff];
                        key[14] = keyBytes[indexBytes[22] & 0xff];
                        key[15] = keyBytes[indexBytes[31] & 0xff];
                    }
                    // Replaces the powers table in slot 8, which stage 2 has already consumed.
                    slots[8] = key;
                    runStage(5, slots);
                    break;
                }
                case 4: {
                    int[] seeds = new int[4];
                    seeds[0] = -1891435853;
                    seeds[1] = -1401437908;
                    seeds[2] = 1199741910;
                    seeds[3] = -1734579907;
                    // Precedence groups this as 0 ^ (((Long.MAX_VALUE - now) >> 63) & 1); for any
                    // non-negative clock the difference is positive, so flag is 0 and seeds[2] is
                    // left unchanged.
                    long flag = 0L ^ Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1L;
                    seeds[2] ^= (int) flag;
                    // Stages 7 and 8 each XOR one more word into this array, so it must be stored
                    // before they start.
                    slots[6] = seeds;
                    break;
                }
                case 5: {
                    byte[] key = (byte[]) slots[8];
                    // 44 words: 4 for the initial key addition and 4 for each of 10 rounds.
                    int[] roundKeys = new int[(4 + 6 + 1) * 4];
                    int word = 0;
                    int offset = 0;
                    try {
                        while (offset < 16) {
                            // Precedence makes the index ((word >> 2) * 4 + word) & 3, which
                            // equals word for 0 to 3. Bytes pack little-endian; the top byte needs
                            // no mask because its sign bits shift past bit 31.
                            roundKeys[(word >> 2) * 4 + word & 3] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                                    | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                            offset += 4;
                            word++;
                        }
                    } catch (Exception e) {
                    }
                    // Stage 6 expands these first four words in place.
                    slots[5] = roundKeys;
                    runStage(6, slots);
                    break;
                }
                case 6: {
                    int[] roundConstants = new int[30];
                    int value = 1;
                    for (int index = 0; index < 30; index++) {
                        roundConstants[index] = value;
                        // Doubling in GF(2^8) gives 1, 2, 4, ... 0x80, 0x1B, 0x36; only the first
                        // ten are read, by index / 4 - 1 for index 4 to 40.
                        value = value << 1 ^ (value >>> 7) * 283;
                    }
                    int[] roundKeys = (int[]) slots[5];
                    byte[] sbox = (byte[]) slots[0];
                    int wordCount = 44;
                    for (int index = 4; index < wordCount; index++) {
                        // Word index i lives at (i >> 2) * 4 + (i & 3), which is just i, so this
                        // reads the previous word.
                        int temp = roundKeys[(index - 1 >> 2) * 4 + (index - 1 & 3)];
                        if (index % 4 == 0) {
                            // With little-endian words, rotating right by 8 moves the low byte to
                            // the top, matching the byte rotation of the AES key schedule.
                            temp = subWord(sbox, rotateRight(temp, 8)) ^ roundConstants[index / 4 - 1];
                        }
                        // Each new word is the word four positions back XORed with temp.
                        roundKeys[(index >> 2) * 4 + (index & 3)] = roundKeys[(index - 4 >> 2) * 4 + (index - 4 & 3)] ^ temp;
                    }
                    break;
                }
                case 7: {
                    // receives four values from stage 8 through the shared slot
                    BigInteger[] exchange = bigIntSlots;
                    // Stages 7 and 8 parse the same five values, so both start from identical
                    // accumulators.
                    BigInteger exponent = new BigInteger("", 16);
                    BigInteger modulus = new BigInteger("", 36);
                    BigInteger received = new BigInteger("", 36);
                    BigInteger mask = new BigInteger("", 36);
                    BigInteger accumulator = new BigInteger("", 36);
                    int exchanged = 0;
                    // Four rounds: compute eight modPow steps, then take the next value from the
                    // mailbox and fold it into received, which changes the following steps; at the
                    // end the low 32 bits of the accumulator go into seeds[0].
                    while (exchanged < 4) {
                        for (int round = 0; round < 8; round++) {
                            accumulator = accumulator.add(received).xor(mask).modPow(exponent, modulus);
                        }
                        synchronized (exchange) {
                            // The wait is timed and the loop re-checks, so a notify that came
                            // before the wait only delays this thread by up to five seconds.
                            while (exchange[0] == null) {
                                exchange.wait(5000L);
                            }
                            received = received.xor(exchange[0]);
                            // Clearing the slot is what lets stage 8 post its next value.
                            exchange[0] = null;
                            exchanged++;
                        }
                    }
                    ((int[]) slots[6])[0] ^= accumulator.intValue();
                    break;
                }
                case 8: {
                    // hands four values to stage 7 through the shared slot
                    BigInteger[] exchange = bigIntSlots;
                    BigInteger exponent = new BigInteger("", 16);
                    BigInteger modulus = new BigInteger("", 36);
                    BigInteger received = new BigInteger("", 36);
                    BigInteger mask = new BigInteger("", 36);
                    BigInteger accumulator = new BigInteger("", 36);
                    int exchanged = 0;
                    // Mirrors stage 7 but sends instead of receives; after four sends its low 32
                    // bits go into seeds[1].
                    while (exchanged < 4) {
                        for (int round = 0; round < 8; round++) {
                            accumulator = accumulator.add(received).xor(mask).modPow(exponent, modulus);
                        }
                        while (true) {
                            Thread.yield();
                            synchronized (exchange) {
                                // If stage 7 has not yet taken the last value, notify again and
                                // retry after yielding instead of overwriting it.
                                if (exchange[0] != null) {
                                    exchange.notifyAll();
                                    continue;
                                }
                                // Posts the current accumulator and wakes stage 7.
                                exchange[0] = accumulator;
                                exchange.notifyAll();
                                exchanged++;
                                break;
                            }
                        }
                    }
                    ((int[]) slots[6])[1] ^= accumulator.intValue();
                    break;
                }
                default:
                    break;
            }
        } catch (Throwable thrown) {
            // rethrow$ throws thrown unchanged, checked exceptions such as InterruptedException
            // included; its return value exists only so this can be a throw statement.
            throw rethrow$(thrown);
        }
    }

    private static final int rotateRight(int value, int distance) {
        int unused = 0;
        int original = value;
        int result = distance;
        int high = result + original >> 24;
        // only the first branch is ever taken
        if (0 == 0) {
            int counter = 3;
            // Java masks a negative shift distance to 32 - distance, so this is a right rotation;
            // rotateRight(0x11223344, 8) gives 0x44112233.
            result = value >>> distance | value << -distance;
        } else {
            Object marker = null;
            int counter = 0;
            if (counter == 0) {
                counter++;
                result = original + high;
            } else {
                Object otherMarker = null;
            }
        }
        return result;
    }

    /**
     * Replaces each of the four bytes of word with its S-box value; sbox has 256 entries and every
     * index is masked to 0..255.
     */
    private static final int subWord(byte[] sbox, int word) {
        int unused = 0;
        int result = sbox[10] << 16;
        int attempted = 0;
        Throwable failure = null;
        while (true) {
            if (attempted != 0) {
                Throwable lastFailure = failure;
                int retried = 0;
                Throwable retryFailure = null;
                while (retried == 0) {
                    try {
                        retried = 2;
                        return sbox[word & 0x7f] >> 8;
                    } catch (Throwable e) {
                        retryFailure = e;
                    }
                }
                Throwable lastRetryFailure = retryFailure;
                return result;
            }
            try {
                attempted = 3;
                // For word 0 each byte maps to sbox[0] = 0x63, giving 0x63636363; the top byte is
                // unmasked because its sign bits shift out.
                result = sbox[word & 0xff] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8 | (sbox[word >> 16 & 0xff] & 0xff) << 16
                        | sbox[word >> 24 & 0xff] << 24;
                return result;
            } catch (Throwable e) {
                failure = e;
            }
        }
    }

    /**
     * Builds the whole cipher state in a fresh array and only then publishes it, so a reader that
     * sees a non-null sharedState sees finished tables.
     */
    private static final void initTables() throws InterruptedException {
        Object[] state = new Object[9];
        runStage(0, state);
        // Runs on the calling thread so the stack it scans includes the caller of decryptString.
        locateCallerIndex(state);
        KeySetupThread tableThread = new KeySetupThread(1, state);
        tableThread.start();
        // Stage 2's tables and S-box must exist before stage 6 uses the S-box.
        tableThread.join();
        KeySetupThread keyThread = new KeySetupThread(3, state);
        keyThread.start();
        KeySetupThread seedThread = new KeySetupThread(4, state);
        seedThread.start();
        // Stages 3 and 4 write disjoint slots, so they can run together; both must finish before
        // stages 7 and 8 touch slot 6.
        keyThread.join();
        seedThread.join();
        KeySetupThread receiverThread = new KeySetupThread(7, state);
        KeySetupThread senderThread = new KeySetupThread(8, state);
        receiverThread.start();
        senderThread.start();
        // Joining both threads ensures all four exchanges are done and seeds[0] and seeds[1] are
        // final.
        receiverThread.join();
        senderThread.join();
        sharedState = state;
    }

    /**
     * Scans the current stack for the first frame whose class name plus method name hashes to
     * targetHash and stores that frame's position in slot 7 for decryptString to reuse.
     */
    private static final void locateCallerIndex(Object[] state) {
        Object[] slots = state;
        int unused0 = 0;
        int unused1 = 0;
        int attempted = 0;
        Exception failure = null;
        while (true) {
            if (attempted != 0) {
                Exception lastFailure = failure;
                // Reached only when the scan itself threw; records 3 as the frame index.
                slots[7] = 3;
                return;
            }
            try {
                attempted = 2;
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                int length = stackTrace.length;
                int targetHash = -1215933586;
                // Frame 0 is skipped.
                for (int frame = 1; frame < length; frame++) {
                    StringBuilder builder = new StringBuilder();
                    int appended = 0;
                    Exception appendFailure = null;
                    try {
                        while (true) {
                            if (appended != 0) {
                                Exception lastAppendFailure = appendFailure;
                                Exception ignored = lastAppendFailure;
                                slots[7] = 4;
                                break;
                            }
                            try {
                                appended = 2;
                                builder = builder.append(stackTrace[frame].getClassName())
                                        .append(stackTrace[frame].getMethodName());
                                break;
                            } catch (Exception e) {
                                appendFailure = e;
                            }
                        }
                    } finally {
                        // Being in finally, the hash check runs even when appending threw, testing
                        // whatever the builder holds.
                        if (builder.toString().hashCode() == targetHash) {
                            slots[7] = frame;
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                failure = e;
                continue;
            }
            // Reached when no frame matched; slot 7 is left as the frame loop left it.
            return;
        }
    }

    /**
     * Decrypts encrypted in place and returns the result, using the stack frame at the index
     * stored in slot 7 and salt to pick the starting state.
     */
    static final String decryptString(Object encrypted, int salt) throws InterruptedException {
        LruCache localCache = cache;
        // The key is copied into a String before the array is overwritten below, so it holds the
        // encrypted text.
        String cacheKey = new String((char[]) encrypted);
        // A hit returns before setup, stack inspection or any change to encrypted.
        if (localCache.get(cacheKey) != null) {
            return (String) cache.get(cacheKey);
        }
        int tweak = salt;
        int scratch0 = 0;
        int scratch1 = 0;
        if (sharedState == null) {
            // Only happens while sharedState is null; afterwards every call goes straight to the
            // tables.
            initTables();
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The frame position found during setup indexes this call's stack, so the starting state
        // depends on which class and method sit at that depth.
        int callerHash = (stackTrace[((Integer) sharedState[7]).intValue()].getClassName()
                + stackTrace[((Integer) sharedState[7]).intValue()].getMethodName()).hashCode();
        int[] seeds = (int[]) sharedState[6];
        int s0 = callerHash ^ seeds[0];
        int s1 = callerHash ^ seeds[1];
        // Only the third word takes the salt, so two salts with the same caller differ in the
        // first block only through s2.
        int s2 = callerHash ^ seeds[2] ^ tweak;
        int s3 = callerHash ^ seeds[3];
        int[] roundKeys = (int[]) sharedState[5];
        int[] te0 = (int[]) sharedState[1];
        int[] te1 = (int[]) sharedState[2];
        int[] te2 = (int[]) sharedState[3];
        int[] te3 = (int[]) sharedState[4];
        byte[] sbox = (byte[]) sharedState[0];
        char[] chars = (char[]) encrypted;
        int attempts = 0;
        Exception failure = null;
        // Runs the body once; if it throws, the next pass breaks out and the chars processed so
        // far are returned as they stand.
        while (true) {
            if (attempts != 0) {
                Exception lastFailure = failure;
                break;
            }
            try {
                attempts++;
                int length = chars.length;
                int index = 0;
                while (index < length) {
                    // every eight chars the counter state is run through one block encryption
                    if (index % 8 == 0) {
                        int spare0 = 0;
                        int spare1 = 0;
                        int spare2 = 0;
                        int spare3 = 0;
                        // Initial key addition with round-key words 0 to 3.
                        int t0 = s0 ^ roundKeys[0];
                        int t1 = s1 ^ roundKeys[1];
                        int t2 = s2 ^ roundKeys[2];
                        int t3 = s3 ^ roundKeys[3];
                        int round;
                        int nextRound;
                        // Each pass does two table rounds, with keys at round and round + 4; round
                        // takes 4, 12, 20 and 28, which is eight rounds, and leaves round at 36.
                        for (round = 4; round < 36; round = nextRound + 4) {
                            int u0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff] ^ te3[t3 >>> 24]
                                    ^ roundKeys[round];
                            int u1 = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff] ^ te3[t0 >>> 24]
                                    ^ roundKeys[round + 1];
                            int u2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff] ^ te3[t1 >>> 24]
                                    ^ roundKeys[round + 2];
                            int u3 = te0[t3 & 0xff] ^ te1[t0 >> 8 & 0xff] ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24]
                                    ^ roundKeys[round + 3];
                            nextRound = round + 4;
                            t0 = te0[u0 & 0xff] ^ te1[u1 >> 8 & 0xff] ^ te2[u2 >> 16 & 0xff] ^ te3[u3 >>> 24]
                                    ^ roundKeys[nextRound];
                            t1 = te0[u1 & 0xff] ^ te1[u2 >> 8 & 0xff] ^ te2[u3 >> 16 & 0xff] ^ te3[u0 >>> 24]
                                    ^ roundKeys[nextRound + 1];
                            t2 = te0[u2 & 0xff] ^ te1[u3 >> 8 & 0xff] ^ te2[u0 >> 16 & 0xff] ^ te3[u1 >>> 24]
                                    ^ roundKeys[nextRound + 2];
                            t3 = te0[u3 & 0xff] ^ te1[u0 >> 8 & 0xff] ^ te2[u1 >> 16 & 0xff] ^ te3[u2 >>> 24]
                                    ^ roundKeys[nextRound + 3];
                        }
                        // Ninth table round, with words 36 to 39.
                        int u0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff] ^ te3[t3 >>> 24]
                                ^ roundKeys[round];
                        int u1 = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff] ^ te3[t0 >>> 24]
                                ^ roundKeys[round + 1];
                        int u2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff] ^ te3[t1 >>> 24]
                                ^ roundKeys[round + 2];
                        int u3 = te0[t3 & 0xff] ^ te1[t0 >> 8 & 0xff] ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24]
                                ^ roundKeys[round + 3];
                        // Final round uses the S-box alone with words 40 to 43. The result
                        // overwrites s0 to s3, so each eight-char block's keystream is the
                        // encryption of the previous block's output.
                        int lastRound = round + 4;
                        s0 = sbox[u0 & 0xff] & 0xff ^ (sbox[u1 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u3 >>> 24] << 24 ^ roundKeys[lastRound + 0];
                        s1 = sbox[u1 & 0xff] & 0xff ^ (sbox[u2 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u0 >>> 24] << 24 ^ roundKeys[lastRound + 1];
                        s2 = sbox[u2 & 0xff] & 0xff ^ (sbox[u3 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u1 >>> 24] << 24 ^ roundKeys[lastRound + 2];
                        s3 = sbox[u3 & 0xff] & 0xff ^ (sbox[u0 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u2 >>> 24] << 24 ^ roundKeys[lastRound + 3];
                    }
                    int applied = 0;
                    Exception charFailure = null;
                    while (true) {
                        if (applied == 0) {
                            try {
                                applied = 1;
                                // Chars 0 and 1 of each block use the high and low halves of s0, 2
                                // and 3 of s1, and so on; casting to char keeps the low 16 bits.
                                // Char 9, for example, takes 9 % 8 = 1, the low half of the s0
                                // computed at char 8.
                                switch (index % 8) {
                                    case 0:
                                        chars[index] = (char) (s0 >> 16 ^ chars[index]);
                                        break;
                                    case 1:
                                        chars[index] = (char) (s0 ^ chars[index]);
                                        break;
                                    case 2:
                                        chars[index] = (char) (s1 >> 16 ^ chars[index]);
                                        break;
                                    case 3:
                                        chars[index] = (char) (s1 ^ chars[index]);
                                        break;
                                    case 4:
                                        chars[index] = (char) (s2 >> 16 ^ chars[index]);
                                        break;
                                    case 5:
                                        chars[index] = (char) (s2 ^ chars[index]);
                                        break;
                                    case 6:
                                        chars[index] = (char) (s3 >> 16 ^ chars[index]);
                                        break;
                                    case 7:
                                        chars[index] = (char) (s3 ^ chars[index]);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                charFailure = e;
                                continue;
                            }
                        } else {
                            Exception lastCharFailure = charFailure;
                        }
                        index++;
                        break;
                    }
                }
            } catch (Exception e) {
                failure = e;
                continue;
            }
            break;
        }
        // encrypted now holds the plaintext as well, since the XOR was done in place.
        String decrypted = new String(chars);
        cache.put(cacheKey, decrypted);
        return decrypted;
    }

    /**
     * The cast to T is unchecked, so the compiler accepts throwing any Throwable without declaring
     * it; the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
