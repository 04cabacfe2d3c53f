package evtator.SeasonsLite;

import java.math.BigInteger;

import app.crypto.LruCache;

public class Configuration$Initialization extends Thread {
   
    private static volatile Object[] tables;
    private final int stage;
    private final Object[] args;
    private static final BigInteger[] lock = new BigInteger[1];
      private static volatile LruCache cache = new LruCache<>(96);

    Configuration$Initialization(final int stage, final Object[] args) {
        this.stage = stage;
        this.args = args;
    }

    @Override
    public void run() {
        runStage(stage, args);
    }

    private static final void runStage(final int step, final Object data) {
        try {
            final Object[] t = (Object[]) data;
            
            switch (step) {
                case 0: {
                    t[0] = new byte[256];
                    t[1] = new int[256];
                    t[2] = new int[256];
                    t[3] = new int[256];
                    t[4] = new int[256];
                    break;
                }
                case 1: {
                    final int[] exp = new int[256];
                    int i = 1;
                    for (int k = 0; k < 256; k++) {
                        exp[k] = i;
                        i ^= (i << 1) ^ (((i >>> 7) & 1) * 0x11b);
                    }
                    t[8] = exp;
                    runStage(2, t);
                    break;
                }
                case 2: {
                    final byte[] sb = (byte[]) t[0];
                    sb[0] = 0x63;
                    final int[] exp = (int[]) t[8];
                    
                    for (int k = 0; k < 0xff; k++) {
                        
                        final int inv = exp[0xff - k], b = inv | (inv << 8);
                        sb[exp[k]] = (byte) ((b ^ (b >> 4) ^ (b >> 5)
                                ^ (b >> 6) ^ (b >> 7)) ^ 0x63);
                    }
                    // Generate encryption lookup tables
                    final int[] lt0 = (int[]) t[1];
                    final int[] lt1 = (int[]) t[2];
                    final int[] lt2 = (int[]) t[3];
                    final int[] lt3 = (int[]) t[4];
                    
                    for (int k = 0; k < 256; k++) {
                        final int b = sb[k] & 0xff, e = (b << 1) ^ (((b >>> 7) & 1) * 0x11b), z = ((b ^ e) << 24) ^ (b << 16)
                                ^ (b << 8) ^ e;
                        lt0[k] = (z & 0xffffffff);
                        lt1[k] = z << 8 | z >>> 24;
                        lt2[k] = z << 16 | z >>> 16;
                        lt3[k] = z << 24 | z >>> 8;
                    }
                    break;
                }
                case 3: {
                    final char[] a = "".toCharArray();
                    final byte[] b = new byte[a.length * 2];
                    
                    for (int i = 0; i < a.length; i++) {
                        
                        b[i * 2] = (byte) (a[i] & 0xff);
                        b[(i * 2) + 1] = (byte) ((a[i] & 0xff00) >> 8);
                    }
                    final char[] fool = "".toCharArray();
                    final byte[] fl = new byte[fool.length * 2];
                    
                    for (int i = 0; i < fool.length; i++) {
                        
                        fl[i * 2] = (byte) ((fool[i] & 0xff));
                        fl[(i * 2) + 1] = (byte) ((fool[i] & 0xff00) >> 8);
                    }
                    
                    final byte[] s = new byte[16];
                    
                    try {
                        s[0] = b[fl[189] & 0xff];
                        s[1] = b[fl[62] & 0xff];
                        s[2] = b[fl[178] & 0xff];
                        s[3] = b[fl[230] & 0xff];
                        s[4] = b[fl[120] & 0xff];
                        s[5] = b[fl[85] & 0xff];
                        s[6] = b[fl[165] & 0xff];
                        s[7] = b[fl[66] & 0xff];
                    } catch (final Exception e) {
                    } finally {
                        
                        s[8] = b[fl[241] & 0xff];
                        s[9] = b[fl[129] & 0xff];
                        s[10] = b[fl[119] & 0xff];
                        s[11] = b[fl[118] & 0xff];
                        
                        s[12] = b[fl[180] & 0xff];
                        s[13] = b[fl[177] & 0xff];
                        s[14] = b[fl[160] & 0xff];
                        s[15] = b[fl[176] & 0xff];
                    }
                    t[8] = s;
                    runStage(5, t);
                    break;
                }
                case 4: {
                    final int[] g = new int[4];
                    
                    g[0] = -387541249;
                    g[1] = 354089999;
                    g[2] = -1785210053;
                    g[3] = -1108950120;
                    
                    final long clock = Long.MAX_VALUE - System.currentTimeMillis();
                    g[2] = g[2] ^ (int) ((clock >> 63) & 1);
                    
                    t[6] = g;
                    break;
                }
                case 5: {
                    // load the 16 key bytes as four words
                    final byte[] key = (byte[]) t[8];
                    
                    final int[] w = new int[(4 + 6 + 1) * 4];
                    int i = 0;
                    int k = 0;
                    try {
                        while (k < 16) {
                            
                            w[(i >> 2) * 4 + i & 3] = (key[k] & 0xff) | ((key[k + 1] & 0xff) << 8)
                                    | ((key[k + 2] & 0xff) << 16) | (key[k + 3] << 24);
                            k += 4;
                            i++;
                        }
                    } catch (final Exception ex) {
                        
                    }
                    t[5] = w;
                    runStage(6, t);
                    break;
                }
                case 6: {
                    // round constants
                    final int[] rcon = new int[30];
                    
                    int mm = 1;
                    
                    for (int m = 0; m < 30; m++) {
                        
                        rcon[m] = mm;
                        mm = (mm << 1) ^ (((mm >>> 7) & 1) * 0x11b);
                    }
                    // expand the key into 44 words
                    final int[] w = (int[]) t[5];
                    final byte[] sb = (byte[]) t[0];
                    final int words = 44;
                    
                    for (int i = 4; i < words; i++) {
                        
                        int temp = w[((i - 1) >> 2) * 4 + ((i - 1) & 3)];
                        
                        if ((i % 4) == 0) {
                            
                            final int roundConstant = rcon[i / 4 - 1];
                            temp = packWord(sb, rotateRight(temp, 8)) ^ roundConstant;
                        }
                        
                        w[(i >> 2) * 4 + (i & 3)] = w[((i - 4) >> 2) * 4 + ((i - 4) & 3)] ^ temp;
                    }
                    break;
                }
                case 7: {
                    // take four values posted by stage 8 through the shared slot
                    
                    final BigInteger[] lock = Configuration$Initialization.lock;
                    final BigInteger a = new BigInteger("", 16);
                    final BigInteger b = new BigInteger("", 36);
                    BigInteger d = new BigInteger("", 36);
                    final BigInteger c = new BigInteger("", 36);
                    BigInteger e = new BigInteger("", 36);
                    
                    for (int i = 0; i < 4; i++) {
                        
                        for (int g = 0; g < 8; g++) {
                            
                            e = e.add(d).xor(c).modPow(a, b);
                        }
                        
                        synchronized (lock) {
                            
                            while (lock[0] == null) {
                                
                                lock.wait(5000L);
                            }
                            
                            d = d.xor(lock[0]);// exchange temp values
                            
                            lock[0] = null;
                        }
                    }
                    // combine initial value with what we've done here
                    ((int[]) t[6])[0] ^= e.intValue();
                    
                    break;
                }
                case 8: {
                    // post four values to stage 7 through the shared slot
                    
                    final BigInteger[] lock = Configuration$Initialization.lock;
                    final BigInteger a = new BigInteger("", 16);
                    final BigInteger b = new BigInteger("", 36);
                    final BigInteger d = new BigInteger("", 36);
                    BigInteger c = new BigInteger("", 36);
                    BigInteger e = new BigInteger("", 36);
                    
                    for (int i = 0; i < 4; i++) {
                        
                        for (int g = 0; g < 8; g++) {
                            
                            e = e.add(d).xor(c).modPow(a, b);
                        }
                        boolean nda = false;
                        
                        while (!nda) {
                            
                            Thread.yield();
                            
                            synchronized (lock) {
                                
                                if (lock[0] != null) {
                                    lock.notifyAll();
                                    continue;
                                }
                                lock[0] = e;
                                lock.notifyAll();
                                nda = true;
                            }
                        }
                    }
                    // combine initial value with what we've done here
                    ((int[]) t[6])[1] ^= e.intValue();
                    break;
                }
            }
        } catch (final Throwable thrown) {
            
            throw rethrow(thrown);
        }
    }

    private static final int rotateRight(final int x, final int n) {
        return ((x >>> n) | (x << -n));
    }

    private static final int packWord(final byte[] b, final int n) {
        try {
            return (b[((n >> 24) & 0xff)] << 24) | ((b[(n >> 16) & 0xff] & 0xff) << 16)
                    | ((b[(n >> 8) & 0xff] & 0xff) << 8)
                    | (b[n & 0xff] & 0xff);
            
        } catch (Throwable f) {
            return ((b[0x7f & n] >> 8));
        }
    }

    // findCallerIndex matches this method's frame by the hash of its class and method name
    private static final void q16296() {
        try {
            final Object[] t = new Object[9];
            runStage(0, t);
            findCallerIndex(t);
            Configuration$Initialization ig1 = new Configuration$Initialization(1, t);
            ig1.start();
            
            ig1.join();
            
            Configuration$Initialization ig2 = new Configuration$Initialization(3, t);
            ig2.start();
            
            Configuration$Initialization ig3 = new Configuration$Initialization(4, t);
            ig3.start();
            
            ig2.join();
            
            ig3.join();
            
            Configuration$Initialization ig4 = new Configuration$Initialization(7, t);
            Configuration$Initialization ig5 = new Configuration$Initialization(8, t);
            ig4.start();
            ig5.start();
            ig4.join();
            ig5.join();
            tables = t;
        } catch (final Throwable thrown) {
            
            throw rethrow(thrown);
        }
    }

    // stores the stack depth of q16296's frame, which is the depth of decryptString's caller
    private static final void findCallerIndex(final Object[] t) {
        try {
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            final int t1 = -208151273, g = stackTrace.length;
            
            for (int i = 1; i < g; i++) {
                
                StringBuilder builder = new StringBuilder();
                try {
                    try {
                        builder = builder.append(stackTrace[i].getClassName())
                                .append(stackTrace[i].getMethodName());
                    } catch (final Exception ex) {
                        t[7] = 4;
                    }
                } finally {
                    if (builder.toString().hashCode() == t1) {
                        t[7] = i;
                        return;
                    }
                }
            }
        } catch (final Exception ex) {
            t[7] = 3;
        }
    }

    static final String decryptString(final Object d1, final int g) {
        final String f3 = new String((char[]) d1);
        
        if (cache.get(f3) != null) {
            
            return (String) cache.get(f3);
        }
        
        if (tables == null) {
            q16296();
        }
        
        // the key depends on the calling class and method
        final StackTraceElement[] so = Thread.currentThread().getStackTrace();
        final int callerHash = (so[((Integer) tables[7]).intValue()].getClassName()
                + so[((Integer) tables[7]).intValue()].getMethodName()).hashCode();
        
        final int[] iv = (int[]) tables[6];
        int k0 = callerHash ^ iv[0];
        int k1 = callerHash ^ iv[1];
        int k2 = callerHash ^ iv[2] ^ g;
        int k3 = callerHash ^ iv[3];
        
        final int[] w = (int[]) (int[]) tables[5];
        final int[] lt0 = (int[]) (int[]) tables[1];
        final int[] lt1 = (int[]) (int[]) tables[2];
        final int[] lt2 = (int[]) (int[]) tables[3];
        final int[] lt3 = (int[]) (int[]) tables[4];
        
        final byte[] sbox = (byte[]) (byte[]) tables[0];
        final char[] data = (char[]) d1;
        
        try {
            
            final int n = data.length;
            for (int i = 0; i < n; i++) {
                
                // run the state through the cipher once every eight chars
                if (i % 8 == 0) {
                    
                    int t0, t1, t2, t3;
                    
                    int s1 = k0 ^ w[0];
                    int s2 = k1 ^ w[1];
                    int s3 = k2 ^ w[2];
                    int s4 = k3 ^ w[3];
                    
                    int g1;
                    for (g1 = 4; g1 < 36; g1 += 8) {
                        
                        t0 = lt0[s1 & 0xff] ^ lt1[(s2 >> 8) & 0xff] ^ lt2[(s3 >> 16) & 0xff] ^ lt3[s4 >>> 24] ^ w[g1 + 0];
                        
                        t1 = lt0[s2 & 0xff] ^ lt1[(s3 >> 8) & 0xff] ^ lt2[(s4 >> 16) & 0xff] ^ lt3[s1 >>> 24] ^ w[g1 + 1];
                        
                        t2 = lt0[s3 & 0xff] ^ lt1[(s4 >> 8) & 0xff] ^ lt2[(s1 >> 16) & 0xff] ^ lt3[s2 >>> 24] ^ w[g1 + 2];
                        
                        t3 = lt0[s4 & 0xff] ^ lt1[(s1 >> 8) & 0xff] ^ lt2[(s2 >> 16) & 0xff] ^ lt3[s3 >>> 24] ^ w[g1 + 3];
                        
                        s1 = lt0[t0 & 0xff] ^ lt1[(t1 >> 8) & 0xff] ^ lt2[(t2 >> 16) & 0xff] ^ lt3[t3 >>> 24] ^ w[g1 + 4];
                        
                        s2 = lt0[t1 & 0xff] ^ lt1[(t2 >> 8) & 0xff] ^ lt2[(t3 >> 16) & 0xff] ^ lt3[t0 >>> 24] ^ w[g1 + 5];
                        
                        s3 = lt0[t2 & 0xff] ^ lt1[(t3 >> 8) & 0xff] ^ lt2[(t0 >> 16) & 0xff] ^ lt3[t1 >>> 24] ^ w[g1 + 6];
                        
                        s4 = lt0[t3 & 0xff] ^ lt1[(t0 >> 8) & 0xff] ^ lt2[(t1 >> 16) & 0xff] ^ lt3[t2 >>> 24] ^ w[g1 + 7];
                    }
                    
                    t0 = lt0[s1 & 0xff] ^ lt1[(s2 >> 8) & 0xff] ^ lt2[(s3 >> 16) & 0xff] ^ lt3[s4 >>> 24] ^ w[g1 + 0];
                    
                    t1 = lt0[s2 & 0xff] ^ lt1[(s3 >> 8) & 0xff] ^ lt2[(s4 >> 16) & 0xff] ^ lt3[s1 >>> 24] ^ w[g1 + 1];
                    
                    t2 = lt0[s3 & 0xff] ^ lt1[(s4 >> 8) & 0xff] ^ lt2[(s1 >> 16) & 0xff] ^ lt3[s2 >>> 24] ^ w[g1 + 2];
                    
                    t3 = lt0[s4 & 0xff] ^ lt1[(s1 >> 8) & 0xff] ^ lt2[(s2 >> 16) & 0xff] ^ lt3[s3 >>> 24] ^ w[g1 + 3];
                    
                    // final round
                    k0 = (sbox[t0 & 0xff] & 0xff)
                            ^ ((sbox[(t1 >> 8) & 0xff] & 0xff) << 8)
                            ^ ((sbox[(t2 >> 16) & 0xff] & 0xff) << 16)
                            ^ (sbox[t3 >>> 24] << 24)
                            ^ w[g1 + 4];
                    
                    k1 = (sbox[t1 & 0xff] & 0xff)
                            ^ ((sbox[(t2 >> 8) & 0xff] & 0xff) << 8)
                            ^ ((sbox[(t3 >> 16) & 0xff] & 0xff) << 16)
                            ^ (sbox[t0 >>> 24] << 24)
                            ^ w[g1 + 5];
                    
                    k2 = (sbox[t2 & 0xff] & 0xff)
                            ^ ((sbox[(t3 >> 8) & 0xff] & 0xff) << 8)
                            ^ ((sbox[(t0 >> 16) & 0xff] & 0xff) << 16)
                            ^ (sbox[t1 >>> 24] << 24)
                            ^ w[g1 + 6];
                    
                    k3 = (sbox[t3 & 0xff] & 0xff)
                            ^ ((sbox[(t0 >> 8) & 0xff] & 0xff) << 8)
                            ^ ((sbox[(t1 >> 16) & 0xff] & 0xff) << 16)
                            ^ (sbox[t2 >>> 24] << 24)
                            ^ w[g1 + 7];
                }
                // xor two chars per state word into the text
                switch (i % 8) {
                    
                    case 0: {
                        data[i] ^= k0 >> 16;
                        break;
                    }
                    case 1: {
                        data[i] ^= k0;
                        break;
                    }
                    case 2: {
                        data[i] ^= k1 >> 16;
                        break;
                    }
                    case 3: {
                        data[i] ^= k1;
                        break;
                    }
                    case 4: {
                        data[i] ^= k2 >> 16;
                        break;
                    }
                    case 5: {
                        data[i] ^= k2;
                        break;
                    }
                    case 6: {
                        data[i] ^= k3 >> 16;
                        break;
                    }
                    case 7: {
                        data[i] ^= k3;
                        break;
                    }
                }
            }
        } catch (final Exception e) {
            // keep the rest of the text as it is
        }
        
        final String d2 = new String(data);
        
        cache.put(f3, d2);
        
        return d2;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

}
