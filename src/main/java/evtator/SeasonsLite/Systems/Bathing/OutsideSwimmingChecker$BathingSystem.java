package evtator.SeasonsLite.Systems.Bathing;

import java.math.BigInteger;

import app.crypto.LruCache;

public class OutsideSwimmingChecker$BathingSystem extends Thread
  {
    private final int mode;
    private final Object[] args;
    private final static BigInteger[] exchange = new BigInteger[1];
    private static volatile LruCache cache = new LruCache(96);
    private static volatile Object[] tables;

    static final String decrypt(Object chars, int seed) {
        final String original = new String((char[])chars);
        if (cache.get(original) != null) {
            return (String)cache.get(original);
        }
        if (tables == null) {
            initTables();
        }
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        final int hashCode = (stackTrace[(int)tables[7]].getClassName() + stackTrace[(int)tables[7]].getMethodName()).hashCode();
        final int[] key = (int[])tables[6];
        int word0 = hashCode ^ key[0];
        int word1 = hashCode ^ key[1];
        int word2 = hashCode ^ key[2] ^ seed;
        int word3 = hashCode ^ key[3];
        final int[] roundKeys = (int[])tables[5];
        final int[] te0 = (int[])tables[1];
        final int[] te1 = (int[])tables[2];
        final int[] te2 = (int[])tables[3];
        final int[] te3 = (int[])tables[4];
        final byte[] sbox = (byte[])tables[0];
        final char[] text = (char[])chars;
        try {
            for (int i = 0; i < text.length; ++i) {
                if (i % 8 == 0) {
                    // encrypt the key stream block again for the next eight characters
                    int s0 = word0 ^ roundKeys[0];
                    int s1 = word1 ^ roundKeys[1];
                    int s2 = word2 ^ roundKeys[2];
                    int s3 = word3 ^ roundKeys[3];
                    int round;
                    for (round = 4; round < 36; round += 8) {
                        final int t0 = te0[s0 & 0xFF] ^ te1[s1 >> 8 & 0xFF] ^ te2[s2 >> 16 & 0xFF] ^ te3[s3 >>> 24] ^ roundKeys[round];
                        final int t1 = te0[s1 & 0xFF] ^ te1[s2 >> 8 & 0xFF] ^ te2[s3 >> 16 & 0xFF] ^ te3[s0 >>> 24] ^ roundKeys[round + 1];
                        final int t2 = te0[s2 & 0xFF] ^ te1[s3 >> 8 & 0xFF] ^ te2[s0 >> 16 & 0xFF] ^ te3[s1 >>> 24] ^ roundKeys[round + 2];
                        final int t3 = te0[s3 & 0xFF] ^ te1[s0 >> 8 & 0xFF] ^ te2[s1 >> 16 & 0xFF] ^ te3[s2 >>> 24] ^ roundKeys[round + 3];
                        s0 = te0[t0 & 0xFF] ^ te1[t1 >> 8 & 0xFF] ^ te2[t2 >> 16 & 0xFF] ^ te3[t3 >>> 24] ^ roundKeys[round + 4];
                        s1 = te0[t1 & 0xFF] ^ te1[t2 >> 8 & 0xFF] ^ te2[t3 >> 16 & 0xFF] ^ te3[t0 >>> 24] ^ roundKeys[round + 5];
                        s2 = te0[t2 & 0xFF] ^ te1[t3 >> 8 & 0xFF] ^ te2[t0 >> 16 & 0xFF] ^ te3[t1 >>> 24] ^ roundKeys[round + 6];
                        s3 = te0[t3 & 0xFF] ^ te1[t0 >> 8 & 0xFF] ^ te2[t1 >> 16 & 0xFF] ^ te3[t2 >>> 24] ^ roundKeys[round + 7];
                    }
                    final int t0 = te0[s0 & 0xFF] ^ te1[s1 >> 8 & 0xFF] ^ te2[s2 >> 16 & 0xFF] ^ te3[s3 >>> 24] ^ roundKeys[round];
                    final int t1 = te0[s1 & 0xFF] ^ te1[s2 >> 8 & 0xFF] ^ te2[s3 >> 16 & 0xFF] ^ te3[s0 >>> 24] ^ roundKeys[round + 1];
                    final int t2 = te0[s2 & 0xFF] ^ te1[s3 >> 8 & 0xFF] ^ te2[s0 >> 16 & 0xFF] ^ te3[s1 >>> 24] ^ roundKeys[round + 2];
                    final int t3 = te0[s3 & 0xFF] ^ te1[s0 >> 8 & 0xFF] ^ te2[s1 >> 16 & 0xFF] ^ te3[s2 >>> 24] ^ roundKeys[round + 3];
                    final int last = round + 4;
                    word0 = sbox[t0 & 0xFF] & 0xFF ^ (sbox[t1 >> 8 & 0xFF] & 0xFF) << 8
                            ^ (sbox[t2 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[t3 >>> 24] << 24 ^ roundKeys[last + 0];
                    word1 = sbox[t1 & 0xFF] & 0xFF ^ (sbox[t2 >> 8 & 0xFF] & 0xFF) << 8
                            ^ (sbox[t3 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[t0 >>> 24] << 24 ^ roundKeys[last + 1];
                    word2 = sbox[t2 & 0xFF] & 0xFF ^ (sbox[t3 >> 8 & 0xFF] & 0xFF) << 8
                            ^ (sbox[t0 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[t1 >>> 24] << 24 ^ roundKeys[last + 2];
                    word3 = sbox[t3 & 0xFF] & 0xFF ^ (sbox[t0 >> 8 & 0xFF] & 0xFF) << 8
                            ^ (sbox[t1 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[t2 >>> 24] << 24 ^ roundKeys[last + 3];
                }
                try {
                    switch (i % 8) {
                        case 0: {
                            text[i] = (char)(word0 >> 16 ^ text[i]);
                            break;
                        }
                        case 1: {
                            text[i] = (char)(word0 ^ text[i]);
                            break;
                        }
                        case 2: {
                            text[i] = (char)(word1 >> 16 ^ text[i]);
                            break;
                        }
                        case 3: {
                            text[i] = (char)(word1 ^ text[i]);
                            break;
                        }
                        case 4: {
                            text[i] = (char)(word2 >> 16 ^ text[i]);
                            break;
                        }
                        case 5: {
                            text[i] = (char)(word2 ^ text[i]);
                            break;
                        }
                        case 6: {
                            text[i] = (char)(word3 >> 16 ^ text[i]);
                            break;
                        }
                        case 7: {
                            text[i] = (char)(word3 ^ text[i]);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                catch (Exception ex) {
                    // the character stays as it is
                }
            }
        }
        catch (Exception ex) {
            // decoding stops at the first block that cannot be computed
        }
        final String result = new String(text);
        cache.put(original, result);
        return result;
    }

    OutsideSwimmingChecker$BathingSystem(final int mode, final Object[] args) {
        this.mode = mode;
        this.args = args;
    }
    
    @Override
    public void run() {
        runStage(mode, args);
    }
    
    private static final void initTables() {
        try {
            final Object[] tables = new Object[9];
            runStage(0, tables);
            findCallerFrame(tables);
            final OutsideSwimmingChecker$BathingSystem bathingSystem = new OutsideSwimmingChecker$BathingSystem(1, tables);
            bathingSystem.start();
            bathingSystem.join();
            final OutsideSwimmingChecker$BathingSystem bathingSystem2 = new OutsideSwimmingChecker$BathingSystem(3, tables);
            bathingSystem2.start();
            final OutsideSwimmingChecker$BathingSystem bathingSystem3 = new OutsideSwimmingChecker$BathingSystem(4, tables);
            bathingSystem3.start();
            bathingSystem2.join();
            bathingSystem3.join();
            final OutsideSwimmingChecker$BathingSystem bathingSystem4 = new OutsideSwimmingChecker$BathingSystem(7, tables);
            final OutsideSwimmingChecker$BathingSystem bathingSystem5 = new OutsideSwimmingChecker$BathingSystem(8, tables);
            bathingSystem4.start();
            bathingSystem5.start();
            bathingSystem4.join();
            bathingSystem5.join();
            OutsideSwimmingChecker$BathingSystem.tables = tables;
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    private static final void findCallerFrame(final Object[] array) {
        try {
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            final int callerHash = -777493279;
            for (int length = stackTrace.length, j = 1; j < length; ++j) {
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    stringBuilder = stringBuilder.append(stackTrace[j].getClassName())
                            .append(stackTrace[j].getMethodName());
                }
                catch (Exception ex) {
                    array[7] = 4;
                }
                finally {
                    if (stringBuilder.toString().hashCode() == callerHash) {
                        array[7] = j;
                        return;
                    }
                }
            }
        }
        catch (Exception ex) {
            array[7] = 3;
        }
    }
    
    private static final void runStage(final int stage, final Object state) {
        try {
            final Object[] array = (Object[])state;
            switch (stage) {
                case 0: {
                    array[0] = new byte[256];
                    array[1] = new int[256];
                    array[2] = new int[256];
                    array[3] = new int[256];
                    array[4] = new int[256];
                    break;
                }
                case 1: {
                    // powers of 3 in GF(2^8)
                    final int[] powers = new int[256];
                    int value = 1;
                    for (int i = 0; i < 256; ++i) {
                        powers[i] = value;
                        value ^= value << 1 ^ (value >>> 7) * 283;
                    }
                    array[8] = powers;
                    runStage(2, array);
                    break;
                }
                case 2: {
                    // S-box and the four rotated lookup tables
                    final byte[] sbox = (byte[])array[0];
                    sbox[0] = 99;
                    final int[] powers = (int[])array[8];
                    for (int i = 0; i < 255; ++i) {
                        final int power = powers[255 - i];
                        final int doubled = power | power << 8;
                        sbox[powers[i]] = (byte)(doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
                    }
                    final int[] te0 = (int[])array[1];
                    final int[] te1 = (int[])array[2];
                    final int[] te2 = (int[])array[3];
                    final int[] te3 = (int[])array[4];
                    for (int j = 0; j < 256; ++j) {
                        final int value = sbox[j] & 0xFF;
                        final int twice = value << 1 ^ (value >>> 7) * 283;
                        final int entry = ((value ^ twice) << 24 ^ value << 16 ^ value << 8 ^ twice) & ~0;
                        te0[j] = entry;
                        te1[j] = (entry << 8 | entry >>> -8);
                        te2[j] = (entry << 16 | entry >>> -16);
                        te3[j] = (entry << 24 | entry >>> -24);
                    }
                    break;
                }
                case 3: {
                    final char[] charArray = "".toCharArray();
                    final byte[] source = new byte[charArray.length * 2];
                    for (int k = 0; k < charArray.length; ++k) {
                        source[k * 2] = (byte)(charArray[k] & 0xFF);
                        source[k * 2 + 1] = (byte)((charArray[k] & 0xFF00) >> 8);
                    }
                    final char[] charArray2 = "".toCharArray();
                    final byte[] indices = new byte[charArray2.length * 2];
                    for (int k = 0; k < charArray2.length; ++k) {
                        indices[k * 2] = (byte)(charArray2[k] & 0xFF);
                        indices[k * 2 + 1] = (byte)((charArray2[k] & 0xFF00) >> 8);
                    }
                    final byte[] cipherKey = new byte[16];
                    try {
                        cipherKey[0] = source[indices[239] & 0xFF];
                        cipherKey[1] = source[indices[70] & 0xFF];
                        cipherKey[2] = source[indices[74] & 0xFF];
                        cipherKey[3] = source[indices[154] & 0xFF];
                        cipherKey[4] = source[indices[235] & 0xFF];
                        cipherKey[5] = source[indices[66] & 0xFF];
                        cipherKey[6] = source[indices[63] & 0xFF];
                        cipherKey[7] = source[indices[153] & 0xFF];
                    }
                    catch (Exception ex) {}
                    finally {
                        cipherKey[8] = source[indices[100] & 0xFF];
                        cipherKey[9] = source[indices[190] & 0xFF];
                        cipherKey[10] = source[indices[49] & 0xFF];
                        cipherKey[11] = source[indices[115] & 0xFF];
                        cipherKey[12] = source[indices[181] & 0xFF];
                        cipherKey[13] = source[indices[88] & 0xFF];
                        cipherKey[14] = source[indices[97] & 0xFF];
                        cipherKey[15] = source[indices[53] & 0xFF];
                    }
                    array[8] = cipherKey;
                    runStage(5, array);
                    break;
                }
                case 4: {
                    final int[] keyWords = new int[4];
                    keyWords[0] = 0x00000000;
                    keyWords[1] = 0x00000000;
                    keyWords[2] = 0x00000000;
                    keyWords[3] = 0x00000000;
                    final long timeBit = 0L ^ Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1L;
                    keyWords[2] ^= (int)timeBit;
                    array[6] = keyWords;
                    break;
                }
                case 5: {
                    final byte[] cipherKey = (byte[])array[8];
                    final int[] roundKeys = new int[(4 + 6 + 1) * 4];
                    int word = 0;
                    int offset = 0;
                    try {
                        while (offset < 16) {
                            roundKeys[(word >> 2) * 4 + word & 3] = cipherKey[offset] & 0xFF | (cipherKey[offset + 1] & 0xFF) << 8
                                    | (cipherKey[offset + 2] & 0xFF) << 16 | cipherKey[offset + 3] << 24;
                            offset += 4;
                            ++word;
                        }
                    }
                    catch (Exception ex) {}
                    array[5] = roundKeys;
                    runStage(6, array);
                    break;
                }
                case 6: {
                    // round constants, then the key expansion
                    final int[] roundConstants = new int[30];
                    int constant = 1;
                    for (int k = 0; k < 30; ++k) {
                        roundConstants[k] = constant;
                        constant = constant << 1 ^ (constant >>> 7) * 283;
                    }
                    final int[] roundKeys = (int[])array[5];
                    final byte[] sbox = (byte[])array[0];
                    for (int k = 4; k < 44; ++k) {
                        int temp = roundKeys[(k - 1 >> 2) * 4 + (k - 1 & 3)];
                        if (k % 4 == 0) {
                            temp = subWord(sbox, rotateRight(temp, 8)) ^ roundConstants[k / 4 - 1];
                        }
                        roundKeys[(k >> 2) * 4 + (k & 3)] = roundKeys[(k - 4 >> 2) * 4 + (k - 4 & 3)] ^ temp;
                    }
                    break;
                }
                case 7: {
                    // waits for the values published by stage 8
                    final BigInteger exponent = new BigInteger("", 16);
                    final BigInteger modulus = new BigInteger("", 36);
                    BigInteger shared = new BigInteger("", 36);
                    final BigInteger mask = new BigInteger("", 36);
                    BigInteger accumulator = new BigInteger("", 36);
                    int received = 0;
                    while (received < 4) {
                        for (int k = 0; k < 8; ++k) {
                            accumulator = accumulator.add(shared).xor(mask).modPow(exponent, modulus);
                        }
                        synchronized (exchange) {
                            while (exchange[0] == null) {
                                exchange.wait(5000L);
                            }
                            shared = shared.xor(exchange[0]);
                            exchange[0] = null;
                            ++received;
                        }
                    }
                    ((int[])array[6])[0] ^= accumulator.intValue();
                    break;
                }
                case 8: {
                    // publishes its values for stage 7
                    final BigInteger exponent = new BigInteger("", 16);
                    final BigInteger modulus = new BigInteger("", 36);
                    final BigInteger shared = new BigInteger("", 36);
                    final BigInteger mask = new BigInteger("", 36);
                    BigInteger accumulator = new BigInteger("", 36);
                    int sent = 0;
                    while (sent < 4) {
                        for (int k = 0; k < 8; ++k) {
                            accumulator = accumulator.add(shared).xor(mask).modPow(exponent, modulus);
                        }
                        while (true) {
                            Thread.yield();
                            synchronized (exchange) {
                                if (exchange[0] != null) {
                                    exchange.notifyAll();
                                    continue;
                                }
                                exchange[0] = accumulator;
                                exchange.notifyAll();
                                ++sent;
                                break;
                            }
                        }
                    }
                    ((int[])array[6])[1] ^= accumulator.intValue();
                    break;
                }
                default: {
                    break;
                }
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static final int rotateRight(final int value, final int distance) {
        return value >>> distance | value << -distance;
    }

    private static final int subWord(final byte[] sbox, final int word) {
        int result = sbox[10] << 16;
        try {
            result = sbox[word & 0xFF] & 0xFF | (sbox[word >> 8 & 0xFF] & 0xFF) << 8 | (sbox[word >> 16 & 0xFF] & 0xFF) << 16
                    | sbox[word >> 24 & 0xFF] << 24;
            return result;
        }
        catch (Throwable first) {
            try {
                return sbox[word & 0x7F] >> 8;
            }
            catch (Throwable second) {
                return result;
            }
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
