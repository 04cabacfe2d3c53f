package evtator.SeasonsLite.Systems.Temperature;

import java.math.BigInteger;

import app.crypto.LruCache;

public class TableBuilder extends Thread {
    private static final BigInteger[] exchange = new BigInteger[1];

    private static volatile LruCache cache = new LruCache<>(96);
    private static volatile Object[] tables;

    private final int step;
    private final Object[] buffers;

    TableBuilder(int step, Object[] buffers) {
        this.step = step;
        this.buffers = buffers;
    }

    @Override
    public void run() {
        runStage(step, buffers);
    }

    private static final void runStage(int stage, Object callerTables) {
        Object[] tables = (Object[])callerTables;
        switch (stage) {
            case 0: {
                tables[0] = new byte[256];
                tables[1] = new int[256];
                tables[2] = new int[256];
                tables[3] = new int[256];
                tables[4] = new int[256];
            } break;
            case 1: {
                int[] alog = new int[256];
                {
                    int i = 1;
                    for (int n = 0; n < 256; n++) {
                        alog[n] = i;
                        i ^= (i << 1) ^ (i >>> 7) * 0x11B;
                    }
                }
                tables[8] = alog;
                runStage(2, tables);
            } break;
            case 2: {
                byte[] sbox = (byte[])tables[0];
                {
                    // AES S-box built from the power table
                    sbox[0] = 0x63;
                    int[] alog = (int[])tables[8];
                    for (int i = 0; i < 255; i++) {
                        int x = alog[255 - i];
                        x |= (x << 8);
                        x ^= (x >> 4) ^ (x >> 5) ^ (x >> 6) ^ (x >> 7);
                        sbox[alog[i]] = (byte) (x ^ 0x63);
                    }
                }

                int[] te1 = (int[])tables[1];

                int[] te2 = (int[])tables[2];
                int[] te3 = (int[])tables[3];
                int[] te4 = (int[])tables[4];
                {
                    for (int i = 0; i < 256; i++) {
                        int s = sbox[i] & 0xff;
                        int s2 = (s << 1) ^ (s >>> 7) * 0x11B;
                        int x = ((s2 ^ s) << 24) ^ (s << 16) ^ (s << 8) ^ s2;
                        te1[i] = x;
                        te2[i] = (x << 8) | (x >>> (32 - 8));
                        te3[i] = (x << 16) | (x >>> (32 - 16));
                        te4[i] = (x << 24) | (x >>> (32 - 24));
                    }
                }
            }
            break;
            case 3: {
                String pass = "";

                char[] ppa = pass.toCharArray();
                byte[] pp = new byte[ppa.length * 2];
                for (int i = 0; i < ppa.length; i++) {
                    pp[i * 2] = (byte)(ppa[i] & 0x00FF);
                    pp[i * 2 + 1] = (byte)((ppa[i] & 0xFF00) >> 8);
                }
                char[] kk = "".toCharArray();
                byte[] k = new byte[kk.length * 2];
                for (int i = 0; i < kk.length; i++) {
                    k[i * 2] = (byte)(kk[i] & 0x00FF);
                    k[i * 2 + 1] = (byte)((kk[i] & 0xFF00) >> 8);
                }

                byte[] a = new byte[16];
                try {
                    a[0] = pp[k[11] & 0xFF];
                    a[1] = pp[k[251] & 0xFF];
                    a[2] = pp[k[107] & 0xFF];
                    a[3] = pp[k[90] & 0xFF];
                    a[4] = pp[k[28] & 0xFF];
                    a[5] = pp[k[234] & 0xFF];
                    a[6] = pp[k[67] & 0xFF];
                    a[7] = pp[k[59] & 0xFF];
                } catch (Exception ignored) {
                } finally {
                    a[8] = pp[k[16] & 0xFF];
                    a[9] = pp[k[247] & 0xFF];
                    a[10] = pp[k[157] & 0xFF];
                    a[11] = pp[k[180] & 0xFF];
                    a[12] = pp[k[80] & 0xFF];
                    a[13] = pp[k[34] & 0xFF];
                    a[14] = pp[k[110] & 0xFF];
                    a[15] = pp[k[138] & 0xFF];
                }

                tables[8] = a;
                runStage(5, tables);
            } break;
            case 4: {
                int[] shuffle = new int[4];

                shuffle[0] = 0x0FB4AE44;
                shuffle[1] = 0x2812E9CD;
                shuffle[2] = 0x420AB1E9;
                shuffle[3] = 0x1581C266;

                // sign bit of the time left until Long.MAX_VALUE
                long ts = Long.MAX_VALUE - System.currentTimeMillis();
                long ext = ts >> 63;
                ts = ext & 0x01;
                shuffle[2] ^= (int)ts;

                tables[6] = shuffle;
            } break;
            case 5: {
                byte[] key = (byte[])tables[8];
                {
                    int blocks = 6;
                    int[] roundKeys = new int[((4 + blocks + 1) * 4)];
                    int length = key.length;
                    try {
                        int i = 0;
                        int n = 0;
                        while (i < length) {
                            roundKeys[(n >> 2) * 4 + (n & 3)] = (int) ((int) (key[i] & 0xFF) | (int) ((int) (key[i + 1] & 0xFF) << 8) | (int) ((int) (key[i + 2] & 0xFF) << 16) | key[i + 3] << 24);
                            i += 4;
                            n++;
                        }
                    } catch (Exception ignored) {}

                    tables[5] = roundKeys;
                }
                runStage(6, tables);
            } break;
            case 6: {
                final int[] rcon = new int[30];
                {
                    int r = 1;
                    int t = 0;
                    for (; t < 30; t++) {
                        rcon[t] = r;
                        r = (r << 1) ^ (r >>> 7) * 0x11b;
                    }
                }

                int[] roundKeys = (int[])tables[5];

                {
                    byte[] sbox = (byte[])tables[0];
                    final int KC = 4;
                    final int ROUND_KEY_COUNT = 44 / 4;

                    int i = KC;
                    while (i < ROUND_KEY_COUNT * 4) {
                        final int e_i = i - 1;
                        int temp = roundKeys[(e_i >> 2) * 4 + (e_i & 3)];
                        if ((i % KC) == 0) {
                            temp = substitute(sbox, rotate(temp, 8)) ^ rcon[(i / KC) - 1];
                        }

                        roundKeys[(i >> 2) * 4 + (i & 3)] = roundKeys[((i - KC) >> 2) * 4 + ((i - KC) & 3)] ^ temp;
                        i++;
                    }
                }
            } break;
            case 7: {
                final BigInteger[] flag = exchange;

                BigInteger p = new BigInteger("", 16);
                BigInteger g = new BigInteger("", 36);

                BigInteger xa = new BigInteger("",36);
                BigInteger xb = new BigInteger("", 36);

                // waits for each value published by stage 8
                {
                    BigInteger shared = new BigInteger("", 36);
                    int count = 0;
                    while (count < 4) {
                        for (int i = 0; i < 8; i++) {
                            shared = shared.add(xa).xor(xb).modPow(p, g);
                        }

                        synchronized (flag) {
                            while (flag[0] == null) {
                                try {
                                    flag.wait(5000);
                                } catch (InterruptedException ex) {
                                    throw sneakyThrow(ex);
                                }
                            }

                            xa = xa.xor(flag[0]);

                            flag[0] = null;
                            count++;
                        }
                    }

                    int n = ((int[])tables[6])[0] ^ shared.intValue();

                    ((int[])tables[6])[0] = n;
                }
            } break;
            case 8: {
                final BigInteger[] flag = exchange;

                BigInteger p = new BigInteger("", 16);
                BigInteger g = new BigInteger("", 36);

                BigInteger xa = new BigInteger("",36);
                BigInteger xb = new BigInteger("", 36);

                // publishes each value for stage 7
                {
                    BigInteger shared = new BigInteger("", 36);
                    int count = 0;
                    while (count < 4) {
                        for (int i = 0; i < 8; i++) {
                            shared = shared.add(xa).xor(xb).modPow(p, g);
                        }

                        while (true) {
                            Thread.yield();

                            synchronized (flag) {
                                if (flag[0] != null) {
                                    flag.notifyAll();
                                    continue;
                                }

                                flag[0] = shared;
                                flag.notifyAll();
                                count++;
                                break;
                            }
                        }
                    }

                    int n = ((int[])tables[6])[1] ^ shared.intValue();

                    ((int[])tables[6])[1] = n;
                }
            } break;
        }
    }

    private static final int rotate(int x, int y) {
        return (x >>> y) | (x << - y);
    }

    private static final int substitute(byte[] box, int v) {
        try {
            return (box[v & 0xFF] & 255)
                    | ((box[(v >> 8) & 0xFF] & 255) << 8)
                    | ((box[(v >> 16) & 0xFF] & 255) << 16)
                    | (box[(v >> 24) & 0xFF] << 24);
        }catch(Throwable t) {
            return box[v & 0x7F] >> 8;
        }
    }

    private static final void initTables() {
        final Object[] tables = new Object[9];
        runStage(0, tables);
        findCallerIndex(tables);

        TableBuilder first = new TableBuilder(1, tables);
        first.start();
        TableBuilder second = null;
        try {
            first.join();

            second = new TableBuilder(3, tables);
            second.start();
            TableBuilder third = new TableBuilder(4, tables);
            third.start();

            second.join();
            third.join();

            TableBuilder outer = new TableBuilder(7, tables);
            TableBuilder inner = new TableBuilder(8, tables);

            outer.start();
            inner.start();

            outer.join();
            inner.join();
        }catch(InterruptedException ex) {
            throw sneakyThrow(ex);
        }

        TableBuilder.tables = tables;
    }

    // stores the stack depth of the frame whose class and method name hash to the marker
    private static final void findCallerIndex(Object[] tables) {
        try {
            StackTraceElement[] m = Thread.currentThread().getStackTrace();
            int table = 1;
            int j = table;
            int length = m.length;
            for (; j < length; j++) {
                StringBuilder str = new StringBuilder();
                try {
                    str.append(m[j].getClassName());
                    str.append(m[j].getMethodName());
                } catch (Exception ignored) {
                    tables[7] = 4;
                } finally {
                    if (str.toString().hashCode() == -1429791872) {
                        tables[7] = j;
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
            tables[7] = 3;
        }
    }

    // XORs the text with an AES-128 keystream seeded from the calling frame and num
    static final String decryptString(Object c, int num) {

        String key = new String((char[])c);

        if (cache.get(key) != null) {
            String value = (String)cache.get(key);
            return  value;
        }

        if (tables == null) {
            initTables();
        }

        int a, b, c_, d, _a, _b, _c, _d;
        {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            int v = (stack[(int)tables[7]].getClassName() + stack[(int)tables[7]].getMethodName()).hashCode();
            a = v ^ ((int[])tables[6])[0];
            b = v ^ ((int[])tables[6])[1];

            c_ = v ^ ((int[])tables[6])[2] ^ num;
            d = v ^ ((int[])tables[6])[3];
        }

        int[] roundKeys = (int[])tables[5];

        int[]te0 = (int[])tables[1];
        int[]te1 = (int[])tables[2];
        int[]te2 = (int[])tables[3];
        int[] te3 = (int[])tables[4];

        byte[]sbox_de = (byte[])tables[0];

        char[] ca = ((char[])c);
        // a failure leaves the remaining characters unchanged
        try {
            for (int i = 0, len = ca.length; i < len; i++) {
                if (i % 8 == 0) {

                    _a = a ^ roundKeys[0];
                    _b = b ^ roundKeys[1];
                    _c = c_ ^ roundKeys[2];
                    _d = d ^ roundKeys[3];

                    int k;
                    int t0, t1, t2, t3;
                    for (k = 4; k < 36; k += 8) {
                        t0 = te0[_a & 0xff] ^ te1[(_b >> 8) & 0xff] ^ te2[(_c >> 16) & 0xff] ^ te3[_d >>> 24] ^ roundKeys[k];
                        t1 = te0[_b & 0xff] ^ te1[(_c >> 8) & 0xff] ^ te2[(_d >> 16) & 0xff] ^ te3[_a >>> 24] ^ roundKeys[k + 1];
                        t2 = te0[_c & 0xff] ^ te1[(_d >> 8) & 0xff] ^ te2[(_a >> 16) & 0xff] ^ te3[_b >>> 24] ^ roundKeys[k + 2];
                        t3 = te0[_d & 0xff] ^ te1[(_a >> 8) & 0xff] ^ te2[(_b >> 16) & 0xff] ^ te3[_c >>> 24] ^ roundKeys[k + 3];

                        _a = te0[t0 & 0xff] ^ te1[(t1 >> 8) & 0xff] ^ te2[(t2 >> 16) & 0xff] ^ te3[t3 >>> 24] ^ roundKeys[k + 4];
                        _b = te0[t1 & 0xff] ^ te1[(t2 >> 8) & 0xff] ^ te2[(t3 >> 16) & 0xff] ^ te3[t0 >>> 24] ^ roundKeys[k + 5];
                        _c = te0[t2 & 0xff] ^ te1[(t3 >> 8) & 0xff] ^ te2[(t0 >> 16) & 0xff] ^ te3[t1 >>> 24] ^ roundKeys[k + 6];
                        _d = te0[t3 & 0xff] ^ te1[(t0 >> 8) & 0xff] ^ te2[(t1 >> 16) & 0xff] ^ te3[t2 >>> 24] ^ roundKeys[k + 7];
                    }

                    t0 = te0[_a & 0xff] ^ te1[(_b >> 8) & 0xff] ^ te2[(_c >> 16) & 0xff] ^ te3[_d >>> 24] ^ roundKeys[k];
                    t1 = te0[_b & 0xff] ^ te1[(_c >> 8) & 0xff] ^ te2[(_d >> 16) & 0xff] ^ te3[_a >>> 24] ^ roundKeys[k + 1];
                    t2 = te0[_c & 0xff] ^ te1[(_d >> 8) & 0xff] ^ te2[(_a >> 16) & 0xff] ^ te3[_b >>> 24] ^ roundKeys[k + 2];
                    t3 = te0[_d & 0xff] ^ te1[(_a >> 8) & 0xff] ^ te2[(_b >> 16) & 0xff] ^ te3[_c >>> 24] ^ roundKeys[k + 3];
                    k += 4;

                    a = ((sbox_de[t0 & 0xFF] & 255))
                            ^ ((sbox_de[(t1 >> 8) & 0xFF] & 255) << 8)
                            ^ ((sbox_de[(t2 >> 16) & 0xFF] & 255) << 16)
                            ^ (sbox_de[(t3 >> 24) & 0xFF] << 24)
                            ^ roundKeys[k];
                    b = ((sbox_de[t1 & 0xFF] & 255))
                            ^ ((sbox_de[(t2 >> 8) & 0xFF] & 255) << 8)
                            ^ ((sbox_de[(t3 >> 16) & 0xFF] & 255) << 16)
                            ^ (sbox_de[(t0 >> 24) & 0xFF] << 24)
                            ^ roundKeys[k + 1];
                    c_ = ((sbox_de[t2 & 0xFF] & 255))
                            ^ ((sbox_de[(t3 >> 8) & 0xFF] & 255) << 8)
                            ^ ((sbox_de[(t0 >> 16) & 0xFF] & 255) << 16)
                            ^ (sbox_de[(t1 >> 24) & 0xFF] << 24)
                            ^ roundKeys[k + 2];
                    d = ((sbox_de[t3 & 0xFF] & 255))
                            ^ ((sbox_de[(t0 >> 8) & 0xFF] & 255) << 8)
                            ^ ((sbox_de[(t1 >> 16) & 0xFF] & 255) << 16)
                            ^ (sbox_de[(t2 >> 24) & 0xFF] << 24)
                            ^ roundKeys[k + 3];
                }

                switch (i % 8) {
                    case 0:
                        ca[i] = (char)((a >> 16) ^ ca[i]);
                        break;
                    case 1:
                        ca[i] = (char)(a ^ ca[i]);
                        break;
                    case 2:
                        ca[i] = (char)((b >> 16) ^ ca[i]);
                        break;
                    case 3:
                        ca[i] = (char)(b ^ ca[i]);
                        break;
                    case 4:
                        ca[i] = (char)((c_ >> 16) ^ ca[i]);
                        break;
                    case 5:
                        ca[i] = (char)(c_ ^ ca[i]);
                        break;
                    case 6:
                        ca[i] = (char)((d >> 16) ^ ca[i]);
                        break;
                    case 7:
                        ca[i] = (char)(d ^ ca[i]);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ignored) {
        }

        String value = new String(ca);

        cache.put(key, value);

        return value;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
