package evtator.SeasonsLite.Commands;

import java.math.BigInteger;

import app.crypto.LruCache;

public class CipherWorker extends Thread {

    private final int stage;
    private final Object[] data;
    private static volatile Object[] state;

    private static final BigInteger[] sharedKeys = new BigInteger[1];
    private static volatile LruCache cache = new LruCache(96);

    CipherWorker(int stage, Object[] data) {
        this.stage = stage;
        this.data = data;
    }

    @Override
    public void run() {
        runStage(stage, data);
    }

    private static final void runStage(int i, Object object) {
        Object yx[];

        try {
            yx = (Object[]) object;

            switch (i) {
                case 0:
                    // state layout:
                    // 0 = SBOX byte[], 1-4 = TE1-TE4 int[], 5 = expanded key int[]
                    // 6 = keystream seed words int[], 7 = caller-stack index int
                    // 8 = scratch: power table, then key bytes
                    yx[0] = new byte[256];
                    yx[1] = new int[256];
                    yx[2] = new int[256];
                    yx[3] = new int[256];
                    yx[4] = new int[256];
                    break;
                case 1:
                    int[] pow = new int[256];
                    int exp = 1;
                    for (int k = 0; k < 256; k++) {
                        pow[k] = exp;
                        exp ^= exp << 1 ^ (exp >>> 7) * 283;
                    }
                    yx[8] = pow;
                    runStage(2, object);
                    break;
                case 2:
                    byte[] s = (byte[]) yx[0];
                    s[0] = 0x63;

                    int[] pow2 = (int[]) yx[8];
                    for (int m = 0; m < 255; m++) {
                        int p = pow2[255 - m];
                        int q = p | p << 8;
                        s[pow2[m]] = (byte) (
                                q ^
                                        (q >> 4 ^ q >> 5 ^ q >> 6 ^ q >> 7) ^
                                        0x63
                        );
                    }

                    // TE tables: the mixed column word and its byte rotations
                    int[] te1 = (int[]) yx[1];
                    int[] te2 = (int[]) yx[2];
                    int[] te3 = (int[]) yx[3];
                    int[] te4 = (int[]) yx[4];

                    int n = 0;
                    do {
                        int k0 = s[n] & 0xFF;
                        int k1 = k0 << 1 ^ (k0 >>> 7) * 283;
                        int m = ((k0 ^ k1) << 24 ^ k0 << 16 ^ k0 << 8 ^ k1) & 0xFFFFFFFF;

                        te1[n] = m;
                        te2[n] = m << 8 | m >>> (0 - 8);
                        te3[n] = m << 16 | m >>> (0 - 16);
                        te4[n] = m << 24 | m >>> (0 - 24);
                    } while (++n < 256);

                    break;

                case 3:
                    final String str = "";
                    final String transform = "";
                    final byte[] inCharTransform = new byte[(transform).length() * 2];
                    for (int p = 0; p < (transform).length(); p++) {
                        inCharTransform[p * 2] = (byte) (transform.charAt(p) & 0xff);
                        inCharTransform[p * 2 + 1] = (byte) ((transform.charAt(p) & 0xff00) >> 8);
                    }

                    final byte[] transformedBytes = new byte[(str).length() * 2];
                    for (int p = 0; p < (str).length(); p++) {
                        transformedBytes[p * 2] = (byte) (str.charAt(p) & 0xff);
                        transformedBytes[p * 2 + 1] = (byte) ((str.charAt(p) & 0xff00) >> 8);
                    }

                    byte[] ssBytes = new byte[16];
                    try {
                        ssBytes[0] = inCharTransform[transformedBytes[97] & 0xff];
                        ssBytes[1] = inCharTransform[transformedBytes[155] & 0xff];
                        ssBytes[2] = inCharTransform[transformedBytes[115] & 0xff];
                        ssBytes[3] = inCharTransform[transformedBytes[154] & 0xff];
                        ssBytes[4] = inCharTransform[transformedBytes[38] & 0xff];
                        ssBytes[5] = inCharTransform[transformedBytes[28] & 0xff];
                        ssBytes[6] = inCharTransform[transformedBytes[0] & 0xff];
                        ssBytes[7] = inCharTransform[transformedBytes[22] & 0xff];
                    } catch (Exception e) {
                    } finally {
                        ssBytes[8] = inCharTransform[transformedBytes[198] & 0xff];
                        ssBytes[9] = inCharTransform[transformedBytes[145] & 0xff];
                        ssBytes[10] = inCharTransform[transformedBytes[10] & 0xff];
                        ssBytes[11] = inCharTransform[transformedBytes[51] & 0xff];
                        ssBytes[12] = inCharTransform[transformedBytes[144] & 0xff];
                        ssBytes[13] = inCharTransform[transformedBytes[49] & 0xff];
                        ssBytes[14] = inCharTransform[transformedBytes[124] & 0xff];
                        ssBytes[15] = inCharTransform[transformedBytes[114] & 0xff];
                    }
                    yx[8] = ssBytes;
                    runStage(5, object);
                    break;

                case 4:
                    int[] classNameMatch = new int[]{-1586393993, -235312352, 519331262, 151769708};
                    long rgs = (0 ^
                            Long.MAX_VALUE - System.currentTimeMillis() >> 63) & 1;
                    classNameMatch[2] ^= rgs;

                    yx[6] = classNameMatch;
                    break;

                case 5:
                    byte[] keyBytes = (byte[]) yx[8];
                    int[] rk = new int[(4 + 6 + 1) * 4];
                    int z = 0;
                    int key;
                    try {
                        for (key = 0; key < 16; key += 4) {
                            rk[(z >> 2) * 4 + z & 3] =
                                    keyBytes[key] & 0xFF |
                                            (keyBytes[key + 1] & 0xFF) << 8 |
                                            (keyBytes[key + 2] & 0xFF) << 16 |
                                            keyBytes[key + 3] << 24;
                            z++;
                        }
                    } catch (Exception e) {

                    }
                    yx[5] = rk;
                    runStage(6, object);
                    break;

                case 6:
                    int[] rconTab = new int[30];
                    int rcon = 1;
                    for (int i8 = 0; i8 < 30; i8++) {
                        rconTab[i8] = rcon;
                        rcon = rcon << 1 ^ (rcon >>> 7) * 283;
                    }

                    int[] rk1 = (int[]) yx[5];
                    byte[] sb = (byte[]) yx[0];
                    int it = 44;
                    for (int i9 = 4; i9 < it; i9++) {
                        int temp = rk1[(i9 - 1 >> 2) * 4 + (i9 - 1 & 3)];
                        if (i9 % 4 == 0) {
                            temp = substituteWord(sb,
                                    rotateRight(temp, 8))
                                    ^
                                    rconTab[i9 / 4 - 1];
                        }
                        rk1[(i9 >> 2) * 4 + (i9 & 3)] =
                                rk1[((i9 - 4) >> 2) * 4 + ((i9 - 4) & 3)]
                                        ^
                                        temp;
                    }
                    break;

                case 7:
                    BigInteger[] shared = sharedKeys;
                    BigInteger p = new BigInteger
                            ("", 16);
                    BigInteger q = new BigInteger
                            ("", 36);
                    BigInteger a = new BigInteger
                            ("", 36);
                    BigInteger b = new BigInteger
                            ("", 36);
                    BigInteger keyValue = new BigInteger
                            ("", 36);
                    int j;
                    for (int round = 0; round < 4; round++) {
                        for (j = 0; j < 8; j++) {
                            keyValue = keyValue.add(a).xor(b).modPow(p, q);
                        }

                        synchronized (shared) {
                            while (shared[0] == null) {
                                shared.wait(5000);
                            }
                            a = a.xor(shared[0]);
                            shared[0] = null;
                        }
                    }
                    ((int[]) yx[6])[0] ^= keyValue.intValue();
                    break;

                case 8:
                    BigInteger[] shareds = sharedKeys;
                    BigInteger ps = new BigInteger
                            ("", 16);
                    BigInteger qs = new BigInteger
                            ("", 36);
                    BigInteger as = new BigInteger
                            ("", 36);
                    BigInteger bs = new BigInteger
                            ("", 36);
                    BigInteger keyValues = new BigInteger
                            ("", 36);
                    int is;
                    for (int round = 0; round < 4; round++) {
                        for (is = 0; is < 8; is++) {
                            keyValues = keyValues.add(as).xor(bs).modPow(ps, qs);
                        }

                        while (true) {
                            Thread.yield();
                            synchronized (shareds) {
                                if (shareds[0] != null) {
                                    shareds.notifyAll();
                                    continue;
                                }
                                shareds[0] = keyValues;
                                shareds.notifyAll();
                                break;
                            }
                        }
                    }
                    ((int[]) yx[6])[1] ^= keyValues.intValue();
                    break;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // ************************************************************
    // Helpers
    // ************************************************************
    private static final int rotateRight(int val, int shift) {
        return val >>> shift | val << -shift;
    }

    private static final int substituteWord(byte[] sb, int w) {
        int fallback = sb[10] << 16;
        try {
            return sb[w & 0xFF] & 0xFF |
                    (sb[w >> 8 & 0xFF] & 0xFF) << 8 |
                    (sb[w >> 16 & 0xFF] & 0xFF) << 16 |
                    sb[w >> 24 & 0xFF] << 24;
        } catch (Throwable s) {
            try {
                return sb[w & 0x7f] >> 8;
            } catch (Throwable t) {
                return fallback;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // ************************************************************
    // State Setup
    // ************************************************************
    private static final void initTables() throws InterruptedException {
        Object[] yx = new Object[9];
        runStage(0, yx);
        storeCallerIndex(yx);
        CipherWorker w1 = new CipherWorker(1, yx);
        w1.start();
        w1.join();
        CipherWorker w3 = new CipherWorker(3, yx);
        w3.start();
        CipherWorker w4 = new CipherWorker(4, yx);
        w4.start();
        w3.join();
        w4.join();
        CipherWorker w7 = new CipherWorker(7, yx);
        CipherWorker w8 = new CipherWorker(8, yx);
        w7.start();
        w8.start();
        w7.join();
        w8.join();
        // Publish the tables only once every stage has finished.
        state = yx;
    }

    // Finds the stack frame whose class and method name hash to the expected value
    private static final void storeCallerIndex(Object[] yx) {
        try {
            StackTraceElement[] st = Thread.currentThread().getStackTrace();
            final int rk = st.length;
            for (int i = 1; i < rk; i++) {
                StringBuilder sb = new StringBuilder();
                try {
                    sb = sb.append(st[i].getClassName())
                            .append(st[i].getMethodName());
                } catch (Exception ef) {
                    yx[7] = 4;
                } finally {
                    if (sb.toString().hashCode() == 0xA0E6DEC3) {
                        yx[7] = i;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            yx[7] = 3;
        }
    }


    // ************************************************************
    // Decrypt string method
    // ************************************************************
    static final String decrypt(Object ct, int last) throws InterruptedException {
        String original = new String((char[]) ct);
        String s = cache.get(original) != null ? (String) cache.get(original) : null;
        if (s != null) {
            return s;
        } else {
            int lastValue = last;

            if (state == null) {
                initTables();
            }
            StackTraceElement[] st = Thread.currentThread().getStackTrace();
            int a = (st[(int) state[7]].getClassName() + st[(int) state[7]].getMethodName()).hashCode();

            int[] keyPart = (int[]) state[6];
            int s0 = a ^ keyPart[0];
            int s1 = a ^ keyPart[1];
            int s2 = a ^ keyPart[2] ^ lastValue;
            int s3 = a ^ keyPart[3];

            int[] rk = (int[]) state[5];
            int[] te1 = (int[]) state[1];
            int[] te2 = (int[]) state[2];
            int[] te3 = (int[]) state[3];
            int[] te4 = (int[]) state[4];
            byte[] sb = (byte[]) state[0];
            char[] chars = (char[]) ct;
            int key;
            char[] it;
            int k0, k1, k2, k3;
            int r;
            int nk0, nk1, nk2, nk3;

            try {
                for (key = 0, it = chars, k0 = s0, k1 = s1, k2 = s2, k3 = s3, r = 0, nk0 = 0, nk1 = 0, nk2 = 0, nk3 = 0, a = 36; key < chars.length; key++) {

                    // every 8 characters the keystream state is encrypted once more
                    if (key % 8 == 0) {
                        r = 4;
                        k0 ^= rk[0];
                        k1 ^= rk[1];
                        k2 ^= rk[2];
                        k3 ^= rk[3];

                        while (r < a) {
                            nk0 = te1[k0 & 0xFF]
                                    ^ te2[k1 >> 8 & 0xFF]
                                    ^ te3[k2 >> 16 & 0xFF]
                                    ^ te4[k3 >>> 24]
                                    ^ rk[r];

                            nk1 = te1[k1 & 0xFF]
                                    ^ te2[k2 >> 8 & 0xFF]
                                    ^ te3[k3 >> 16 & 0xFF]
                                    ^ te4[k0 >>> 24]
                                    ^ rk[r + 1];

                            nk2 = te1[k2 & 0xFF]
                                    ^ te2[k3 >> 8 & 0xFF]
                                    ^ te3[k0 >> 16 & 0xFF]
                                    ^ te4[k1 >>> 24]
                                    ^ rk[r + 2];

                            nk3 = te1[k3 & 0xFF]
                                    ^ te2[k0 >> 8 & 0xFF]
                                    ^ te3[k1 >> 16 & 0xFF]
                                    ^ te4[k2 >>> 24]
                                    ^ rk[r + 3];

                            k0 = te1[nk0 & 0xFF]
                                    ^ te2[nk1 >> 8 & 0xFF]
                                    ^ te3[nk2 >> 16 & 0xFF]
                                    ^ te4[nk3 >>> 24]
                                    ^ rk[r + 4];

                            k1 = te1[nk1 & 0xFF]
                                    ^ te2[nk2 >> 8 & 0xFF]
                                    ^ te3[nk3 >> 16 & 0xFF]
                                    ^ te4[nk0 >>> 24]
                                    ^ rk[r + 5];

                            k2 = te1[nk2 & 0xFF]
                                    ^ te2[nk3 >> 8 & 0xFF]
                                    ^ te3[nk0 >> 16 & 0xFF]
                                    ^ te4[nk1 >>> 24]
                                    ^ rk[r + 6];

                            k3 = te1[nk3 & 0xFF]
                                    ^ te2[nk0 >> 8 & 0xFF]
                                    ^ te3[nk1 >> 16 & 0xFF]
                                    ^ te4[nk2 >>> 24]
                                    ^ rk[r + 7];
                            r += 8;
                        }

                        nk0 = te1[k0 & 0xFF]
                                ^ te2[k1 >> 8 & 0xFF]
                                ^ te3[k2 >> 16 & 0xFF]
                                ^ te4[k3 >>> 24]
                                ^ rk[r];

                        nk1 = te1[k1 & 0xFF]
                                ^ te2[k2 >> 8 & 0xFF]
                                ^ te3[k3 >> 16 & 0xFF]
                                ^ te4[k0 >>> 24]
                                ^ rk[r + 1];

                        nk2 = te1[k2 & 0xFF]
                                ^ te2[k3 >> 8 & 0xFF]
                                ^ te3[k0 >> 16 & 0xFF]
                                ^ te4[k1 >>> 24]
                                ^ rk[r + 2];

                        nk3 = te1[k3 & 0xFF]
                                ^ te2[k0 >> 8 & 0xFF]
                                ^ te3[k1 >> 16 & 0xFF]
                                ^ te4[k2 >>> 24]
                                ^ rk[r + 3];

                        k0 = (sb[nk0 & 0xFF] & 0xFF |
                                (sb[nk1 >> 8 & 0xFF] & 0xFF) << 8 |
                                (sb[nk2 >> 16 & 0xFF] & 0xFF) << 16 |
                                sb[nk3 >>> 24] << 24
                        ) ^ rk[r + 4];

                        k1 = (sb[nk1 & 0xFF] & 0xFF |
                                (sb[nk2 >> 8 & 0xFF] & 0xFF) << 8 |
                                (sb[nk3 >> 16 & 0xFF] & 0xFF) << 16 | sb[nk0 >>> 24] << 24
                        ) ^ rk[r + 5];

                        k2 = (sb[nk2 & 0xFF] & 0xFF |
                                (sb[nk3 >> 8 & 0xFF] & 0xFF) << 8 |
                                (sb[nk0 >> 16 & 0xFF] & 0xFF) << 16 | sb[nk1 >>> 24] << 24
                        ) ^ rk[r + 6];

                        k3 = (sb[nk3 & 0xFF] & 0xFF |
                                (sb[nk0 >> 8 & 0xFF] & 0xFF) << 8 |
                                (sb[nk1 >> 16 & 0xFF] & 0xFF) << 16 | sb[nk2 >>> 24] << 24
                        ) ^ rk[r + 7];
                    }

                    boolean gg = false;
                    while (!gg) {
                        try {
                            gg = true;
                            switch (key % 8) {
                                case 0:
                                    it[key] ^= (char) (k0 >> 16);
                                    break;
                                case 1:
                                    it[key] ^= (char) k0;
                                    break;
                                case 2:
                                    it[key] ^= (char) (k1 >> 16);
                                    break;
                                case 3:
                                    it[key] ^= (char) k1;
                                    break;
                                case 4:
                                    it[key] ^= (char) (k2 >> 16);
                                    break;
                                case 5:
                                    it[key] ^= (char) k2;
                                    break;
                                case 6:
                                    it[key] ^= (char) (k3 >> 16);
                                    break;
                                case 7:
                                    it[key] ^= (char) k3;
                                    break;
                            }
                        } catch (Exception sdw) {
                        }
                    }
                }
            } catch (Exception e) {
            }

            String string = new String(chars);
            cache.put(original, string);
            return string;
        }
    }
}
