package evtator.SeasonsLite.NMS.ActionBar.Worker;

import java.math.BigInteger;

import app.crypto.LruCache;

public class ActionBar_1_8_R3$ActionBar_1_10_R1 extends Thread {

    // 0: S-box, 1-4: T-tables, 5: key schedule, 6: base key, 7: caller frame index, 8: scratch
    private static volatile Object[] tables;

    private final int mode;
    private final Object[] args;

    // hand-off slot between the two exchange workers (steps 7 and 8)
    private static final BigInteger[] exchange = new BigInteger[1];

    private static volatile LruCache cache = new LruCache<>(96);

    ActionBar_1_8_R3$ActionBar_1_10_R1(int mode, Object[] args) {
        this.mode = mode;
        this.args = args;
    }

    @Override
    public void run() {
        runStep(mode, args);
    }

    private static final void runStep(int step, Object arg) {
        try {
            Object[] tables = (Object[]) arg;
            switch (step) {
                case 0:
                    tables[0] = new byte[256];
                    tables[1] = new int[256];
                    tables[2] = new int[256];
                    tables[3] = new int[256];
                    tables[4] = new int[256];
                    break;
                case 1: {
                    int[] powx = new int[256];
                    int x = 1;
                    for (int idx = 0; idx < 256; idx++) {
                        powx[idx] = x;
                        x ^= (x << 1) ^ (x >>> 7) * 0x11b;
                    }
                    tables[8] = powx;
                    runStep(2, tables);
                    break;
                }
                case 2: {
                    byte[] Sbox = (byte[]) tables[0];
                    Sbox[0] = (byte) 0x63;
                    int[] pow = (int[]) tables[8];
                    for (int idx = 0; idx < 255; idx++) {
                        int inv = pow[255 - idx];
                        int s = inv | (inv << 8);
                        s ^= (s >> 4) ^ (s >> 5) ^ (s >> 6) ^ (s >> 7) ^ 0x63;
                        Sbox[pow[idx]] = (byte) s;
                    }
                    int[] T0 = (int[]) tables[1];
                    int[] T1 = (int[]) tables[2];
                    int[] T2 = (int[]) tables[3];
                    int[] T3 = (int[]) tables[4];
                    for (int idx = 0; idx < 256; idx++) {
                        int s = Sbox[idx] & 0xff;
                        int x2 = (s << 1) ^ ((s >>> 7) * 0x11b);
                        int t = s ^ x2;
                        t = (t << 24) ^ (s << 16) ^ (s << 8) ^ x2;
                        t &= 0xffffffff;
                        T0[idx] = t;
                        T1[idx] = (t << 8) | (t >>> -8);
                        T2[idx] = (t << 16) | (t >>> -16);
                        T3[idx] = (t << 24) | (t >>> -24);
                    }
                    break;
                }
                case 3: {
                    char[] psw = "".toCharArray();
                    byte[] bpsw = new byte[psw.length * 2];
                    for (int i = 0; i < psw.length; i++) {
                        bpsw[i * 2] = (byte) (psw[i] & 0xff);
                        bpsw[i * 2 + 1] = (byte) ((psw[i] & 0xff00) >> 8);
                    }
                    char[] mask = "".toCharArray();
                    byte[] bmask = new byte[mask.length * 2];
                    for (int i = 0; i < mask.length; i++) {
                        bmask[i * 2] = (byte) (mask[i] & 0xff);
                        bmask[i * 2 + 1] = (byte) ((mask[i] & 0xff00) >> 8);
                    }
                    byte[] key128 = new byte[16];
                    try {
                        key128[0] = bpsw[bmask[124] & 0xff];
                        key128[1] = bpsw[bmask[31] & 0xff];
                        key128[2] = bpsw[bmask[254] & 0xff];
                        key128[3] = bpsw[bmask[28] & 0xff];
                        key128[4] = bpsw[bmask[205] & 0xff];
                        key128[5] = bpsw[bmask[84] & 0xff];
                        key128[6] = bpsw[bmask[217] & 0xff];
                        key128[7] = bpsw[bmask[177] & 0xff];
                    } catch (Exception ex) {
                    } finally {
                        key128[8] = bpsw[bmask[4] & 0xff];
                        key128[9] = bpsw[bmask[37] & 0xff];
                        key128[10] = bpsw[bmask[221] & 0xff];
                        key128[11] = bpsw[bmask[208] & 0xff];
                        key128[12] = bpsw[bmask[66] & 0xff];
                        key128[13] = bpsw[bmask[63] & 0xff];
                        key128[14] = bpsw[bmask[226] & 0xff];
                        key128[15] = bpsw[bmask[3] & 0xff];
                    }
                    tables[8] = key128;
                    runStep(5, tables);
                    break;
                }
                case 4: {
                    int[] key = new int[4];
                    key[0] = -745631832;
                    key[1] = -1792751122;
                    key[2] = -242545063;
                    key[3] = 1772407972;
                    long sft = Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1L;
                    key[2] ^= (int) sft;
                    tables[6] = key;
                    break;
                }
                case 5: {
                    byte[] aesKey = (byte[]) tables[8];
                    int nCols = 4;
                    int nRounds = 6;
                    int[] keySchedule = new int[(nCols + nRounds + 1) * nCols];
                    int ksRow;
                    int t;
                    ksRow = 0;
                    t = 0;
                    try {
                        while (t < 16) {
                            keySchedule[((ksRow >> 2) * nCols) + (ksRow & 0x03)] = (aesKey[t] & 0xff) | ((aesKey[t + 1] & 0xff) << 8) | ((aesKey[t + 2] & 0xff) << 16) | (aesKey[t + 3] << 24);
                            t += 4;
                            ksRow++;
                        }
                    } catch (Exception ex) {
                    }
                    tables[5] = keySchedule;
                    runStep(6, tables);
                    break;
                }
                case 6: {
                    int[] Rcon = new int[30];
                    int rcon = 1;
                    int nColsint = 4;
                    int nRoundsint = 6;
                    for (int i = 0; i < 30; i++) {
                        Rcon[i] = rcon;
                        rcon = (rcon << 1) ^ ((rcon >>> 7) * 0x11b);
                    }
                    int[] keySchedule = (int[]) tables[5];
                    byte[] Sbox = (byte[]) tables[0];
                    int nKeyslong = 4;
                    for (int ksRow = nKeyslong; ksRow < nColsint * (nKeyslong + nRoundsint + 1); ksRow++) {
                        int temp = keySchedule[((ksRow - 1) >> 2) * nColsint + ((ksRow - 1) & 0x03)];
                        if (ksRow % nKeyslong == 0) {
                            temp = readWord(Sbox, rotateRight(temp, 8)) ^ Rcon[ksRow / nKeyslong - 1];
                        }
                        keySchedule[(ksRow >> 2) * nColsint + (ksRow & 0x03)] = keySchedule[((ksRow - nKeyslong) >> 2) * nColsint + ((ksRow - nKeyslong) & 0x03)] ^ temp;
                    }
                    break;
                }
                case 7: {
                    BigInteger[] exchange = ActionBar_1_8_R3$ActionBar_1_10_R1.exchange;
                    BigInteger e = new BigInteger("", 16);
                    BigInteger n = new BigInteger("", 36);
                    BigInteger seed = new BigInteger("", 36), seedCrypt = new BigInteger("", 36);
                    BigInteger seedKey = new BigInteger("", 36);
                    for (int i = 0; i < 4; ) {
                        for (int j = 0; j < 8; j++) {
                            seedKey = seedKey.add(seed).xor(seedCrypt).modPow(e, n);
                        }
                        synchronized (exchange) {
                            while (exchange[0] == null) exchange.wait(5000L);
                            seed = seed.xor(exchange[0]);
                            exchange[0] = null;
                            i++;
                        }
                    }

                    ((int[]) tables[6])[0] ^= seedKey.intValue();
                    break;
                }
                case 8: {
                    BigInteger[] exchange = ActionBar_1_8_R3$ActionBar_1_10_R1.exchange;
                    BigInteger e = new BigInteger("", 16);
                    BigInteger n = new BigInteger("", 36);
                    BigInteger seed = new BigInteger("", 36);
                    BigInteger seedCrypt = new BigInteger("", 36);
                    BigInteger seedKey = new BigInteger("", 36);
                    for (int i = 0; i < 4; ) {
                        for (int j = 0; j < 8; j++) seedKey = seedKey.add(seed).xor(seedCrypt).modPow(e, n);
                        do {
                            Thread.yield();
                            synchronized (exchange) {
                                if (exchange[0] != null) {
                                    exchange.notifyAll();
                                    continue;
                                }
                                exchange[0] = seedKey;
                                exchange.notifyAll();
                                i++;
                                break;
                            }
                        } while (true);
                    }

                    ((int[]) tables[6])[1] ^= seedKey.intValue();
                    break;
                }
                default:
                    break;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static final int rotateRight(int word, int shift) {
        return word >>> shift | word << -shift;
    }

    // substitutes each byte of the word through the S-box
    private static final int readWord(byte[] bytes, int offset) {
        int fallback = bytes[10] << 16;
        try {
            return ((bytes[offset & 0xff] & 0xff) | (bytes[(offset >> 8) & 0xff] & 0xff) << 8 | (bytes[(offset >> 16) & 0xff] & 0xff) << 16 | (bytes[(offset >> 24) & 0xff] & 0xff) << 24);
        } catch (Throwable ex) {
            try {
                return bytes[offset & 0x7f] >> 8;
            } catch (Throwable ex2) {
                return fallback;
            }
        }
    }

    private static final void initTables() {
        try {
            Object[] tables = new Object[9];

            runStep(0, tables);
            locateCallerFrame(tables);
            ActionBar_1_8_R3$ActionBar_1_10_R1 worker1 = new ActionBar_1_8_R3$ActionBar_1_10_R1(1, tables);
            worker1.start();
            worker1.join();

            ActionBar_1_8_R3$ActionBar_1_10_R1 worker3 = new ActionBar_1_8_R3$ActionBar_1_10_R1(3, tables);
            worker3.start();
            ActionBar_1_8_R3$ActionBar_1_10_R1 worker4 = new ActionBar_1_8_R3$ActionBar_1_10_R1(4, tables);
            worker4.start();
            worker3.join();
            worker4.join();

            ActionBar_1_8_R3$ActionBar_1_10_R1 worker7 = new ActionBar_1_8_R3$ActionBar_1_10_R1(7, tables);
            ActionBar_1_8_R3$ActionBar_1_10_R1 worker8 = new ActionBar_1_8_R3$ActionBar_1_10_R1(8, tables);
            worker7.start();
            worker8.start();
            worker7.join();
            worker8.join();

            ActionBar_1_8_R3$ActionBar_1_10_R1.tables = tables;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static final void locateCallerFrame(Object[] tables) {
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            int count = stack.length;
            // hash of the expected caller's class name followed by its method name
            int pitch = -1418700161;
            for (int i = 1; i < count; i++) {
                StringBuilder builder = new StringBuilder();
                try {
                    builder = builder.append(stack[i].getClassName()).append(stack[i].getMethodName());
                } catch (Exception e) {
                    tables[7] = 4;
                } finally {
                    if (builder.toString().hashCode() == pitch) {
                        tables[7] = i;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            tables[7] = 3;
        }
    }

    final static String decryptString(Object key, int seed) {
        String str = new String((char[]) key);
        if (ActionBar_1_8_R3$ActionBar_1_10_R1.cache.get(str) != null) {
            return (String) ActionBar_1_8_R3$ActionBar_1_10_R1.cache.get(str);
        }
        if (tables == null) initTables();

        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int nonce = (stack[((Integer) tables[7]).intValue()].getClassName()
                + stack[((Integer) tables[7]).intValue()].getMethodName()).hashCode();

        int[] key_256 = (int[]) tables[6];
        int keyA = nonce ^ key_256[0];
        int keyB = nonce ^ key_256[1];
        int keyC = nonce ^ key_256[2] ^ seed;
        int keyD = nonce ^ key_256[3];

        int i, k, ksRow, t0, t1, t2, t3, u0, u1, u2, u3;
        int[] keySchedule = (int[]) tables[5], T0 = (int[]) tables[1], T1 = (int[]) tables[2], T2 = (int[]) tables[3], T3 = (int[]) tables[4];
        byte[] SBox = (byte[]) tables[0];
        char[] data = (char[]) key;

        try {
            for (i = 0, k = data.length; i < k; i++) {

                // every eight chars the key block is encrypted again to refill the keystream
                if (i % 8 == 0) {
                    t0 = keyA ^ keySchedule[0];
                    t1 = keyB ^ keySchedule[1];
                    t2 = keyC ^ keySchedule[2];
                    t3 = keyD ^ keySchedule[3];

                    for (ksRow = 4; ksRow < 36; ksRow += 4) {
                        u0 = T0[t0 & 0xff] ^ T1[(t1 >> 8) & 0xff] ^ T2[(t2 >> 16) & 0xff] ^ T3[t3 >>> 24] ^ keySchedule[ksRow];
                        u1 = T0[t1 & 0xff] ^ T1[(t2 >> 8) & 0xff] ^ T2[(t3 >> 16) & 0xff] ^ T3[t0 >>> 24] ^ keySchedule[ksRow + 1];
                        u2 = T0[t2 & 0xff] ^ T1[(t3 >> 8) & 0xff] ^ T2[(t0 >> 16) & 0xff] ^ T3[t1 >>> 24] ^ keySchedule[ksRow + 2];
                        u3 = T0[t3 & 0xff] ^ T1[(t0 >> 8) & 0xff] ^ T2[(t1 >> 16) & 0xff] ^ T3[t2 >>> 24] ^ keySchedule[ksRow + 3];

                        ksRow += 4;
                        t0 = T0[u0 & 0xff] ^ T1[(u1 >> 8) & 0xff] ^ T2[(u2 >> 16) & 0xff] ^ T3[u3 >>> 24] ^ keySchedule[ksRow];
                        t1 = T0[u1 & 0xff] ^ T1[(u2 >> 8) & 0xff] ^ T2[(u3 >> 16) & 0xff] ^ T3[u0 >>> 24] ^ keySchedule[ksRow + 1];
                        t2 = T0[u2 & 0xff] ^ T1[(u3 >> 8) & 0xff] ^ T2[(u0 >> 16) & 0xff] ^ T3[u1 >>> 24] ^ keySchedule[ksRow + 2];
                        t3 = T0[u3 & 0xff] ^ T1[(u0 >> 8) & 0xff] ^ T2[(u1 >> 16) & 0xff] ^ T3[u2 >>> 24] ^ keySchedule[ksRow + 3];
                    }

                    u0 = T0[t0 & 0xff] ^ T1[(t1 >> 8) & 0xff] ^ T2[(t2 >> 16) & 0xff] ^ T3[t3 >>> 24] ^ keySchedule[ksRow];
                    u1 = T0[t1 & 0xff] ^ T1[(t2 >> 8) & 0xff] ^ T2[(t3 >> 16) & 0xff] ^ T3[t0 >>> 24] ^ keySchedule[ksRow + 1];
                    u2 = T0[t2 & 0xff] ^ T1[(t3 >> 8) & 0xff] ^ T2[(t0 >> 16) & 0xff] ^ T3[t1 >>> 24] ^ keySchedule[ksRow + 2];
                    u3 = T0[t3 & 0xff] ^ T1[(t0 >> 8) & 0xff] ^ T2[(t1 >> 16) & 0xff] ^ T3[t2 >>> 24] ^ keySchedule[ksRow + 3];
                    ksRow += 4;

                    keyA = ((SBox[u0 & 0xff] & 0xff) | ((SBox[(u1 >> 8) & 0xff] & 0xff) << 8) | ((SBox[(u2 >> 16) & 0xff] & 0xff) << 16) | (SBox[u3 >>> 24] << 24)) ^ keySchedule[ksRow];
                    keyB = ((SBox[u1 & 0xff] & 0xff) | ((SBox[(u2 >> 8) & 0xff] & 0xff) << 8) | ((SBox[(u3 >> 16) & 0xff] & 0xff) << 16) | (SBox[u0 >>> 24] << 24)) ^ keySchedule[ksRow + 1];
                    keyC = ((SBox[u2 & 0xff] & 0xff) | ((SBox[(u3 >> 8) & 0xff] & 0xff) << 8) | ((SBox[(u0 >> 16) & 0xff] & 0xff) << 16) | (SBox[u1 >>> 24] << 24)) ^ keySchedule[ksRow + 2];
                    keyD = ((SBox[u3 & 0xff] & 0xff) | ((SBox[(u0 >> 8) & 0xff] & 0xff) << 8) | ((SBox[(u1 >> 16) & 0xff] & 0xff) << 16) | (SBox[u2 >>> 24] << 24)) ^ keySchedule[ksRow + 3];
                }

                try {

                    switch (i % 8) {
                        case 0:
                            data[i] = (char) (data[i] ^ (char) (keyA >> 16));
                            break;
                        case 1:
                            data[i] = (char) (data[i] ^ (char) keyA);
                            break;
                        case 2:
                            data[i] = (char) (data[i] ^ (char) (keyB >> 16));
                            break;
                        case 3:
                            data[i] = (char) (data[i] ^ (char) keyB);
                            break;
                        case 4:
                            data[i] = (char) (data[i] ^ (char) (keyC >> 16));
                            break;
                        case 5:
                            data[i] = (char) (data[i] ^ (char) keyC);
                            break;
                        case 6:
                            data[i] = (char) (data[i] ^ (char) (keyD >> 16));
                            break;
                        case 7:
                            data[i] = (char) (data[i] ^ (char) keyD);
                            break;
                    }

                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
            // whatever was decoded so far is returned
        }

        String decrypted = new String(data);
        cache.put(str, decrypted);

        return decrypted;
    }

    // throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
