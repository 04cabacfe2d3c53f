package evtator.SeasonsLite.Weather;

import java.math.BigInteger;

import app.crypto.LruCache;

public class AesTableWorker extends Thread {
    private final int stage;
    private final Object[] args;
    private static final BigInteger[] handoff = new BigInteger[1];
    private static volatile Object[] sharedTables;
    // Caches decrypted strings so each one is only decrypted once per process.
    private static volatile LruCache stringCache = new LruCache<>(96);

    AesTableWorker(int stage, Object[] args) {
        this.stage = stage;
        this.args = args;
    }

    @Override
    public void run() {
        runStage(this.stage, this.args);
    }

    private static final void runStage(int stage, Object state) {
        try {
            Object[] tables = (Object[]) state;
            switch (stage) {
                case 0:
                    tables[0] = new byte[256];
                    tables[1] = new int[256];
                    tables[2] = new int[256];
                    tables[3] = new int[256];
                    tables[4] = new int[256];
                    break;
                case 1:
                    {
                        // Powers of 3 in GF(2^8)
                        int[] powers = new int[256];
                        int value = 1;
                        for (int index = 0; index < 256; index++) {
                            powers[index] = value;
                            value ^= value << 1 ^ (value >>> 7) * 283;
                        }
                        tables[8] = powers;
                        runStage(2, tables);
                        break;
                    }
                case 2:
                    {
                        byte[] sbox = (byte[]) tables[0];
                        sbox[0] = 99;
                        int[] powers = (int[]) tables[8];
                        for (int index = 0; index < 255; index++) {
                            int inverse = powers[255 - index];
                            int doubled = inverse | inverse << 8;
                            sbox[powers[index]] = (byte) (doubled
                                    ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
                        }
                        int[] te0 = (int[]) tables[1];
                        int[] te1 = (int[]) tables[2];
                        int[] te2 = (int[]) tables[3];
                        int[] te3 = (int[]) tables[4];
                        for (int index = 0; index < 256; index++) {
                            int value = sbox[index] & 0xff;
                            int times2 = value << 1 ^ (value >>> 7) * 283;
                            int word = ((value ^ times2) << 24 ^ value << 16 ^ value << 8 ^ times2) & ~0;
                            te0[index] = word;
                            te1[index] = word << 8 | word >>> -8;
                            te2[index] = word << 16 | word >>> -16;
                            te3[index] = word << 24 | word >>> -24;
                        }
                        break;
                    }
                case 3:
                    {
                        char[] keyChars = ""
                                .toCharArray();
                        byte[] keyBytes = new byte[keyChars.length * 2];
                        for (int index = 0; index < keyChars.length; index++) {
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
                            key[0] = keyBytes[indexBytes[215] & 0xff];
                            key[1] = keyBytes[indexBytes[77] & 0xff];
                            key[2] = keyBytes[indexBytes[1] & 0xff];
                            key[3] = keyBytes[indexBytes[108] & 0xff];
                            key[4] = keyBytes[indexBytes[63] & 0xff];
                            key[5] = keyBytes[indexBytes[126] & 0xff];
                            key[6] = keyBytes[indexBytes[117] & 0xff];
                            key[7] = keyBytes[indexBytes[35] & 0xff];
                        } catch (Exception ignored) {
                        } finally {
                            key[8] = keyBytes[indexBytes[254] & 0xff];
                            key[9] = keyBytes[indexBytes[11] & 0xff];
                            key[10] = keyBytes[indexBytes[130] & 0xff];
                            key[11] = keyBytes[indexBytes[68] & 0xff];
                            key[12] = keyBytes[indexBytes[127] & 0xff];
                            key[13] = keyBytes[indexBytes[93] & 0xff];
                            key[14] = keyBytes[indexBytes[65] & 0xff];
                            key[15] = keyBytes[indexBytes[179] & 0xff];
                        }
                        tables[8] = key;
                        runStage(5, tables);
                        break;
                    }
                case 4:
                    {
                        int[] nonce = new int[4];
                        nonce[0] = 1247280523;
                        nonce[1] = -838792151;
                        nonce[2] = -218635982;
                        nonce[3] = 66028116;
                        long flag = 0L ^ Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1L;
                        nonce[2] ^= (int) flag;
                        tables[6] = nonce;
                        break;
                    }
                case 5:
                    {
                        byte[] key = (byte[]) tables[8];
                        int[] roundKeys = new int[(4 + 6 + 1) * 4];
                        int word = 0;
                        int offset = 0;
                        try {
                            while (offset < 16) {
                                roundKeys[(word >> 2) * 4 + word & 3] = key[offset] & 0xff
                                        | (key[offset + 1] & 0xff) << 8
                                        | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                                offset += 4;
                                word++;
                            }
                        } catch (Exception ignored) {
                        }
                        tables[5] = roundKeys;
                        runStage(6, tables);
                        break;
                    }
                case 6:
                    {
                        // Key expansion
                        int[] rcon = new int[30];
                        int value = 1;
                        for (int index = 0; index < 30; index++) {
                            rcon[index] = value;
                            value = value << 1 ^ (value >>> 7) * 283;
                        }
                        int[] roundKeys = (int[]) tables[5];
                        byte[] sbox = (byte[]) tables[0];
                        int keyWords = 44;
                        for (int index = 4; index < keyWords; index++) {
                            int temp = roundKeys[(index - 1 >> 2) * 4 + (index - 1 & 3)];
                            if (index % 4 == 0) {
                                temp = sboxWord(sbox, rotateRight(temp, 8)) ^ rcon[index / 4 - 1];
                            }
                            roundKeys[(index >> 2) * 4 + (index & 3)] =
                                    roundKeys[(index - 4 >> 2) * 4 + (index - 4 & 3)] ^ temp;
                        }
                        break;
                    }
                case 7:
                    {
                        BigInteger[] slot = handoff;
                        BigInteger exponent = new BigInteger("", 16);
                        BigInteger modulus = new BigInteger("", 36);
                        BigInteger addend = new BigInteger("", 36);
                        BigInteger mask = new BigInteger("", 36);
                        BigInteger accumulator = new BigInteger("", 36);
                        int exchanges = 0;
                        while (exchanges != 4) {
                            for (int step = 0; step != 8; step++) {
                                accumulator = accumulator.add(addend).xor(mask).modPow(exponent, modulus);
                            }
                            // Wait for the value posted by the stage 8 worker
                            synchronized (slot) {
                                while (slot[0] == null) {
                                    slot.wait(5000);
                                }
                                addend = addend.xor(slot[0]);
                                slot[0] = null;
                                exchanges++;
                            }
                        }
                        ((int[]) tables[6])[0] ^= accumulator.intValue();
                        break;
                    }
                case 8:
                    {
                        BigInteger[] slot = handoff;
                        BigInteger exponent = new BigInteger("", 16);
                        BigInteger modulus = new BigInteger("", 36);
                        BigInteger addend = new BigInteger("", 36);
                        BigInteger mask = new BigInteger("", 36);
                        BigInteger accumulator = new BigInteger("", 36);
                        int exchanges = 0;
                        while (exchanges != 4) {
                            for (int step = 0; step != 8; step++) {
                                accumulator = accumulator.add(addend).xor(mask).modPow(exponent, modulus);
                            }
                            // Post the value once the stage 7 worker has taken the previous one
                            while (true) {
                                Thread.yield();
                                synchronized (slot) {
                                    if (slot[0] != null) {
                                        slot.notifyAll();
                                        continue;
                                    }
                                    slot[0] = accumulator;
                                    slot.notifyAll();
                                    exchanges++;
                                    break;
                                }
                            }
                        }
                        ((int[]) tables[6])[1] ^= accumulator.intValue();
                        break;
                    }
                default:
                    break;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static final int rotateRight(int n, int n2) {
        int unused = 0;
        int original = n;
        int result = n2;
        int high = result + original >> 24;
        if (0 == 0) {
            int flag = 3;
            result = n >>> n2 | n << -n2;
        } else {
            Object nothing = null;
            int counter = 0;
            if (counter == 0) {
                counter++;
                result = original + high;
            } else {
                Object other = null;
            }
        }
        return result;
    }

    private static final int sboxWord(byte[] sbox, int word) {
        int unused = 0;
        int result = sbox[10] << 16;
        int attempted = 0;
        Throwable failure = null;
        while (true) {
            if (attempted != 0) {
                Throwable previous = failure;
                int retried = 0;
                Throwable retryFailure = null;
                while (retried == 0) {
                    try {
                        retried = 2;
                        return sbox[word & 0x7f] >> 8;
                    } catch (Throwable t) {
                        retryFailure = t;
                    }
                }
                Throwable lastFailure = retryFailure;
                return result;
            }
            try {
                attempted = 3;
                result = sbox[word & 0xff] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8
                        | (sbox[word >> 16 & 0xff] & 0xff) << 16 | sbox[word >> 24 & 0xff] << 24;
                return result;
            } catch (Throwable t) {
                failure = t;
            }
        }
    }

    private static final void initTables() throws InterruptedException {
        Object[] tables = new Object[9];
        runStage(0, tables);
        recordCallerIndex(tables);
        AesTableWorker sboxWorker = new AesTableWorker(1, tables);
        sboxWorker.start();
        sboxWorker.join();
        AesTableWorker keyWorker = new AesTableWorker(3, tables);
        keyWorker.start();
        AesTableWorker nonceWorker = new AesTableWorker(4, tables);
        nonceWorker.start();
        keyWorker.join();
        nonceWorker.join();
        AesTableWorker receivingWorker = new AesTableWorker(7, tables);
        AesTableWorker sendingWorker = new AesTableWorker(8, tables);
        receivingWorker.start();
        sendingWorker.start();
        receivingWorker.join();
        sendingWorker.join();
        sharedTables = tables;
    }

    // Finds the stack frame whose class and method name hash to the expected value.
    private static final void recordCallerIndex(Object[] tables) {
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            int length = stackTrace.length;
            for (int i = 1; i < length; i++) {
                StringBuilder sb = new StringBuilder();
                try {
                    sb.append(stackTrace[i].getClassName()).append(stackTrace[i].getMethodName());
                } catch (Exception ignored) {
                    tables[7] = 4;
                } catch (Throwable th) {
                    if (sb.toString().hashCode() == -47025751) {
                        tables[7] = i;
                        return;
                    }
                    throw th;
                }
                if (sb.toString().hashCode() == -47025751) {
                    tables[7] = i;
                    return;
                }
            }
        } catch (Exception ignored) {
            tables[7] = 3;
        }
    }

    static final String decryptString(Object encrypted, int seed) throws InterruptedException {
        LruCache cache = stringCache;
        String cacheKey = new String((char[]) encrypted);
        if (cache.get(cacheKey) != null) {
            return (String) stringCache.get(cacheKey);
        }
        if (sharedTables == null) {
            initTables();
        }
        // The key stream depends on the calling class and method.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int hashCode = (stackTrace[((Integer) sharedTables[7]).intValue()].getClassName()
                + stackTrace[((Integer) sharedTables[7]).intValue()].getMethodName()).hashCode();
        int[] nonce = (int[]) sharedTables[6];
        int block0 = hashCode ^ nonce[0];
        int block1 = hashCode ^ nonce[1];
        int block2 = hashCode ^ nonce[2] ^ seed;
        int block3 = hashCode ^ nonce[3];
        int[] roundKeys = (int[]) sharedTables[5];
        int[] te0 = (int[]) sharedTables[1];
        int[] te1 = (int[]) sharedTables[2];
        int[] te2 = (int[]) sharedTables[3];
        int[] te3 = (int[]) sharedTables[4];
        byte[] sbox = (byte[]) sharedTables[0];
        char[] chars = (char[]) encrypted;
        try {
            int length = chars.length;
            for (int index = 0; index < length; index++) {
                if (index % 8 == 0) {
                    // Encrypt the current block to get the key stream for the next 8 chars
                    int t0 = block0 ^ roundKeys[0];
                    int t1 = block1 ^ roundKeys[1];
                    int t2 = block2 ^ roundKeys[2];
                    int t3 = block3 ^ roundKeys[3];
                    int round;
                    int next;
                    for (round = 4; round < 36; round = next + 4) {
                        int u0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff] ^ te3[t3 >>> 24]
                                ^ roundKeys[round];
                        int u1 = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff] ^ te3[t0 >>> 24]
                                ^ roundKeys[round + 1];
                        int u2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff] ^ te3[t1 >>> 24]
                                ^ roundKeys[round + 2];
                        int u3 = te0[t3 & 0xff] ^ te1[t0 >> 8 & 0xff] ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24]
                                ^ roundKeys[round + 3];
                        next = round + 4;
                        t0 = te0[u0 & 0xff] ^ te1[u1 >> 8 & 0xff] ^ te2[u2 >> 16 & 0xff] ^ te3[u3 >>> 24]
                                ^ roundKeys[next];
                        t1 = te0[u1 & 0xff] ^ te1[u2 >> 8 & 0xff] ^ te2[u3 >> 16 & 0xff] ^ te3[u0 >>> 24]
                                ^ roundKeys[next + 1];
                        t2 = te0[u2 & 0xff] ^ te1[u3 >> 8 & 0xff] ^ te2[u0 >> 16 & 0xff] ^ te3[u1 >>> 24]
                                ^ roundKeys[next + 2];
                        t3 = te0[u3 & 0xff] ^ te1[u0 >> 8 & 0xff] ^ te2[u1 >> 16 & 0xff] ^ te3[u2 >>> 24]
                                ^ roundKeys[next + 3];
                    }
                    int u0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff] ^ te3[t3 >>> 24]
                            ^ roundKeys[round];
                    int u1 = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff] ^ te3[t0 >>> 24]
                            ^ roundKeys[round + 1];
                    int u2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff] ^ te3[t1 >>> 24]
                            ^ roundKeys[round + 2];
                    int u3 = te0[t3 & 0xff] ^ te1[t0 >> 8 & 0xff] ^ te2[t1 >> 16 & 0xff] ^ te3[t2 >>> 24]
                            ^ roundKeys[round + 3];
                    int last = round + 4;
                    block0 = sbox[u0 & 0xff] & 0xff ^ (sbox[u1 >> 8 & 0xff] & 0xff) << 8
                            ^ (sbox[u2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u3 >>> 24] << 24 ^ roundKeys[last + 0];
                    block1 = sbox[u1 & 0xff] & 0xff ^ (sbox[u2 >> 8 & 0xff] & 0xff) << 8
                            ^ (sbox[u3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u0 >>> 24] << 24 ^ roundKeys[last + 1];
                    block2 = sbox[u2 & 0xff] & 0xff ^ (sbox[u3 >> 8 & 0xff] & 0xff) << 8
                            ^ (sbox[u0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u1 >>> 24] << 24 ^ roundKeys[last + 2];
                    block3 = sbox[u3 & 0xff] & 0xff ^ (sbox[u0 >> 8 & 0xff] & 0xff) << 8
                            ^ (sbox[u1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u2 >>> 24] << 24 ^ roundKeys[last + 3];
                }
                try {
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
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        String decrypted = new String(chars);
        stringCache.put(cacheKey, decrypted);
        return decrypted;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
