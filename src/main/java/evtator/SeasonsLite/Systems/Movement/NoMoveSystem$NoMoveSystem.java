package evtator.SeasonsLite.Systems.Movement;

import java.math.BigInteger;

import app.crypto.LruCache;

public class NoMoveSystem$NoMoveSystem extends Thread {
    private static volatile Object[] cipherTables;
    private final int stage;
    private final Object[] stageData;
    private static final BigInteger[] mailbox;
    private static volatile LruCache cache;

    NoMoveSystem$NoMoveSystem(int stage, Object[] stageData) {
        this.stage = stage;
        this.stageData = stageData;
    }

    @Override
    public void run() {
        runStage(this.stage, this.stageData);
    }

    private static final void runStage(int stage, Object data) {
        try {
            Object[] tables = (Object[])data;
            switch (stage) {
                case 0: {
                    tables[0] = new byte[256];
                    tables[1] = new int[256];
                    tables[2] = new int[256];
                    tables[3] = new int[256];
                    tables[4] = new int[256];
                    break;
                }
                case 1: {
                    // powers of 3 in GF(2^8), used to build the S-box
                    int[] powers = new int[256];
                    int value = 1;
                    for (int i = 0; i < 256; ++i) {
                        powers[i] = value;
                        value ^= value << 1 ^ (value >>> 7) * 283;
                    }
                    tables[8] = powers;
                    NoMoveSystem$NoMoveSystem.runStage(2, tables);
                    break;
                }
                case 2: {
                    byte[] sbox = (byte[])tables[0];
                    sbox[0] = 99;
                    int[] powers = (int[])tables[8];
                    for (int i = 0; i < 255; ++i) {
                        int p = powers[255 - i];
                        int q = p | p << 8;
                        sbox[powers[i]] = (byte)(q ^ (q >> 4 ^ q >> 5 ^ q >> 6 ^ q >> 7) ^ 0x63);
                    }
                    int[] t0 = (int[])tables[1];
                    int[] t1 = (int[])tables[2];
                    int[] t2 = (int[])tables[3];
                    int[] t3 = (int[])tables[4];
                    for (int i = 0; i < 256; ++i) {
                        int x0 = sbox[i] & 0xFF;
                        int x1 = x0 << 1 ^ (x0 >>> 7) * 283;
                        int w = ((x0 ^ x1) << 24 ^ x0 << 16 ^ x0 << 8 ^ x1) & 0xFFFFFFFF;
                        t0[i] = w;
                        t1[i] = w << 8 | w >>> 24;
                        t2[i] = w << 16 | w >>> 16;
                        t3[i] = w << 24 | w >>> 8;
                    }
                    break;
                }
                case 3: {
                    char[] keyChars = "".toCharArray();
                    byte[] keyBytes = new byte[keyChars.length * 2];
                    for (int i = 0; i < keyChars.length; ++i) {
                        keyBytes[i * 2] = (byte)(keyChars[i] & 0xFF);
                        keyBytes[i * 2 + 1] = (byte)((keyChars[i] & 0xFF00) >> 8);
                    }
                    char[] refChars = "".toCharArray();
                    byte[] refBytes = new byte[refChars.length * 2];
                    for (int i = 0; i < refChars.length; ++i) {
                        refBytes[i * 2] = (byte)(refChars[i] & 0xFF);
                        refBytes[i * 2 + 1] = (byte)((refChars[i] & 0xFF00) >> 8);
                    }
                    byte[] key = new byte[16];
                    try {
                        key[0] = keyBytes[refBytes[44] & 0xFF];
                        key[1] = keyBytes[refBytes[243] & 0xFF];
                        key[2] = keyBytes[refBytes[49] & 0xFF];
                        key[3] = keyBytes[refBytes[188] & 0xFF];
                        key[4] = keyBytes[refBytes[75] & 0xFF];
                        key[5] = keyBytes[refBytes[78] & 0xFF];
                        key[6] = keyBytes[refBytes[86] & 0xFF];
                        key[7] = keyBytes[refBytes[176] & 0xFF];
                    }
                    catch (Exception ignored) {}
                    finally {
                        key[8] = keyBytes[refBytes[132] & 0xFF];
                        key[9] = keyBytes[refBytes[189] & 0xFF];
                        key[10] = keyBytes[refBytes[10] & 0xFF];
                        key[11] = keyBytes[refBytes[32] & 0xFF];
                        key[12] = keyBytes[refBytes[219] & 0xFF];
                        key[13] = keyBytes[refBytes[151] & 0xFF];
                        key[14] = keyBytes[refBytes[173] & 0xFF];
                        key[15] = keyBytes[refBytes[167] & 0xFF];
                    }
                    tables[8] = key;
                    NoMoveSystem$NoMoveSystem.runStage(5, tables);
                    break;
                }
                case 4: {
                    int[] seed = new int[]{0, 0, 0, 0};
                    seed[2] = (int)((long)seed[2] ^ (Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1));
                    tables[6] = seed;
                    break;
                }
                case 5: {
                    byte[] key = (byte[])tables[8];
                    int[] roundKeys = new int[4 * (10 + 1)];
                    int i = 0;
                    try {
                        for (int j = 0; j < 16; ++i, j += 4) {
                            roundKeys[(i >> 2) * 4 + (i & 3)] = key[j] & 0xFF | (key[j + 1] & 0xFF) << 8 | (key[j + 2] & 0xFF) << 16 | key[j + 3] << 24;
                        }
                    }
                    catch (Exception ignored) {}
                    tables[5] = roundKeys;
                    NoMoveSystem$NoMoveSystem.runStage(6, tables);
                    break;
                }
                case 6: {
                    // AES-128 key expansion
                    int[] roundConstants = new int[30];
                    int rcon = 1;
                    for (int i = 0; i < 30; ++i) {
                        roundConstants[i] = rcon;
                        rcon = rcon << 1 ^ (rcon >>> 7) * 283;
                    }
                    int[] roundKeys = (int[])tables[5];
                    byte[] sbox = (byte[])tables[0];
                    for (int i = 4; i < 44; ++i) {
                        int tempRoundKeys = roundKeys[(i - 1 >> 2) * 4 + (i - 1 & 3)];
                        if (i % 4 == 0) {
                            tempRoundKeys = NoMoveSystem$NoMoveSystem.substituteWord(sbox, NoMoveSystem$NoMoveSystem.rotateRight(tempRoundKeys, 8)) ^ roundConstants[i / 4 - 1];
                        }
                        roundKeys[(i >> 2) * 4 + (i & 3)] = roundKeys[(i - 4 >> 2) * 4 + (i - 4 & 3)] ^ tempRoundKeys;
                    }
                    break;
                }
                case 7: {
                    // consumer side of the mailbox handshake with stage 8
                    BigInteger[] mailbox = NoMoveSystem$NoMoveSystem.mailbox;
                    BigInteger exponent = new BigInteger("", 16);
                    BigInteger modulus = new BigInteger("", 36);
                    BigInteger base = new BigInteger("", 36);
                    BigInteger mask = new BigInteger("", 36);
                    BigInteger acc = new BigInteger("", 36);
                    for (int round = 0; round < 4; ++round) {
                        for (int i = 0; i < 8; ++i) {
                            acc = acc.add(base).xor(mask).modPow(exponent, modulus);
                        }
                        synchronized (mailbox) {
                            while (mailbox[0] == null) {
                                mailbox.wait(5000L);
                            }
                            base = base.xor(mailbox[0]);
                            mailbox[0] = null;
                        }
                    }
                    ((int[])tables[6])[0] = ((int[])tables[6])[0] ^ acc.intValue();
                    break;
                }
                case 8: {
                    // producer side of the mailbox handshake with stage 7
                    BigInteger[] mailbox = NoMoveSystem$NoMoveSystem.mailbox;
                    BigInteger exponent = new BigInteger("", 16);
                    BigInteger modulus = new BigInteger("", 36);
                    BigInteger base = new BigInteger("", 36);
                    BigInteger mask = new BigInteger("", 36);
                    BigInteger acc = new BigInteger("", 36);
                    for (int round = 0; round < 4; ++round) {
                        for (int i = 0; i < 8; ++i) {
                            acc = acc.add(base).xor(mask).modPow(exponent, modulus);
                        }
                        while (true) {
                            Thread.yield();
                            synchronized (mailbox) {
                                if (mailbox[0] != null) {
                                    mailbox.notifyAll();
                                    continue;
                                }
                                mailbox[0] = acc;
                                mailbox.notifyAll();
                                break;
                            }
                        }
                    }
                    ((int[])tables[6])[1] = ((int[])tables[6])[1] ^ acc.intValue();
                    break;
                }
                default:
                    break;
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static final int rotateRight(int value, int amount) {
        return value >>> amount | value << -amount;
    }

    private static final int substituteWord(byte[] sbox, int word) {
        int fallback = sbox[10] << 16;
        try {
            return (sbox[word & 0xFF] & 0xFF | (sbox[word >> 8 & 0xFF] & 0xFF) << 8 | (sbox[word >> 16 & 0xFF] & 0xFF) << 16 | sbox[word >> 24 & 0xFF] << 24) & 0xFFFFFFFF;
        }
        catch (Throwable firstError) {
            try {
                return sbox[word & 0x7F] >> 8;
            }
            catch (Throwable secondError) {
                return fallback;
            }
        }
    }

    private static final void initTables() {
        try {
            Object[] tables = new Object[9];
            NoMoveSystem$NoMoveSystem.runStage(0, tables);
            NoMoveSystem$NoMoveSystem.findCallerIndex(tables);
            NoMoveSystem$NoMoveSystem aesT = new NoMoveSystem$NoMoveSystem(1, tables);
            aesT.start();
            aesT.join();
            NoMoveSystem$NoMoveSystem secret = new NoMoveSystem$NoMoveSystem(3, tables);
            secret.start();
            NoMoveSystem$NoMoveSystem seed = new NoMoveSystem$NoMoveSystem(4, tables);
            seed.start();
            secret.join();
            seed.join();
            NoMoveSystem$NoMoveSystem consumer = new NoMoveSystem$NoMoveSystem(7, tables);
            NoMoveSystem$NoMoveSystem producer = new NoMoveSystem$NoMoveSystem(8, tables);
            consumer.start();
            producer.start();
            consumer.join();
            producer.join();
            cipherTables = tables;
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static final void findCallerIndex(Object[] tables) {
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (int i = 1; i < stackTrace.length; ++i) {
                StringBuilder builder = new StringBuilder();
                try {
                    builder.append(stackTrace[i].getClassName()).append(stackTrace[i].getMethodName());
                }
                catch (Exception exception) {
                    tables[7] = 4;
                }
                finally {
                    if (builder.toString().hashCode() == 818458205) {
                        tables[7] = i;
                        return;
                    }
                }
            }
        }
        catch (Exception exception) {
            tables[7] = 3;
        }
    }

    static final String decryptString(Object encrypted, int marker) {
        String key = new String((char[])encrypted);
        if (cache.get(key) != null) return (String)cache.get(key);
        int internalMarker = marker;
        if (cipherTables == null) {
            NoMoveSystem$NoMoveSystem.initTables();
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int callerIndex = (Integer)cipherTables[7];
        int hash = (stackTrace[callerIndex].getClassName() + stackTrace[callerIndex].getMethodName()).hashCode();
        int[] sessionKeys = (int[])cipherTables[6];
        int rk0 = hash ^ sessionKeys[0];
        int rk1 = hash ^ sessionKeys[1];
        int rk2 = hash ^ sessionKeys[2] ^ internalMarker;
        int rk3 = hash ^ sessionKeys[3];
        int[] roundKeys = (int[])cipherTables[5];
        int[] t0 = (int[])cipherTables[1];
        int[] t1 = (int[])cipherTables[2];
        int[] t2 = (int[])cipherTables[3];
        int[] t3 = (int[])cipherTables[4];
        byte[] sbox = (byte[])cipherTables[0];
        char[] chars = (char[])encrypted;
        try {
            for (int i = 0; i < chars.length; ++i) {
                // every 8 chars the keystream block is encrypted again to refill it
                if (i % 8 == 0) {
                    int s0 = rk0 ^ roundKeys[0];
                    int s1 = rk1 ^ roundKeys[1];
                    int s2 = rk2 ^ roundKeys[2];
                    int s3 = rk3 ^ roundKeys[3];
                    int round;
                    for (round = 4; round < 36; round += 8) {
                        int t0i = t0[s0 & 0xFF] ^ t1[s1 >> 8 & 0xFF] ^ t2[s2 >> 16 & 0xFF] ^ t3[s3 >>> 24] ^ roundKeys[round];
                        int t1i = t0[s1 & 0xFF] ^ t1[s2 >> 8 & 0xFF] ^ t2[s3 >> 16 & 0xFF] ^ t3[s0 >>> 24] ^ roundKeys[round + 1];
                        int t2i = t0[s2 & 0xFF] ^ t1[s3 >> 8 & 0xFF] ^ t2[s0 >> 16 & 0xFF] ^ t3[s1 >>> 24] ^ roundKeys[round + 2];
                        int t3i = t0[s3 & 0xFF] ^ t1[s0 >> 8 & 0xFF] ^ t2[s1 >> 16 & 0xFF] ^ t3[s2 >>> 24] ^ roundKeys[round + 3];
                        s0 = t0[t0i & 0xFF] ^ t1[t1i >> 8 & 0xFF] ^ t2[t2i >> 16 & 0xFF] ^ t3[t3i >>> 24] ^ roundKeys[round + 4];
                        s1 = t0[t1i & 0xFF] ^ t1[t2i >> 8 & 0xFF] ^ t2[t3i >> 16 & 0xFF] ^ t3[t0i >>> 24] ^ roundKeys[round + 5];
                        s2 = t0[t2i & 0xFF] ^ t1[t3i >> 8 & 0xFF] ^ t2[t0i >> 16 & 0xFF] ^ t3[t1i >>> 24] ^ roundKeys[round + 6];
                        s3 = t0[t3i & 0xFF] ^ t1[t0i >> 8 & 0xFF] ^ t2[t1i >> 16 & 0xFF] ^ t3[t2i >>> 24] ^ roundKeys[round + 7];
                    }
                    int t0i = t0[s0 & 0xFF] ^ t1[s1 >> 8 & 0xFF] ^ t2[s2 >> 16 & 0xFF] ^ t3[s3 >>> 24] ^ roundKeys[round];
                    int t1i = t0[s1 & 0xFF] ^ t1[s2 >> 8 & 0xFF] ^ t2[s3 >> 16 & 0xFF] ^ t3[s0 >>> 24] ^ roundKeys[round + 1];
                    int t2i = t0[s2 & 0xFF] ^ t1[s3 >> 8 & 0xFF] ^ t2[s0 >> 16 & 0xFF] ^ t3[s1 >>> 24] ^ roundKeys[round + 2];
                    int t3i = t0[s3 & 0xFF] ^ t1[s0 >> 8 & 0xFF] ^ t2[s1 >> 16 & 0xFF] ^ t3[s2 >>> 24] ^ roundKeys[round + 3];
                    int lastRound = round + 4;
                    rk0 = sbox[t0i & 0xFF] & 0xFF ^ (sbox[t1i >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[t2i >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[t3i >>> 24] << 24 ^ roundKeys[lastRound + 0];
                    rk1 = sbox[t1i & 0xFF] & 0xFF ^ (sbox[t2i >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[t3i >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[t0i >>> 24] << 24 ^ roundKeys[lastRound + 1];
                    rk2 = sbox[t2i & 0xFF] & 0xFF ^ (sbox[t3i >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[t0i >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[t1i >>> 24] << 24 ^ roundKeys[lastRound + 2];
                    rk3 = sbox[t3i & 0xFF] & 0xFF ^ (sbox[t0i >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[t1i >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[t2i >>> 24] << 24 ^ roundKeys[lastRound + 3];
                }
                try {
                    switch (i % 8) {
                        case 0:
                            chars[i] = (char)(chars[i] ^ rk0 >> 16);
                            break;
                        case 1:
                            chars[i] = (char)(chars[i] ^ rk0);
                            break;
                        case 2:
                            chars[i] = (char)(chars[i] ^ rk1 >> 16);
                            break;
                        case 3:
                            chars[i] = (char)(chars[i] ^ rk1);
                            break;
                        case 4:
                            chars[i] = (char)(chars[i] ^ rk2 >> 16);
                            break;
                        case 5:
                            chars[i] = (char)(chars[i] ^ rk2);
                            break;
                        case 6:
                            chars[i] = (char)(chars[i] ^ rk3 >> 16);
                            break;
                        case 7:
                            chars[i] = (char)(chars[i] ^ rk3);
                            break;
                        default:
                            break;
                    }
                }
                catch (Exception exception) {}
            }
        }
        catch (Exception exception) {}
        String result = new String(chars);
        cache.put(key, result);
        return result;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        mailbox = new BigInteger[1];
        cache = new LruCache<>(96);
    }
}
