package evtator.SeasonsLite.NMS.Particles.BreathParticle;

import java.math.BigInteger;

import app.crypto.LruCache;

public class CipherStageThread extends Thread {

    private final int stage;
    private final Object[] args;
    private static volatile Object[] cipherTables;
    private static final BigInteger[] exchangeSlot = new BigInteger[1];
    private static volatile LruCache stringCache
            = new LruCache<>(96);

    CipherStageThread(int stage, Object[] args) {
        this.stage = stage;
        this.args = args;
    }

    @Override
    public void run() {
        runStage(this.stage, this.args);
    }

    private static final void runStage(int step, Object state) {
        try {
            switch (step) {

                case 0: {
                    Object[] tables = (Object[]) state;
                    tables[0] = new byte[256];
                    tables[1] = new int[256];
                    tables[2] = new int[256];
                    tables[3] = new int[256];
                    tables[4] = new int[256];
                    break;
                }

                case 1: {
                    Object[] tables1 = (Object[]) state;
                    int[] powers = new int[256];
                    int pi = 1;
                    for (int i = 0; i < 256; i++) {
                        powers[i] = pi;
                        pi ^= (pi << 1) ^ (((pi >>> 7) & 1) * 0x11B);
                    }
                    tables1[8] = powers;
                    runStage(2, tables1);
                    break;
                }

                case 2: {
                    Object[] tables2 = (Object[]) state;
                    byte[] sbox = (byte[]) tables2[0];
                    sbox[0] = 0x63;
                    int[] pw = (int[]) tables2[8];
                    for (int i = 0; i < 255; i++) {
                        int inv = pw[255 - i];
                        int b = inv | (inv << 8);
                        sbox[pw[i]] = (byte)
                                (b ^ (b >> 4) ^ (b >> 5)
                                        ^ (b >> 6) ^ (b >> 7) ^ 0x63);
                    }
                    int[] t0 = (int[]) tables2[1];
                    int[] t1 = (int[]) tables2[2];
                    int[] t2 = (int[]) tables2[3];
                    int[] t3 = (int[]) tables2[4];
                    for (int i = 0; i < 256; i++) {
                        int s = sbox[i] & 0xFF;
                        int s2 = (s << 1) ^ (((s >>> 7) & 1) * 0x11B);
                        int t = ((s ^ s2) << 24) ^ (s << 16)
                                ^ (s << 8) ^ s2;
                        t0[i] = t;
                        t1[i] = (t << 8) | (t >>> 24);
                        t2[i] = (t << 16) | (t >>> 16);
                        t3[i] = (t << 24) | (t >>> 8);
                    }
                    break;
                }

                case 3: {
                    String a = "";
                    String b = "";
                    char[] oa = a.toCharArray();
                    byte[] sa = new byte[oa.length * 2];
                    for (int i = 0; i < oa.length; i++) {
                        sa[i * 2] = (byte) ((int) oa[i] & 0xFF);
                        sa[i * 2 + 1] = (byte) (((int) oa[i] & 0xFF00) >> 8);
                    }
                    char[] ob = b.toCharArray();
                    byte[] sb = new byte[ob.length * 2];
                    for (int i = 0; i < ob.length; i++) {
                        sb[i * 2] = (byte) ((int) ob[i] & 0xFF);
                        sb[i * 2 + 1] = (byte) (((int) ob[i] & 0xFF00) >> 8);
                    }
                    byte[] c = new byte[16];
                    try { c[0] = sa[((int) sb[50]) & 0xFF];
                        c[1] = sa[((int) sb[231]) & 0xFF];
                        c[2] = sa[((int) sb[30]) & 0xFF];
                        c[3] = sa[((int) sb[222]) & 0xFF];
                        c[4] = sa[((int) sb[219]) & 0xFF];
                        c[5] = sa[((int) sb[104]) & 0xFF];
                        c[6] = sa[((int) sb[102]) & 0xFF];
                        c[7] = sa[((int) sb[209]) & 0xFF]; }
                    catch (Exception ignored) { }
                    finally { c[8] = sa[((int) sb[184]) & 0xFF];
                        c[9] = sa[((int) sb[82]) & 0xFF];
                        c[10] = sa[((int) sb[62]) & 0xFF];
                        c[11] = sa[((int) sb[157]) & 0xFF];
                        c[12] = sa[((int) sb[252]) & 0xFF];
                        c[13] = sa[((int) sb[92]) & 0xFF];
                        c[14] = sa[((int) sb[160]) & 0xFF];
                        c[15] = sa[((int) sb[86]) & 0xFF]; }
                    Object[] tables3 = (Object[]) state;
                    tables3[8] = c;
                    runStage(5, tables3);
                    break;
                }

                case 4: {
                    Object[] tables4 = (Object[]) state;
                    int[] seed = new int[]{-927860602, -1369655066,
                            -1321062937, 1893598704};
                    long ts = System.currentTimeMillis();
                    long ref = Long.MAX_VALUE - ts;
                    long mask = 0L;
                    long check = ref >> 63;
                    mask = mask ^ check;
                    long lsb = mask & 1L;
                    seed[2] ^= (int) lsb;
                    tables4[6] = seed;
                    break;
                }

                case 5: {
                    Object[] tables5 = (Object[]) state;
                    byte[] defaultKey = (byte[]) tables5[8];
                    int[] kw = new int[4 * (4 + 6 + 1)];
                    int i;
                    int j;
                    try {
                        for (i = 0, j = 0; i < 16; i += 4, j++) {
                            kw[(j >> 2) * 4 + j & 3] =
                                    (defaultKey[i] & 0xFF) |
                                    ((defaultKey[i + 1] & 0xFF) << 8) |
                                    ((defaultKey[i + 2] & 0xFF) << 16) |
                                    (defaultKey[i + 3] << 24);
                        }
                    } catch (Exception ignored) { }
                    tables5[5] = kw;
                    runStage(6, tables5);
                    break;
                }

                case 6: {
                    Object[] tables6 = (Object[]) state;
                    int[] rcon = new int[30];
                    int rci = 1;
                    for (int i = 0; i < 30; i++) {
                        rcon[i] = rci;
                        rci = (rci << 1) ^ (((rci >>> 7) & 1) * 0x11B);
                    }
                    int[] kw6 = (int[]) tables6[5];
                    byte[] sbox6 = (byte[]) tables6[0];
                    int n = 44;
                    // expand the 4-word key into 44 round-key words
                    for (int i = 4; i < n; i++) {
                        int tmp = kw6[(i - 1 >> 2)
                                * 4 + (i - 1 & 3)];
                        if (i % 4 == 0) {
                            tmp = loadWord(sbox6, rotateRight(tmp, 8))
                                    ^ rcon[i / 4 - 1];
                        }
                        kw6[(i >> 2) * 4 + (i & 3)] =
                                kw6[(i - 4 >> 2) *
                                        4 + (i - 4 & 3)] ^ tmp;
                    }
                    break;
                }

                case 7: {
                    Object[] tables7 = (Object[]) state;
                    BigInteger[] exchangeSlot1 = CipherStageThread.exchangeSlot;
                    BigInteger mod = new BigInteger("", 16);
                    BigInteger e = new BigInteger("", 36);
                    BigInteger r = new BigInteger("", 36);
                    BigInteger s1 = new BigInteger("", 36);
                    BigInteger s2 = new BigInteger("", 36);
                    // receives four values from stage 8 through the shared slot
                    for (int i1 = 0; i1 < 4; i1++) {
                        for (int j1 = 0; j1 < 8; j1++) {
                            s2 = s2.add(s1)
                                    .xor(r)
                                    .modPow(mod, e);
                        }
                        synchronized (exchangeSlot1) {
                            while (exchangeSlot1[0] == null) {
                                exchangeSlot1.wait(5000);
                            }
                            s1 = s1.xor(exchangeSlot1[0]);
                            exchangeSlot1[0] = null;
                        }
                    }
                    int[] tables = (int[]) tables7[6];
                    tables[0] ^= s2.intValue();
                    break;
                }

                case 8: {
                    Object[] tables8 = (Object[]) state;
                    BigInteger[] exchangeSlot2 = CipherStageThread.exchangeSlot;
                    BigInteger sr = new BigInteger("", 16);
                    BigInteger si = new BigInteger("", 36);
                    BigInteger M = new BigInteger("", 36);
                    BigInteger W = new BigInteger("", 36);
                    BigInteger _W = new BigInteger("", 36);
                    // publishes four values to stage 7 through the shared slot
                    for (int i1 = 0; i1 < 4; i1++) {
                        for (int j1 = 0; j1 < 8; j1++) {
                            _W = _W.add(M)
                                    .xor(W)
                                    .modPow(sr, si);
                        }
                        while (true) {
                            Thread.yield();
                            synchronized (exchangeSlot2) {
                                if (exchangeSlot2[0] == null) {
                                    exchangeSlot2[0] = _W;
                                    exchangeSlot2.notifyAll();
                                    break;
                                } else {
                                    exchangeSlot2.notifyAll();
                                }
                            }
                        }
                    }
                    int[] tables1 = (int[]) tables8[6];
                    tables1[1] ^= _W.intValue();
                    break;
                }

                default:
                    break;

            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static final int rotateRight(int v, int b) {
        return v >>> b | v << -b;
    }

    private static final int loadWord(byte[] tmp, int b) {
        int fallback = tmp[10] << 16;
        try {
            return (tmp[b & 0xFF] & 0xFF) |
                    (tmp[(b >> 8) & 0xFF] & 0xFF) << 8 |
                    (tmp[(b >> 16) & 0xFF] & 0xFF) << 16 |
                    (tmp[(b >> 24) & 0xFF] << 24);
        } catch (Throwable e) {
            try {
                return tmp[b & 0x7F] >> 8;
            } catch (Throwable ignored) {
                return fallback;
            }
        }
    }

    private static final void initState()
            throws InterruptedException {

        Object[] tables = new Object[9];
        runStage(0, tables);

        findCallerIndex(tables);

        CipherStageThread s1 = new CipherStageThread(1, tables);
        s1.start();
        s1.join();

        CipherStageThread s3 = new CipherStageThread(3, tables);
        CipherStageThread s4 = new CipherStageThread(4, tables);
        s3.start();
        s4.start();
        s3.join();
        s4.join();

        CipherStageThread s7 =
                new CipherStageThread(7, tables);
        CipherStageThread s8 =
                new CipherStageThread(8, tables);
        s7.start();
        s8.start();
        s7.join();
        s8.join();

        cipherTables = tables;
    }

    // stores the stack depth whose class and method name hash to the target
    private static final void findCallerIndex(Object[] tables) {
        try {
            StackTraceElement[] stack =
                    Thread.currentThread().getStackTrace();
            int len = stack.length;
            int target = -1189443562;
            for (int i = 1; i < len; i++) {
                String c = "";
                try {
                    try {
                        c = c + stack[i].getClassName()
                                + stack[i].getMethodName();
                    } catch (Exception e) {
                        tables[7] = 4;
                    }
                } finally {
                    if (c.hashCode() == target) {
                        tables[7] = i;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            tables[7] = 3;
        }
    }

    static final String decryptString(Object input, int k)
            throws InterruptedException {

        String key = new String((char[]) input);
        if (stringCache.get(key) != null) {
            return (String) stringCache.get(key);
        }
        int salt = k;

        if (cipherTables == null) {
            initState();
        }

        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int callerHash =
                (stack[((int) cipherTables[7])].getClassName() +
                        stack[((int) cipherTables[7])].getMethodName()).hashCode();

        int[] seed = (int[]) cipherTables[6]; // 4 values
        int bs0 = callerHash ^ seed[0];
        int bs1 = callerHash ^ seed[1];
        int bs2 = callerHash ^ seed[2] ^ salt;
        int bs3 = callerHash ^ seed[3];

        int[] w = (int[]) cipherTables[5];
        int[] t0 = (int[]) cipherTables[1];
        int[] t1 = (int[]) cipherTables[2];
        int[] t2 = (int[]) cipherTables[3];
        int[] t3 = (int[]) cipherTables[4];
        byte[] sbox = (byte[]) cipherTables[0];

        char[] in = (char[]) input;
        try {
            for (int i = 0, len2 = in.length; i < len2; i++) {
                // every 8 chars the keystream block is encrypted again
                if (i % 8 == 0) {
                    int v0 = bs0 ^ w[0];
                    int v1 = bs1 ^ w[1];
                    int v2 = bs2 ^ w[2];
                    int v3 = bs3 ^ w[3];
                    int a, b, c, d;
                    int j2;
                    for (j2 = 4;
                         j2 < 36; j2 += 8) {
                        a = t0[v0 & 0xFF]
                                ^
                                t1[(v1 >> 8) & 0xFF] ^
                                t2[(v2 >> 16) & 0xFF] ^
                                t3[(v3 >>> 24)] ^ w[j2];
                        b = t0[v1 & 0xFF]
                                ^
                                t1[(v2 >> 8) & 0xFF] ^
                                t2[(v3 >> 16) & 0xFF] ^
                                t3[(v0 >>> 24)] ^ w[j2 + 1];
                        c = t0[v2 & 0xFF] ^
                                t1[(v3 >> 8) & 0xFF] ^
                                t2[(v0 >> 16) & 0xFF] ^
                                t3[(v1 >>> 24)] ^ w[j2 + 2];
                        d = t0[v3 & 0xFF] ^
                                t1[(v0 >> 8) & 0xFF] ^
                                t2[(v1 >> 16) & 0xFF] ^
                                t3[(v2 >>> 24)] ^ w[j2 + 3];
                        v0 = t0[a & 0xFF] ^
                                t1[(b >> 8) & 0xFF] ^
                                t2[(c >> 16) & 0xFF] ^
                                t3[(d >>> 24)] ^ w[j2 + 4];
                        v1 = t0[b & 0xFF] ^
                                t1[(c >> 8) & 0xFF] ^
                                t2[(d >> 16) & 0xFF] ^
                                t3[(a >>> 24)] ^ w[j2 + 5];
                        v2 = t0[c & 0xFF] ^
                                t1[(d >> 8) & 0xFF] ^
                                t2[(a >> 16) & 0xFF] ^
                                t3[(b >>> 24)] ^ w[j2 + 6];
                        v3 = t0[d & 0xFF] ^
                                t1[(a >> 8) & 0xFF] ^
                                t2[(b >> 16) & 0xFF] ^
                                t3[(c >>> 24)] ^ w[j2 + 7];
                    }
                    a = t0[v0 & 0xFF] ^
                            t1[(v1 >> 8) & 0xFF] ^
                            t2[(v2 >> 16) & 0xFF] ^
                            t3[(v3 >>> 24)] ^ w[j2];
                    b = t0[v1 & 0xFF] ^
                            t1[(v2 >> 8) & 0xFF] ^
                            t2[(v3 >> 16) & 0xFF] ^
                            t3[(v0 >>> 24)] ^ w[j2 + 1];
                    c = t0[v2 & 0xFF] ^
                            t1[(v3 >> 8) & 0xFF] ^
                            t2[(v0 >> 16) & 0xFF] ^
                            t3[(v1 >>> 24)] ^ w[j2 + 2];
                    d = t0[v3 & 0xFF] ^
                            t1[(v0 >> 8) & 0xFF] ^
                            t2[(v1 >> 16) & 0xFF] ^
                            t3[(v2 >>> 24)] ^ w[j2 + 3];
                    int last = j2 + 4;
                    bs0 = ((sbox[a & 0xFF] & 0xFF)
                            ^ ((sbox[(b >> 8) & 0xFF] & 0xFF) << 8) ^
                            ((sbox[(c >> 16) & 0xFF] & 0xFF) << 16) ^
                            (sbox[(d >>> 24)] << 24) ^ w[last]);
                    bs1 =
                            (sbox[b & 0xFF] & 0xFF) ^
                                    ((sbox[(c >> 8) & 0xFF] & 0xFF) << 8) ^
                                    ((sbox[(d >> 16) & 0xFF] & 0xFF) << 16) ^
                                    (sbox[(a >>> 24)] << 24) ^
                                    w[last + 1];
                    bs2 =
                            ((sbox[c & 0xFF] & 0xFF) ^
                                    ((sbox[(d >> 8) & 0xFF] & 0xFF) << 8) ^
                                    ((sbox[(a >> 16) & 0xFF] & 0xFF) << 16) ^
                                    (sbox[(b >>> 24)] << 24)) ^
                                    w[last + 2];
                    bs3 = ((sbox[d & 0xFF] & 0xFF) ^
                            ((sbox[(a >> 8) & 0xFF] & 0xFF) << 8) ^
                            ((sbox[(b >> 16) & 0xFF] & 0xFF) << 16) ^
                            (sbox[(c >>> 24)] << 24)) ^
                            w[last + 3];
                }
                try {
                    switch (i % 8) {
                        case 0: in[i] ^= bs0 >> 16;
                            break;
                        case 1: in[i] ^= bs0 >> 0;
                            break;
                        case 2: in[i] ^= bs1 >> 16;
                            break;
                        case 3: in[i] ^= bs1 >> 0;
                            break;
                        case 4: in[i] ^= bs2 >> 16;
                            break;
                        case 5: in[i] ^= bs2 >> 0;
                            break;
                        case 6: in[i] ^= bs3 >> 16;
                            break;
                        case 7: in[i] ^= bs3 >> 0;
                            break;
                    }
                } catch (Exception ignored) { }
            }
        } catch (Exception exc) {
        }
        String out = new String(in);
        stringCache.put(key, out);
        return out;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
