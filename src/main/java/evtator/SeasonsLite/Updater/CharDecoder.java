package evtator.SeasonsLite.Updater;

import java.math.BigInteger;

import app.crypto.LruCache;

public class CharDecoder extends Thread {
    private final int taskId;
    private final Object[] taskData;
    private static volatile Object[] sharedTables;
    private static final BigInteger[] bigIntSlots = new BigInteger[1];

    private static volatile LruCache stringCache = new LruCache<>(96);

    CharDecoder(int taskId, Object[] data) {
        this.taskId = taskId;
        this.taskData = data;
    }

    @Override
    public void run() {
        CharDecoder.runTask(this.taskId, this.taskData);
    }

    private static final void runTask(int taskId, Object data) {
        try {
            Object[] tables = (Object[]) data;

            switch (taskId) {
                case 0: { // allocate the S-box and the T tables
                    tables[0] = new byte[256]; // SBox
                    tables[1] = new int[256];  // T0 (encrypt)
                    tables[2] = new int[256];  // T1
                    tables[3] = new int[256];  // T2
                    tables[4] = new int[256];  // T3
                    break;
                }

                case 1: { // build the table of powers of 3 in GF(2^8)
                    int[] expTable = new int[256];
                    int c = 1;

                    for (int i = 0; i < 256; ++i) {
                        expTable[i] = c;
                        c = c ^ ((c << 1) ^ (((c >>> 7) * 283)));
                    }

                    tables[8] = expTable;
                    CharDecoder.runTask(2, tables);
                    break;
                }

                case 2: { // compute SBox and derived tables (T0-T3), store in tables[0-4]
                    byte[] sBox = (byte[]) tables[0];
                    int[] expTable = (int[]) tables[8];

                    // Treat SBox[0] = 0x63 as fixed (standard AES SBox first element)
                    sBox[0] = (byte) 0x63;

                    // Compute remaining SBox entries from the power table (inverse = 3^(255-i))
                    for (int i = 0; i < 255; ++i) {
                        int inv = expTable[255 - i];
                        int x = inv | (inv << 8);
                        int xf = x ^ (x >> 4) ^ (x >> 5) ^ (x >> 6) ^ (x >> 7);
                        sBox[expTable[i]] = (byte) (0x63 ^ xf);
                    }

                    // Compute T0-T3 tables (packed rotations)
                    int[] t0 = (int[]) tables[1];
                    int[] t1 = (int[]) tables[2];
                    int[] t2 = (int[]) tables[3];
                    int[] t3 = (int[]) tables[4];

                    for (int i = 0; i < 256; ++i) {
                        int s = sBox[i] & 0xFF;
                        int s2 = (s << 1) ^ ((s >>> 7) * 283);
                        int s3 = s ^ s2;
                        int combined = (s3 << 24) ^ (s << 16) ^ (s << 8) ^ s2;
                        t0[i] = combined;
                        t1[i] = (combined << 8) | (combined >>> 24);
                        t2[i] = (combined << 16) | (combined >>> 16);
                        t3[i] = (combined << 24) | (combined >>> 8);
                    }

                    break;
                }

                case 3: { // derive the 16 key bytes by indexing one embedded string with another
                    char[] subKey = "".toCharArray();
                    byte[] subKeyBytes = new byte[subKey.length * 2];
                    for (int i = 0; i < subKey.length; ++i) {
                        subKeyBytes[i * 2] = (byte) (subKey[i] & 0xFF);
                        subKeyBytes[i * 2 + 1] = (byte) ((subKey[i] & 0xFF00) >> 8);
                    }

                    char[] subData = "".toCharArray();
                    byte[] subDataBytes = new byte[subData.length * 2];
                    for (int i = 0; i < subData.length; ++i) {
                        subDataBytes[i * 2] = (byte) (subData[i] & 0xFF);
                        subDataBytes[i * 2 + 1] = (byte) ((subData[i] & 0xFF00) >> 8);
                    }

                    byte[] dynKeyBytes = new byte[16];
                    try {
                        dynKeyBytes[0] = subKeyBytes[subDataBytes[115] & 0xFF];
                        dynKeyBytes[1] = subKeyBytes[subDataBytes[134] & 0xFF];
                        dynKeyBytes[2] = subKeyBytes[subDataBytes[14] & 0xFF];
                        dynKeyBytes[3] = subKeyBytes[subDataBytes[214] & 0xFF];
                        dynKeyBytes[4] = subKeyBytes[subDataBytes[185] & 0xFF];
                        dynKeyBytes[5] = subKeyBytes[subDataBytes[116] & 0xFF];
                        dynKeyBytes[6] = subKeyBytes[subDataBytes[143] & 0xFF];
                        dynKeyBytes[7] = subKeyBytes[subDataBytes[181] & 0xFF];
                    } catch (Exception e1) {
                    } finally {
                        // Second half is filled even if the first half failed
                        dynKeyBytes[8] = subKeyBytes[subDataBytes[76] & 0xFF];
                        dynKeyBytes[9] = subKeyBytes[subDataBytes[202] & 0xFF];
                        dynKeyBytes[10] = subKeyBytes[subDataBytes[47] & 0xFF];
                        dynKeyBytes[11] = subKeyBytes[subDataBytes[227] & 0xFF];
                        dynKeyBytes[12] = subKeyBytes[subDataBytes[127] & 0xFF];
                        dynKeyBytes[13] = subKeyBytes[subDataBytes[62] & 0xFF];
                        dynKeyBytes[14] = subKeyBytes[subDataBytes[132] & 0xFF];
                        dynKeyBytes[15] = subKeyBytes[subDataBytes[226] & 0xFF];
                    }

                    tables[8] = dynKeyBytes; // Dynamic key bytes
                    CharDecoder.runTask(5, tables);
                    break;
                }

                case 4: { // init heapTable with XOR-encoded values

                    int[] heapTable = new int[]{346943669, 1448973692, 137507930, -1980412339};

                    // Flag is 1 only when the clock value exceeds Long.MAX_VALUE's range (sign bit set)
                    final long currentTime = System.currentTimeMillis();
                    final long maxTime = Long.MAX_VALUE - currentTime;
                    long obfuscation = 0L ^ ((maxTime >> 63) & 1L);

                    // XOR obfuscation into heapTable[2]
                    heapTable[2] ^= (int) obfuscation;

                    tables[6] = heapTable;
                    break;
                }

                case 5: { // load the key bytes into the first four key words
                    byte[] keyBytes = (byte[]) tables[8];

                    // 10 rounds need 11 round keys of 4 words each
                    int expandedSize = (4 + 6 + 1) * 4; // 44 ints
                    int[] expandedKey = new int[expandedSize];

                    int ki = 0;
                    int ki_byte = 0;

                    // Convert key bytes to int words in little-endian order
                    try {
                        while (ki_byte < 16) {
                            expandedKey[((ki >> 2) * 4 + ki) & 3] =
                                    (keyBytes[ki_byte] & 0xFF)
                                            | ((keyBytes[ki_byte + 1] & 0xFF) << 8)
                                            | ((keyBytes[ki_byte + 2] & 0xFF) << 16)
                                            | (keyBytes[ki_byte + 3] << 24);
                            ki_byte += 4;
                            ++ki;
                        }
                    } catch (Exception e1) {
                    }

                    tables[5] = expandedKey;
                    CharDecoder.runTask(6, tables);
                    break;
                }

                case 6: { // compute RCON (round constants) and expand the key
                    int[] rconTable = new int[30];
                    int rcon = 1;
                    for (int i = 0; i < 30; ++i) {
                        rconTable[i] = rcon;
                        rcon = (rcon << 1) ^ ((rcon >>> 7) * 283);
                    }

                    // Key expansion loop
                    int[] expandedKey = (int[]) tables[5];
                    byte[] sBox = (byte[]) tables[0];
                    int numWords = 4 * (4 + 6 + 1); // 44

                    for (int i = 4; i < numWords; ++i) {
                        int temp = expandedKey[(((i - 1) >> 2) * 4) + ((i - 1) & 3)];

                        if (i % 4 == 0) {
                            // RotWord + SubWord + RCON
                            temp = CharDecoder.subWord(sBox, CharDecoder.rotateRight(temp, 8)) ^ rconTable[(i / 4) - 1];
                        }

                        expandedKey[((i >> 2) * 4) + (i & 3)] =
                                expandedKey[(((i - 4) >> 2) * 4) + ((i - 4) & 3)] ^ temp;
                    }
                    break;
                }

                case 7: { // chain task A: consumes the values published by task B
                    BigInteger[] handoff = bigIntSlots;
                    BigInteger exponent = new BigInteger("", 16);

                    BigInteger modulus = new BigInteger("", 36);
                    BigInteger addend = new BigInteger("", 36);
                    BigInteger mask = new BigInteger("", 36);
                    BigInteger accumulator = new BigInteger("", 36);

                    for (int i = 0; i < 4; ++i) {
                        for (int j = 0; j < 8; ++j) {
                            accumulator = accumulator.add(addend).xor(mask).modPow(exponent, modulus);
                        }

                        synchronized (handoff) {
                            // Wait for task B to set handoff[0]
                            while (handoff[0] == null) {
                                handoff.wait(5000L);
                            }

                            addend = addend.xor(handoff[0]);
                            handoff[0] = null;
                        }
                    }

                    // XOR result into heapTable[0]
                    int[] heapTable = (int[]) tables[6];
                    heapTable[0] ^= accumulator.intValue();
                    break;
                }

                case 8: { // chain task B: publishes its value after each chunk
                    BigInteger[] handoff = bigIntSlots;
                    BigInteger exponent = new BigInteger("", 16);

                    BigInteger modulus = new BigInteger("", 36);
                    BigInteger addend = new BigInteger("", 36);
                    BigInteger mask = new BigInteger("", 36);
                    BigInteger accumulator = new BigInteger("", 36);

                    for (int i = 0; i < 4; ++i) {
                        for (int j = 0; j < 8; ++j) {
                            accumulator = accumulator.add(addend).xor(mask).modPow(exponent, modulus);
                        }

                        // Wait until task A has consumed the previous value, then publish
                        task8Handoff:
                        while (true) {
                            Thread.yield();
                            synchronized (handoff) {
                                if (handoff[0] != null) {
                                    handoff.notifyAll();
                                    continue;
                                }
                                handoff[0] = accumulator;
                                handoff.notifyAll();
                                break task8Handoff;
                            }
                        }
                    }

                    // XOR result into heapTable[1]
                    int[] heapTable = (int[]) tables[6];
                    heapTable[1] ^= accumulator.intValue();
                    break;
                }

                default:
                    break;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rotate right 32-bit value.
     */
    private static final int rotateRight(int value, int n) {
        return (value >>> n) | (value << (32 - n));
    }

    /**
     * Apply SBox to each byte of a 32-bit word.
     */
    private static final int subWord(byte[] sBox, int word) {
        int fallback = sBox[10] << 16;
        try {
            return (sBox[word & 0xFF] & 0xFF)
                    | ((sBox[(word >> 8) & 0xFF] & 0xFF) << 8)
                    | ((sBox[(word >> 16) & 0xFF] & 0xFF) << 16)
                    | (sBox[(word >> 24) & 0xFF] << 24);
        } catch (Throwable t) {
            try {
                return (sBox[word & 127] >> 8);
            } catch (Throwable t2) {
                return fallback;
            }
        }
    }


    /**
     * Initialize decryption tables using worker threads. Computes SBox, key expansion, and heapTable.
     */
    private static final void initTables() {
        try {
            Object[] tables = new Object[9];

            // Allocate S-box and T tables
            CharDecoder.runTask(0, (Object) tables);

            // Capture the index of the calling frame
            CharDecoder.storeCallerIndex(tables);

            // Chain: compute SBox, key, then XOR heapTable
            CharDecoder t1 = new CharDecoder(1, tables); // computes SBox + T0-T3 tables
            t1.start();
            t1.join();
            CharDecoder t3 = new CharDecoder(3, tables); // derives the key bytes and expands the key
            t3.start();
            CharDecoder t4 = new CharDecoder(4, tables); // initHeapTable - sets heapTable[0-3]
            t4.start();
            t3.join();
            t4.join();

            // Tasks 7 and 8 exchange values and XOR their results into heapTable
            t4 = new CharDecoder(7, tables);
            CharDecoder t8 = new CharDecoder(8, tables);
            t4.start();
            t8.start();
            t4.join();
            t8.join();

            sharedTables = tables;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Stores the stack index of the frame whose class+method hash matches into tables[7].
     */
    @SuppressWarnings("finally")
    private static final void storeCallerIndex(Object[] tables) {
        int hashTarget = 75159611;

        try {
            StackTraceElement[] frames = Thread.currentThread().getStackTrace();
            int len = frames.length;
            for (int i = 1; i < len; i++) {
                StringBuilder builder = new StringBuilder();
                try {
                    try {
                        builder = builder.append(frames[i].getClassName())
                                .append(frames[i].getMethodName());
                    } catch (Exception e) {
                        tables[7] = (Object) 4;
                    }
                } finally {
                    if (builder.toString().hashCode() == hashTarget) {
                        tables[7] = (Object) i;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            tables[7] = (Object) 3;
        }
    }

    /**
     * Decrypt a string by XOR with an AES-128 keystream seeded from the caller's class and method.
     * Checks the cache first.
     */
    static final String decryptString(Object byteKey, int offset) {
        LruCache strCache = stringCache;
        String strKey = new String((char[]) byteKey);

        // Check cache
        if (strCache.get(strKey) != null) return (String) stringCache.get(strKey);

        // Initialize tables if needed
        if (sharedTables == null) CharDecoder.initTables();

        // Derive the initial state from class+method hash
        StackTraceElement[] frames = Thread.currentThread().getStackTrace();
        String frameClass = frames[(int) sharedTables[7]].getClassName()
                + frames[(int) sharedTables[7]].getMethodName();
        int callerHash = frameClass.hashCode();

        int[] h = (int[]) sharedTables[6];

        // XOR with heap values
        int t0 = callerHash ^ h[0];
        int t1 = callerHash ^ h[1];
        int t2 = callerHash ^ h[2] ^ offset;
        int t3 = callerHash ^ h[3];

        // Unpack lookup tables
        int[] keyTable = (int[]) sharedTables[5];
        int[] td0 = (int[]) sharedTables[1];
        int[] td1 = (int[]) sharedTables[2];
        int[] td2 = (int[]) sharedTables[3];
        int[] td3 = (int[]) sharedTables[4];

        byte[] sBox = (byte[]) sharedTables[0];

        // Decrypt each character
        char[] ciphertext = (char[]) byteKey;
        try {
            int length = ciphertext.length;
            for (int charIdx = 0; charIdx < length; ++charIdx) {
                if (charIdx % 8 == 0) {
                    // Encrypt the 128-bit state (4 ints) to get the next 8 keystream chars
                    int a, b, c, d, k;
                    int ai0 = 0, ai1 = 0, ai2 = 0, ai3 = 0;
                    int lz0 = 0, lz1 = 0, lz2 = 0, lz3 = 0;

                    // XOR with key schedule
                    a = t0 ^ keyTable[0];
                    b = t1 ^ keyTable[1];
                    c = t2 ^ keyTable[2];
                    d = t3 ^ keyTable[3];

                    // 8 full rounds, two per iteration
                    for (k = 4; k < 4 * 9; k += 8) {
                        ai0 = td0[a & 0xFF] ^ td1[(b >> 8) & 0xFF] ^ td2[(c >> 16) & 0xFF] ^ td3[d >>> 24] ^ keyTable[k];
                        ai1 = td0[b & 0xFF] ^ td1[(c >> 8) & 0xFF] ^ td2[(d >> 16) & 0xFF] ^ td3[a >>> 24] ^ keyTable[k + 1];
                        ai2 = td0[c & 0xFF] ^ td1[(d >> 8) & 0xFF] ^ td2[(a >> 16) & 0xFF] ^ td3[b >>> 24] ^ keyTable[k + 2];
                        ai3 = td0[d & 0xFF] ^ td1[(a >> 8) & 0xFF] ^ td2[(b >> 16) & 0xFF] ^ td3[c >>> 24] ^ keyTable[k + 3];
                        a = td0[ai0 & 0xFF] ^ td1[(ai1 >> 8) & 0xFF] ^ td2[(ai2 >> 16) & 0xFF] ^ td3[ai3 >>> 24] ^ keyTable[k + 4];
                        b = td0[ai1 & 0xFF] ^ td1[(ai2 >> 8) & 0xFF] ^ td2[(ai3 >> 16) & 0xFF] ^ td3[ai0 >>> 24] ^ keyTable[k + 5];
                        c = td0[ai2 & 0xFF] ^ td1[(ai3 >> 8) & 0xFF] ^ td2[(ai0 >> 16) & 0xFF] ^ td3[ai1 >>> 24] ^ keyTable[k + 6];
                        d = td0[ai3 & 0xFF] ^ td1[(ai0 >> 8) & 0xFF] ^ td2[(ai1 >> 16) & 0xFF] ^ td3[ai2 >>> 24] ^ keyTable[k + 7];
                    }

                    // Ninth full round
                    lz0 = td0[a & 0xFF] ^ td1[(b >> 8) & 0xFF] ^ td2[(c >> 16) & 0xFF] ^ td3[d >>> 24] ^ keyTable[k];
                    lz1 = td0[b & 0xFF] ^ td1[(c >> 8) & 0xFF] ^ td2[(d >> 16) & 0xFF] ^ td3[a >>> 24] ^ keyTable[k + 1];
                    lz2 = td0[c & 0xFF] ^ td1[(d >> 8) & 0xFF] ^ td2[(a >> 16) & 0xFF] ^ td3[b >>> 24] ^ keyTable[k + 2];
                    lz3 = td0[d & 0xFF] ^ td1[(a >> 8) & 0xFF] ^ td2[(b >> 16) & 0xFF] ^ td3[c >>> 24] ^ keyTable[k + 3];

                    // Final round: SBox substitution without column mixing
                    t0 = (sBox[lz0 & 0xFF] & 0xFF)
                            ^ ((sBox[(lz1 >> 8) & 0xFF] & 0xFF) << 8)
                            ^ ((sBox[(lz2 >> 16) & 0xFF] & 0xFF) << 16)
                            ^ (sBox[lz3 >>> 24] << 24)
                            ^ keyTable[k + 4];
                    t1 = (sBox[lz1 & 0xFF] & 0xFF)
                            ^ ((sBox[(lz2 >> 8) & 0xFF] & 0xFF) << 8)
                            ^ ((sBox[(lz3 >> 16) & 0xFF] & 0xFF) << 16)
                            ^ (sBox[lz0 >>> 24] << 24)
                            ^ keyTable[k + 5];
                    t2 = (sBox[lz2 & 0xFF] & 0xFF)
                            ^ ((sBox[(lz3 >> 8) & 0xFF] & 0xFF) << 8)
                            ^ ((sBox[(lz0 >> 16) & 0xFF] & 0xFF) << 16)
                            ^ (sBox[lz1 >>> 24] << 24)
                            ^ keyTable[k + 6];
                    t3 = (sBox[lz3 & 0xFF] & 0xFF)
                            ^ ((sBox[(lz0 >> 8) & 0xFF] & 0xFF) << 8)
                            ^ ((sBox[(lz1 >> 16) & 0xFF] & 0xFF) << 16)
                            ^ (sBox[lz2 >>> 24] << 24)
                            ^ keyTable[k + 7];
                }

                // XOR ciphertext with keystream char
                try {
                    switch (charIdx % 8) {
                        case 0:
                            ciphertext[charIdx] ^= (char) (t0 >> 16);
                            break;
                        case 1:
                            ciphertext[charIdx] ^= (char) t0;
                            break;
                        case 2:
                            ciphertext[charIdx] ^= (char) (t1 >> 16);
                            break;
                        case 3:
                            ciphertext[charIdx] ^= (char) t1;
                            break;
                        case 4:
                            ciphertext[charIdx] ^= (char) (t2 >> 16);
                            break;
                        case 5:
                            ciphertext[charIdx] ^= (char) t2;
                            break;
                        case 6:
                            ciphertext[charIdx] ^= (char) (t3 >> 16);
                            break;
                        case 7:
                            ciphertext[charIdx] ^= (char) t3;
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Skip this character
                }
            }
        } catch (Exception e) {
            // Stop decrypting; keep what has been decoded so far
        }

        // Cache and return result
        String decrypted = new String(ciphertext);
        strCache.put(strKey, decrypted);
        return decrypted;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
