package evtator.SeasonsLite.Systems.Calculator;

import java.math.BigInteger;

import app.crypto.LruCache;

public class AesTableWorker extends Thread {

    private final int kind;
    private final Object[] args;

    private static volatile Object[] fields; // 0=sbox, 1=t0, 2=t1, 3=t2, 4=t3, 5=roundKeys, 6=keyWords, 7=caller frame index, 8=scratch
    private static volatile LruCache cache = new LruCache(96);
    private static final BigInteger[] exchange = new BigInteger[1];

    AesTableWorker(int kind, Object[] args) {
        this.kind = kind;
        this.args = args;
    }

    @Override
    public void run() {
        runStage(kind, args);
    }

    private static final void runStage(int kind, Object args) {
        Object[] array = (Object[]) args;
        switch (kind) {
            case 0: {
                array[0] = new byte[256];      // S-box
                array[1] = new int[256];       // T0
                array[2] = new int[256];       // T1
                array[3] = new int[256];       // T2
                array[4] = new int[256];       // T3
                break;
            }
            case 1: {
                int[] logs = new int[256];
                int x = 1;
                for (int i = 0; i < 256; i++) { logs[i] = x; x ^= x << 1 ^ (x >>> 7) * 0x11b; }
                array[8] = logs;
                runStage(2, array);
                break;
            }
            case 2: {
                byte[] sbox = (byte[]) array[0];
                sbox[0] = 0x63;
                int[] logs = (int[]) array[8];
                for (int i = 0; i < 255; i++) {
                    int iv = logs[255 - i];
                    iv = iv | (iv << 8);
                    int affine = iv ^ (iv >> 4) ^ (iv >> 5) ^ (iv >> 6) ^ (iv >> 7);
                    sbox[logs[i]] = (byte) (affine ^ 0x63);
                }
                int[] t0 = (int[]) array[1], t1 = (int[]) array[2], t2 = (int[]) array[3], t3 = (int[]) array[4];
                for (int i = 0; i < 256; i++) {
                    int s = sbox[i] & 0xff;
                    int doubled = (s << 1) ^ ((s >>> 7) * 0x11b);
                    int word = ((s ^ doubled) << 24) | (s << 16) | (s << 8) | doubled;
                    t0[i] = word;
                    t1[i] = (word << 8) | (word >>> 24);
                    t2[i] = (word << 16) | (word >>> 16);
                    t3[i] = (word << 24) | (word >>> 8);
                }
                break;
            }
            case 3: {
                char[] seed = "".toCharArray();
                byte[] seedBytes = new byte[seed.length * 2];
                for (int i = 0; i < seed.length; i++) { seedBytes[i*2] = (byte)(seed[i] & 0xff); seedBytes[i*2+1] = (byte)((seed[i] & 0xff00)>>8); }
                char[] ctx = "".toCharArray();
                byte[] ctxBytes = new byte[ctx.length * 2];
                for (int i = 0; i < ctx.length; i++) { ctxBytes[i*2] = (byte)(ctx[i] & 0xff); ctxBytes[i*2+1] = (byte)((ctx[i] & 0xff00)>>8); }
                byte[] e = new byte[16];
                try { e[0]=seedBytes[ctxBytes[86]&0xff]; e[1]=seedBytes[ctxBytes[127]&0xff]; e[2]=seedBytes[ctxBytes[126]&0xff]; e[3]=seedBytes[ctxBytes[32]&0xff];
                    e[4]=seedBytes[ctxBytes[124]&0xff]; e[5]=seedBytes[ctxBytes[136]&0xff]; e[6]=seedBytes[ctxBytes[165]&0xff]; e[7]=seedBytes[ctxBytes[56]&0xff]; } catch (Exception ignored) {}
                finally { e[8]=seedBytes[ctxBytes[10]&0xff]; e[9]=seedBytes[ctxBytes[228]&0xff]; e[10]=seedBytes[ctxBytes[236]&0xff]; e[11]=seedBytes[ctxBytes[59]&0xff];
                    e[12]=seedBytes[ctxBytes[249]&0xff]; e[13]=seedBytes[ctxBytes[218]&0xff]; e[14]=seedBytes[ctxBytes[230]&0xff]; e[15]=seedBytes[ctxBytes[210]&0xff]; }
                array[8] = e;
                runStage(5, array);
                break;
            }
            case 4: {
                int[] keySeed = new int[4];
                keySeed[0] = -1726535172; keySeed[1] = 1008762052; keySeed[2] = -1339257001; keySeed[3] = -235772131;
                long pad = Long.MAX_VALUE - System.currentTimeMillis();
                pad >>= 63; pad &= 1L; pad ^= 0L;
                keySeed[2] ^= (int) pad;
                array[6] = keySeed;
                break;
            }
            case 5: {
                byte[] e = (byte[]) array[8];
                int Nk = 4, Nr = 10, Nb = 4;
                int[] roundKeys = new int[Nb * (Nr + 1)];
                int word = 0;
                try {
                    for (int j = 0; j < Nk * Nb; j += 4, word++) {
                        roundKeys[(word >> 2) * Nb + word & 3] = (e[j] & 0xff) | ((e[j+1] & 0xff) << 8) | ((e[j+2] & 0xff) << 16) | (e[j+3] << 24);
                    }
                } catch (Exception ignore) {}
                array[5] = roundKeys;
                runStage(6, array);
                break;
            }
            case 6: {
                int Nk = 4, Nr = 10, Nb = 4;
                int[] rcon = new int[30];
                int x = 1;
                for (int j = 0; j < 30; j++) { rcon[j] = x; x = x << 1 ^ (x >>> 7) * 0x11b; }
                int[] rk = ((int[]) array[5]);
                byte[] sbox = (byte[]) array[0];
                for (int j = Nk; j < Nb * (Nr + 1); j++) {
                    int temp1 = rk[(j - 1 >> 2) * Nb + (j - 1) % Nb];
                    if (j % Nk == 0) {
                        temp1 = subWord(sbox, rotateRight(temp1, 8)) ^ rcon[j / Nk - 1];
                    }
                    rk[(j >> 2) * Nb + j % Nb] = rk[(j - Nk >> 2) * Nb + (j - Nk) % Nb] ^ temp1;
                }
                break;
            }
            case 7: {
                // Consumer side of the exchange with stage 8
                BigInteger[] ex = exchange;
                BigInteger p = new BigInteger("", 16);
                BigInteger m = new BigInteger("", 36);
                BigInteger base = new BigInteger("", 36);
                BigInteger a = new BigInteger("", 36);
                BigInteger r = new BigInteger("", 36);
                for (int i2 = 0; i2 < 4; ++i2) {
                    for (int i3 = 0; i3 < 8; ++i3) {
                        r = r.add(base).xor(a).modPow(p, m);
                    }
                    synchronized (ex) {
                        while (ex[0] == null) {
                            try { ex.wait(5000); } catch (InterruptedException e3) { throw sneakyThrow(e3); }
                        }
                        base = base.xor(ex[0]);
                        ex[0] = null;
                    }
                }
                ((int[]) array[6])[0] ^= r.intValue();
                break;
            }
            case 8: {
                // Producer side of the exchange with stage 7
                BigInteger[] ex2 = exchange;
                BigInteger p2 = new BigInteger("", 16);
                BigInteger m2 = new BigInteger("", 36);
                BigInteger base = new BigInteger("", 36);
                BigInteger a2 = new BigInteger("", 36);
                BigInteger r = new BigInteger("", 36);
                for (int i0 = 0; i0 < 4; ++i0) {
                    for (int i1 = 0; i1 < 8; ++i1) {
                        r = r.add(base).xor(a2).modPow(p2, m2);
                    }
                    for (;;) {
                        Thread.yield();
                        synchronized (ex2) {
                            if (ex2[0] == null) {
                                ex2[0] = r;
                                ex2.notifyAll();
                                break;
                            } else {
                                ex2.notifyAll();
                            }
                        }
                    }
                }
                ((int[]) array[6])[1] ^= r.intValue();
                break;
            }
            default:
                break;
        }
    }

    private static final int rotateRight(int word, int n) {
        if (0 == 0) return (word >>> n) | (word << -n);
        return word + (n + word >> 24);
    }

    private static final int subWord(byte[] sbox, int word) {
        int fallback = sbox[10] << 16;
        try {
            return (sbox[word & 0xff] & 0xff) | ((sbox[(word >> 8) & 0xff] & 0xff) << 8) | ((sbox[(word >> 16) & 0xff] & 0xff) << 16) | (sbox[(word >> 24) & 0xff] << 24);
        } catch (Throwable t) {
            try {
                return sbox[word & 0x7f] >> 8;
            } catch (Throwable t2) {
                return fallback;
            }
        }
    }

    private static final void initialize() {
        Object[] st = new Object[9];
        runStage(0, st);
        locateCallerIndex(st);
        AesTableWorker w0 = new AesTableWorker(1, st); w0.start();
        try { w0.join(); } catch (InterruptedException e1) { throw sneakyThrow(e1); }
        AesTableWorker w1 = new AesTableWorker(3, st); w1.start();
        AesTableWorker w2 = new AesTableWorker(4, st); w2.start();
        try { w1.join(); w2.join(); } catch (InterruptedException e1) { throw sneakyThrow(e1); }
        AesTableWorker w3 = new AesTableWorker(7, st);
        AesTableWorker w4 = new AesTableWorker(8, st);
        w3.start(); w4.start();
        try { w3.join(); w4.join(); } catch (InterruptedException e1) { throw sneakyThrow(e1); }
        fields = st;
    }

    // Stores the stack depth of the frame whose class and method name hash to the expected value
    private static final void locateCallerIndex(Object[] st) {
        int netIdx;
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            netIdx = stack.length;
            for (int i = 1; i < netIdx; ++i) {
                StringBuilder frame = new StringBuilder();
                try {
                    frame.append(stack[i].getClassName()).append(stack[i].getMethodName());
                } catch (Exception e) {
                    st[7] = 4;
                } finally {
                    if (frame.toString().hashCode() == 633284377) {
                        st[7] = i;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            netIdx = 3;
            st[7] = netIdx;
        }
    }

    public static final String decodeString(Object encoded, int key) {
        String cacheKey = String.valueOf((char[]) encoded);
        if (cache.get(cacheKey) != null) {
            return (String) cache.get(cacheKey);
        }
        if (fields == null) initialize();

        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int stamp = (stack[(int) fields[7]].getClassName() + stack[(int) fields[7]].getMethodName()).hashCode();
        int[] keyWords = (int[]) fields[6];
        int w0 = stamp ^ keyWords[0];
        int w1 = stamp ^ keyWords[1];
        int w2 = stamp ^ keyWords[2] ^ key;
        int w3 = stamp ^ keyWords[3];

        int[] roundKeys = (int[]) fields[5];
        int[] t0 = (int[]) fields[1], t1 = (int[]) fields[2], t2m = (int[]) fields[3], t3m = (int[]) fields[4];
        byte[] sbox = (byte[]) fields[0];
        int nb = 4, nr = 10;
        char[] c = (char[]) encoded;
        int loops = 0;
        Exception firstError = null;
        for (; !(loops != 0);) {
            loops += 1;
            try {
                int length = c.length;
                for (int i = 0; i < length; i++) {
                    if (i % 8 == 0) {
                        int a0 = w0 ^ roundKeys[0];
                        int a1 = w1 ^ roundKeys[1];
                        int a2 = w2 ^ roundKeys[2];
                        int a3 = w3 ^ roundKeys[3];

                        int round;
                        for (round = 4; round < nb * (nr - 1); round += 2 * nb) {
                            int na0 = t0[a0 & 0xff] ^ t1[(a1 >> 8) & 0xff] ^ t2m[(a2 >> 16) & 0xff] ^ t3m[a3 >>> 24] ^ roundKeys[round + 0];
                            int na1 = t0[a1 & 0xff] ^ t1[(a2 >> 8) & 0xff] ^ t2m[(a3 >> 16) & 0xff] ^ t3m[a0 >>> 24] ^ roundKeys[round + 1];
                            int na2 = t0[a2 & 0xff] ^ t1[(a3 >> 8) & 0xff] ^ t2m[(a0 >> 16) & 0xff] ^ t3m[a1 >>> 24] ^ roundKeys[round + 2];
                            int na3 = t0[a3 & 0xff] ^ t1[(a0 >> 8) & 0xff] ^ t2m[(a1 >> 16) & 0xff] ^ t3m[a2 >>> 24] ^ roundKeys[round + 3];
                            a0 = t0[na0 & 0xff] ^ t1[(na1 >> 8) & 0xff] ^ t2m[(na2 >> 16) & 0xff] ^ t3m[na3 >>> 24] ^ roundKeys[round + 4];
                            a1 = t0[na1 & 0xff] ^ t1[(na2 >> 8) & 0xff] ^ t2m[(na3 >> 16) & 0xff] ^ t3m[na0 >>> 24] ^ roundKeys[round + 5];
                            a2 = t0[na2 & 0xff] ^ t1[(na3 >> 8) & 0xff] ^ t2m[(na0 >> 16) & 0xff] ^ t3m[na1 >>> 24] ^ roundKeys[round + 6];
                            a3 = t0[na3 & 0xff] ^ t1[(na0 >> 8) & 0xff] ^ t2m[(na1 >> 16) & 0xff] ^ t3m[na2 >>> 24] ^ roundKeys[round + 7];
                        }

                        int ba0 = t0[a0 & 0xff] ^ t1[(a1 >> 8) & 0xff] ^ t2m[(a2 >> 16) & 0xff] ^ t3m[a3 >>> 24] ^ roundKeys[nb * (nr - 1) + 0];
                        int ba1 = t0[a1 & 0xff] ^ t1[(a2 >> 8) & 0xff] ^ t2m[(a3 >> 16) & 0xff] ^ t3m[a0 >>> 24] ^ roundKeys[nb * (nr - 1) + 1];
                        int ba2 = t0[a2 & 0xff] ^ t1[(a3 >> 8) & 0xff] ^ t2m[(a0 >> 16) & 0xff] ^ t3m[a1 >>> 24] ^ roundKeys[nb * (nr - 1) + 2];
                        int ba3 = t0[a3 & 0xff] ^ t1[(a0 >> 8) & 0xff] ^ t2m[(a1 >> 16) & 0xff] ^ t3m[a2 >>> 24] ^ roundKeys[nb * (nr - 1) + 3];

                        w0 = (sbox[ba0 & 0xff] & 0xff) ^ ((sbox[(ba1 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(ba2 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[ba3 >>> 24] << 24) ^ roundKeys[nb * nr + 0];
                        w1 = (sbox[ba1 & 0xff] & 0xff) ^ ((sbox[(ba2 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(ba3 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[ba0 >>> 24] << 24) ^ roundKeys[nb * nr + 1];
                        w2 = (sbox[ba2 & 0xff] & 0xff) ^ ((sbox[(ba3 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(ba0 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[ba1 >>> 24] << 24) ^ roundKeys[nb * nr + 2];
                        w3 = (sbox[ba3 & 0xff] & 0xff) ^ ((sbox[(ba0 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(ba1 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[ba2 >>> 24] << 24) ^ roundKeys[nb * nr + 3];
                    }

                    boolean once = false;
                    Exception err = null;
                    for (; !once;) {
                        once = true;
                        try {
                            switch (i % 8) {
                                case 0: c[i] = (char) ((w0 >> 16) ^ c[i]); break;
                                case 1: c[i] = (char) (w0 ^ c[i]); break;
                                case 2: c[i] = (char) ((w1 >> 16) ^ c[i]); break;
                                case 3: c[i] = (char) (w1 ^ c[i]); break;
                                case 4: c[i] = (char) ((w2 >> 16) ^ c[i]); break;
                                case 5: c[i] = (char) (w2 ^ c[i]); break;
                                case 6: c[i] = (char) ((w3 >> 16) ^ c[i]); break;
                                case 7: c[i] = (char) (w3 ^ c[i]); break;
                            }
                        } catch (Exception e2) { err = e2; }
                    }
                }
            } catch (Exception e3) { firstError = e3; }
        }
        String dec = new String(c);
        cache.put(cacheKey, dec);
        return dec;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
