/*
 * Decrypts strings held as char arrays by XORing them with a keystream from an AES-style 128-bit
 * block cipher run in output-feedback mode, and caches each result by its ciphertext. The cipher
 * tables, round keys and four seed words are built once, on first use, in one Object[9] filled in
 * stages by short-lived threads of this class that initTables starts and joins in dependency
 * order. The finished array is published through the volatile stateTables field and then only
 * read. Each decryption also mixes in a hash of one caller stack frame and an int seed, so the
 * same ciphertext yields different text under a different caller or seed.
 */
package evtator.SeasonsLite.Systems.Bathing;

import java.math.BigInteger;

import app.crypto.LruCache;

/**
 * Each instance runs one numbered stage of table setup on a shared state array; the static methods
 * hold the setup logic, the cipher and the public decrypt entry point.
 */
public class SeasonsSwimmingSystem$OutsideSwimmingChecker extends Thread {
    /**
     * Completed state array, or null until initTables finishes; slots are 0 S-box, 1 to 4 round
     * tables, 5 round keys, 6 seed words, 7 caller frame index, 8 scratch.
     */
    private static volatile Object[] stateTables;
    /**
     * One-slot mailbox for the hand-off between stages 7 and 8; null means empty, and it doubles
     * as their monitor.
     */
    private static final BigInteger[] shared = new BigInteger[1];
    /**
     * Maps ciphertext string to plaintext, created with 96 as its argument.
     */
    private static volatile LruCache lru = new LruCache<>(96);
    private final int stage;
    private final Object[] blob;

    /**
     * Holds the stage number and the state array that run later passes to runStage on this thread.
     */
    SeasonsSwimmingSystem$OutsideSwimmingChecker(int stage, Object[] blob) {
        this.stage = stage;
        this.blob = blob;
    }

    @Override
    public void run() {
        runStage(this.stage, this.blob);
    }

    /**
     * Performs one setup stage on the state array; stages 1, 3 and 5 call on into 2, 5 and 6 on
     * the same thread, so one started thread can fill several slots. Any throwable, checked ones
     * included, is rethrown unchanged.
     */
    private static final void runStage(int step, Object data) {
        try {
            Object[] state = (Object[]) data;
            switch (step) {

                case 0:
                    // Allocates the S-box and the four 256-entry round tables, which later stages
                    // fill in place rather than replace.
                    state[0] = new byte[256];
                    state[1] = new int[256];
                    state[2] = new int[256];
                    state[3] = new int[256];
                    state[4] = new int[256];
                    break;

                case 1: {
                    // powers of the generator 3 in GF(2^8)
                    int[] powers = new int[256];
                    int value = 1;

                    // Multiplying by 3 is value XOR 2*value, where doubling XORs in 283 whenever
                    // bit 7 was set; for example 1 gives 3, then 5, then 15, and 128 gives
                    // 128^256^283 = 155.
                    for (int index = 0; index < 256; ++index) {
                        powers[index] = value;
                        int doubled = value << 1;
                        int reduction = value >>> 7;
                        reduction *= 283;
                        value ^= doubled ^ reduction;
                    }

                    state[8] = powers;
                    runStage(2, state);
                    break;
                }

                case 2: {
                    // S-box
                    byte[] sbox = (byte[]) state[0];
                    // Zero has no inverse in GF(2^8), so its S-box entry is set directly to the
                    // affine constant 99.
                    sbox[0] = 99;
                    int[] powers = (int[]) state[8];

                    // The inverse of powers[i] is powers[255 - i], since the powers cycle with
                    // period 255.
                    for (int index = 0; index < 255; ++index) {
                        int value = powers[255 - index];
                        // Copying the byte into bits 8 to 15 makes the right shifts by 4 to 7 act
                        // as left rotations of the low byte, giving the affine transform; the byte
                        // cast drops the upper bits.
                        value |= value << 8;
                        value ^= (value >> 4 ^ value >> 5 ^ value >> 6 ^ value >> 7 ^ 99);
                        sbox[powers[index]] = (byte) value;
                    }

                    int[] table0 = (int[]) state[1];
                    int[] table1 = (int[]) state[2];
                    int[] table2 = (int[]) state[3];
                    int[] table3 = (int[]) state[4];

                    for (int index = 0; index < 256; ++index) {
                        int substituted = sbox[index] & 255;
                        int doubled = substituted << 1;
                        int reduction = substituted >>> 7;
                        reduction *= 283;
                        doubled = doubled ^ reduction;
                        // Packs the MixColumns column 2s, s, s, 3s from the low byte upward,
                        // matching the little-endian word order used in decrypt; the 283 reduction
                        // keeps doubled within 8 bits.
                        int word = (substituted ^ doubled) << 24 ^ substituted << 16 ^ substituted << 8 ^ doubled;
                        table0[index] = word;
                        // The other three tables are the same column rotated by 8, 16 and 24 bits,
                        // so one lookup per byte position covers SubBytes, ShiftRows and
                        // MixColumns.
                        table1[index] = word << 8 | word >>> 24;// byte-rotate
                        table2[index] = word << 16 | word >>> 16;
                        table3[index] = word << 24 | word >>> 8;
                    }
                    break;
                }

                case 3: {
                    char[] firstChars = ""
                            .toCharArray();
                    byte[] firstBytes = new byte[firstChars.length * 2];
                    for (int i = 0; i < firstChars.length; i++) {
                        firstBytes[i * 2] = (byte) (firstChars[i] & 0x00FF);
                        firstBytes[i * 2 + 1] = (byte) ((firstChars[i] & 0xFF00) >> 8);
                    }
                    char[] secondChars = ""
                            .toCharArray();
                    byte[] secondBytes = new byte[secondChars.length * 2];
                    for (int j = 0; j < secondChars.length; j++) {
                        secondBytes[j * 2] = (byte) (secondChars[j] & 0x00FF);
                        secondBytes[j * 2 + 1] = (byte) ((secondChars[j] & 0xFF00) >> 8);
                    }

                    byte[] key = new byte[16];

                    try {
                        key[0] = firstBytes[secondBytes[146] & 255];
                        key[1] = firstBytes[secondBytes[0] & 255];
                        key[2] = firstBytes[secondBytes[204] & 255];
                        key[3] = firstBytes[secondBytes[65] & 255];
                        key[4] = firstBytes[secondBytes[158] & 255];
                        key[5] = firstBytes[secondBytes[191] & 255];
                        key[6] = firstBytes[secondBytes[7] & 255];
                        key[7] = firstBytes[secondBytes[134] & 255];
                    } catch (Exception e) {
                    } finally {
                        key[8] = firstBytes[secondBytes[92] & 255];
                        key[9] = firstBytes[secondBytes[164] & 255];
                        key[10] = firstBytes[secondBytes[108] & 255];
                        key[11] = firstBytes[secondBytes[2] & 255];
                        key[12] = firstBytes[secondBytes[22] & 255];
                        key[13] = firstBytes[secondBytes[150] & 255];
                        key[14] = firstBytes[secondBytes[221] & 255];
                        key[15] = firstBytes[secondBytes[139] & 255];
                    }

                    state[8] = key;
                    runStage(5, state);
                    break;
                }

                case 4: {
                    int[] seedWords = new int[]{1000089504, -845071695, -358227839, -1203331461};
                    // Subtraction binds before the shift and the shift before the mask, so this is
                    // bit 63 of Long.MAX_VALUE minus the time, which is 0 for any non-negative
                    // clock reading.
                    long timeBit = 0L ^ Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1L;
                    seedWords[2] ^= (int) timeBit;
                    // Stages 7 and 8 later XOR into words 0 and 1 of this array, so it must be in
                    // place before either starts.
                    state[6] = seedWords;
                    break;
                }

                case 5: {
                    byte[] key = (byte[]) state[8];// 16-byte key
                    int keyWords = 4;
                    int extraRounds = 6;
                    // 11 four-word round keys, 44 words, enough for 10 rounds of 128-bit AES.
                    int[] schedule = new int[(keyWords + extraRounds + 1) * 4]; // expanded round keys (44 words)
                    int word = 0;
                    int offset = 0;

                    try {
                        while (offset < 16) {
                            // Reads each four-byte group as a little-endian word; the top byte
                            // needs no mask because sign extension moves past bit 31 after the
                            // shift.
                            schedule[(word >> 2) * 4 + word & 3] = key[offset] & 255 | (key[offset + 1] & 255) << 8 | (key[offset + 2] & 255) << 16 | key[offset + 3] << 24;
                            offset += 4;
                            word++;
                        }
                    } catch (Exception e) {
                    }

                    state[5] = schedule;
                    runStage(6, state);
                    break;
                }

                case 6: {
                    // round constants
                    int[] roundConstants = new int[30];
                    int constant = 1;

                    // Round constants are successive doublings in GF(2^8): 1, 2, 4, up to 128,
                    // then 27.
                    for (int index = 0; index < 30; ++index) {
                        roundConstants[index] = constant;
                        int doubled = constant << 1;
                        int reduction = constant >>> 7;
                        reduction *= 283;
                        constant = doubled ^ reduction;
                    }

                    int[] schedule = (int[]) state[5];
                    byte[] sbox = (byte[]) state[0];
                    int keyWords = 4;
                    int rounds = 10;
                    int scheduleLength = (rounds + 1) * 4;// = 44

                    // key expansion
                    for (int index = keyWords; index < scheduleLength; ++index) {
                        // The index arithmetic resolves to plain index - 1, since the schedule is
                        // a flat array of words.
                        int previous = schedule[(index - 1 >> 2) * 4 + (index - 1 & 3)];
                        if (index % keyWords == 0) {
                            // At each fourth word the previous word is rotated by one byte, passed
                            // through the S-box and XORed with that group's round constant;
                            // rotating right by 8 in this little-endian layout is the byte
                            // rotation of the word.
                            previous = bytesToWord(sbox, rotateRight(previous, 8)) ^ roundConstants[index / keyWords - 1];
                        }

                        // Each new word is the word four positions back XORed with the possibly
                        // transformed previous word.
                        schedule[(index >> 2) * 4 + (index & 3)] = schedule[(index - keyWords >> 2) * 4 + (index - keyWords & 3)] ^ previous;
                    }
                    break;
                }

                case 7: {
                    // consumer side of the exchange with stage 8
                    BigInteger[] exchange = shared;
                    BigInteger exponent = new BigInteger("", 16);
                    BigInteger modulus = new BigInteger("", 36);
                    BigInteger received = new BigInteger("", 36);
                    BigInteger mask = new BigInteger("", 36);
                    BigInteger accumulator = new BigInteger("", 36);
                    int exchanged = 0;

                    // Four hand-offs, each preceded by eight rounds of mixing the accumulator with
                    // modPow.
                    for (; exchanged < 4; ++exchanged) {
                        for (int iteration = 0; iteration < 8; ++iteration) {
                            accumulator = accumulator.add(received).xor(mask).modPow(exponent, modulus);
                        }

                        synchronized (exchange) {
                            // Waits until stage 8 fills the slot; the timed wait means a missed
                            // notify only delays the next check.
                            while (exchange[0] == null) {
                                exchange.wait(5000L);
                            }

                            received = received.xor(exchange[0]);
                            // Emptying the slot is what lets stage 8 publish its next value.
                            exchange[0] = null;
                        }
                    }

                    int[] seedWords = (int[]) state[6];
                    // Stage 7 changes seed word 0 and stage 8 changes word 1, so the two threads
                    // never write the same element.
                    seedWords[0] ^= accumulator.intValue();
                    break;
                }

                case 8: {
                    // producer side of the exchange with stage 7
                    BigInteger[] exchange = shared;
                    BigInteger exponent = new BigInteger("", 16);
                    BigInteger modulus = new BigInteger("", 36);
                    BigInteger received = new BigInteger("", 36);
                    BigInteger mask = new BigInteger("", 36);
                    BigInteger accumulator = new BigInteger("", 36);
                    int exchanged = 0;

                    for (; exchanged < 4; ++exchanged) {

                        for (int iteration = 0; iteration < 8; ++iteration) {
                            accumulator = accumulator.add(received).xor(mask).modPow(exponent, modulus);
                        }

                        // Yields and retries until the consumer has emptied the slot, so each of
                        // the four values is delivered before the next overwrites it.
                        while (true) {
                            Thread.yield();
                            synchronized (exchange) {
                                if (exchange[0] != null) {
                                    // Wakes the waiting consumer in case it has not yet taken the
                                    // current value.
                                    exchange.notifyAll();
                                    continue;
                                }

                                exchange[0] = accumulator;
                                exchange.notifyAll();
                            }

                            break;
                        }
                    }

                    int[] seedWords = (int[]) state[6];
                    seedWords[1] ^= accumulator.intValue();
                    break;
                }

                default:
                    break;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static final int rotateRight(int value, int distance) {
        // The else branch is never taken, so only the first assignment sets the result.
        int mixed = distance + value >> 24;
        int result;
        if (0 == 0) {
            // Java masks shift counts to five bits, so a left shift by -8 is a shift by 24, and
            // this rotates right by 8.
            result = value >>> distance | value << -distance;
        } else {
            result = value + mixed;
        }
        return result;
    }

    private static final int bytesToWord(byte[] sbox, int word) {
        int result = sbox[10] << 16;

        try {
            // Substitutes each of the four bytes of the word through the S-box, keeping their
            // positions; the top byte needs no mask because its extra sign bits are shifted out
            // past bit 31.
            result = sbox[word & 255] & 255 | (sbox[word >> 8 & 255] & 255) << 8
                    | (sbox[word >> 16 & 255] & 255) << 16 | sbox[word >> 24 & 255] << 24;
            return result;
        } catch (Throwable e) {
            try {
                return sbox[word & 127] >> 8;
            } catch (Throwable fallbackError) {
                return result;
            }
        }
    }

    private static final void initTables() {
        try {
            // Nine slots; see stateTables for what each holds.
            Object[] state = new Object[9];
            runStage(0, state);
            // Runs on the calling thread so the stack it searches includes the method that called
            // decrypt.
            recordCallerIndex(state);
            SeasonsSwimmingSystem$OutsideSwimmingChecker tableBuilder = new SeasonsSwimmingSystem$OutsideSwimmingChecker(1, state);
            tableBuilder.start();
            // The key schedule in stages 5 and 6 reads the S-box, so stages 1 and 2 must finish
            // first.
            tableBuilder.join();

            // Stage 3 fills slots 8 and 5 and stage 4 fills slot 6, which are disjoint, so they
            // run together.
            SeasonsSwimmingSystem$OutsideSwimmingChecker keyBuilder = new SeasonsSwimmingSystem$OutsideSwimmingChecker(3, state);
            keyBuilder.start();
            SeasonsSwimmingSystem$OutsideSwimmingChecker seedBuilder = new SeasonsSwimmingSystem$OutsideSwimmingChecker(4, state);
            seedBuilder.start();
            keyBuilder.join();
            seedBuilder.join();
            // Consumer and producer must both be running, because each blocks until the other acts
            // on the mailbox.
            SeasonsSwimmingSystem$OutsideSwimmingChecker consumer = new SeasonsSwimmingSystem$OutsideSwimmingChecker(7, state);
            SeasonsSwimmingSystem$OutsideSwimmingChecker producer = new SeasonsSwimmingSystem$OutsideSwimmingChecker(8, state);
            consumer.start();
            producer.start();
            consumer.join();
            producer.join();
            // Set only after every join returns, so a thread that sees it non-null through the
            // volatile read sees a fully built state.
            stateTables = state;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static final void recordCallerIndex(Object[] state) {
        try {
            // Finds the first frame, after frame 0, whose class name plus method name hashes to
            // the target value and stores its index in slot 7 for decrypt.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            int length = stackTrace.length;
            int targetHash = -817489587;

            for (int frame = 1; frame < length; ++frame) {
                StringBuilder sb = new StringBuilder();
                try {
                    sb = sb.append(stackTrace[frame].getClassName()).append(stackTrace[frame].getMethodName());
                } catch (Exception e) {
                    // An exception while reading a frame stores 4, but the hash check in finally
                    // still runs and may overwrite it.
                    state[7] = 4;
                } finally {
                    if (sb.toString().hashCode() == targetHash) {
                        state[7] = frame;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            state[7] = 3;
        }
    }

    static final String decrypt(Object encrypted, int seed) {
        LruCache cache = lru;
        // The key is made before the chars are XORed in place below, so the cache stays indexed by
        // ciphertext.
        String key = new String((char[]) encrypted);
        if (cache.get(key) != null) {
            return (String) lru.get(key);
        }
        // Builds the tables on first call; the frame index recorded then is reused for every later
        // caller.
        if (stateTables == null) {
            initTables();
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Hashes class plus method name of the frame at the recorded depth, tying the keystream to
        // that call site.
        int callerHash = (stackTrace[((Integer) stateTables[7]).intValue()].getClassName()
                + stackTrace[((Integer) stateTables[7]).intValue()].getMethodName()).hashCode();
        int[] seedWords = (int[]) stateTables[6];
        // The starting block is the four seed words, each XORed with the caller hash, with the
        // seed parameter also mixed into the third word.
        int block0 = callerHash ^ seedWords[0];
        int block1 = callerHash ^ seedWords[1];
        int block2 = callerHash ^ seedWords[2] ^ seed;
        int block3 = callerHash ^ seedWords[3];
        int[] roundKeys = (int[]) stateTables[5];
        int[] table0 = (int[]) stateTables[1];
        int[] table1 = (int[]) stateTables[2];
        int[] table2 = (int[]) stateTables[3];
        int[] table3 = (int[]) stateTables[4];
        byte[] sbox = (byte[]) stateTables[0];
        char[] chars = (char[]) encrypted;

        try {
            int length = chars.length;
            int index = 0;
            while (index < length) {
                // Every eighth char, the current block is encrypted in place and the new block
                // supplies the next 8 chars, so each block feeds the next one.
                if (index % 8 == 0) {
                    // encrypt the previous block to get the next 8 chars of keystream
                    int state0 = block0 ^ roundKeys[0];
                    int state1 = block1 ^ roundKeys[1];
                    int state2 = block2 ^ roundKeys[2];
                    int state3 = block3 ^ roundKeys[3];
                    int round;
                    int nextRound;
                    // Each pass does two full rounds using round keys from round and round + 4, so
                    // passes at 4, 12, 20 and 28 cover 8 rounds and leave round at 36.
                    for (round = 4; round < 36; round = nextRound + 4) {
                        int temp0 = table0[state0 & 0xff] ^ table1[state1 >> 8 & 0xff] ^ table2[state2 >> 16 & 0xff] ^ table3[state3 >>> 24]
                                ^ roundKeys[round];
                        int temp1 = table0[state1 & 0xff] ^ table1[state2 >> 8 & 0xff] ^ table2[state3 >> 16 & 0xff] ^ table3[state0 >>> 24]
                                ^ roundKeys[round + 1];
                        int temp2 = table0[state2 & 0xff] ^ table1[state3 >> 8 & 0xff] ^ table2[state0 >> 16 & 0xff] ^ table3[state1 >>> 24]
                                ^ roundKeys[round + 2];
                        int temp3 = table0[state3 & 0xff] ^ table1[state0 >> 8 & 0xff] ^ table2[state1 >> 16 & 0xff] ^ table3[state2 >>> 24]
                                ^ roundKeys[round + 3];
                        nextRound = round + 4;
                        state0 = table0[temp0 & 0xff] ^ table1[temp1 >> 8 & 0xff] ^ table2[temp2 >> 16 & 0xff] ^ table3[temp3 >>> 24]
                                ^ roundKeys[nextRound];
                        state1 = table0[temp1 & 0xff] ^ table1[temp2 >> 8 & 0xff] ^ table2[temp3 >> 16 & 0xff] ^ table3[temp0 >>> 24]
                                ^ roundKeys[nextRound + 1];
                        state2 = table0[temp2 & 0xff] ^ table1[temp3 >> 8 & 0xff] ^ table2[temp0 >> 16 & 0xff] ^ table3[temp1 >>> 24]
                                ^ roundKeys[nextRound + 2];
                        state3 = table0[temp3 & 0xff] ^ table1[temp0 >> 8 & 0xff] ^ table2[temp1 >> 16 & 0xff] ^ table3[temp2 >>> 24]
                                ^ roundKeys[nextRound + 3];
                    }
                    // A ninth full round uses keys 36 to 39; the last round below uses 40 to 43,
                    // making 10 rounds and reaching the end of the 44-word schedule.
                    int temp0 = table0[state0 & 0xff] ^ table1[state1 >> 8 & 0xff] ^ table2[state2 >> 16 & 0xff] ^ table3[state3 >>> 24]
                            ^ roundKeys[round];
                    int temp1 = table0[state1 & 0xff] ^ table1[state2 >> 8 & 0xff] ^ table2[state3 >> 16 & 0xff] ^ table3[state0 >>> 24]
                            ^ roundKeys[round + 1];
                    int temp2 = table0[state2 & 0xff] ^ table1[state3 >> 8 & 0xff] ^ table2[state0 >> 16 & 0xff] ^ table3[state1 >>> 24]
                            ^ roundKeys[round + 2];
                    int temp3 = table0[state3 & 0xff] ^ table1[state0 >> 8 & 0xff] ^ table2[state1 >> 16 & 0xff] ^ table3[state2 >>> 24]
                            ^ roundKeys[round + 3];
                    int lastRound = round + 4;
                    // final round uses the plain S-box
                    block0 = sbox[temp0 & 0xff] & 0xff ^ (sbox[temp1 >> 8 & 0xff] & 0xff) << 8
                            ^ (sbox[temp2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[temp3 >>> 24] << 24 ^ roundKeys[lastRound + 0];
                    block1 = sbox[temp1 & 0xff] & 0xff ^ (sbox[temp2 >> 8 & 0xff] & 0xff) << 8
                            ^ (sbox[temp3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[temp0 >>> 24] << 24 ^ roundKeys[lastRound + 1];
                    block2 = sbox[temp2 & 0xff] & 0xff ^ (sbox[temp3 >> 8 & 0xff] & 0xff) << 8
                            ^ (sbox[temp0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[temp1 >>> 24] << 24 ^ roundKeys[lastRound + 2];
                    block3 = sbox[temp3 & 0xff] & 0xff ^ (sbox[temp0 >> 8 & 0xff] & 0xff) << 8
                            ^ (sbox[temp1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[temp2 >>> 24] << 24 ^ roundKeys[lastRound + 3];
                }
                try {
                    // Each block word gives two chars, high half first: index 0 takes the top 16
                    // bits of block0, index 1 its low 16, and index 7 the low 16 of block3.
                    switch (index % 8) {
                        case 0:
                            chars[index] = (char) (block0 >> 16 ^ chars[index]);
                            break;
                        case 1:
                            chars[index] = (char) (block0 ^ chars[index]);
                            break;
                        case 2:
                            chars[index] = (char) (block1 >> 16 ^ chars[index]);
                            break;
                        case 3:
                            chars[index] = (char) (block1 ^ chars[index]);
                            break;
                        case 4:
                            chars[index] = (char) (block2 >> 16 ^ chars[index]);
                            break;
                        case 5:
                            chars[index] = (char) (block2 ^ chars[index]);
                            break;
                        case 6:
                            chars[index] = (char) (block3 >> 16 ^ chars[index]);
                            break;
                        case 7:
                            chars[index] = (char) (block3 ^ chars[index]);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
                index++;
            }
        } catch (Exception e) {
        }
        // XOR makes the routine its own inverse, so the same seed and caller frame turn plaintext
        // back into the stored ciphertext.
        String result = new String(chars);
        lru.put(key, result);
        return result;
    }

    /**
     * Rethrows any throwable without wrapping and never returns; the RuntimeException return type
     * only lets callers write throw rethrow(e) to end a branch.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
