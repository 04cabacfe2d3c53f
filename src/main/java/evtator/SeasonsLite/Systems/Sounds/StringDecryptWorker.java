package evtator.SeasonsLite.Systems.Sounds;

import java.math.BigInteger;

import app.crypto.LruCache;

/**
 * Decrypts string constants with an AES based keystream. The key material is
 * prepared once by several worker threads and shared afterwards.
 */
public class StringDecryptWorker extends Thread {
    private final int taskIndex;
    private final Object[] taskArgs;
    private static volatile Object[] sharedKeys;
    private final static BigInteger[] exchangeSlot = new BigInteger[1];
    private static volatile LruCache stringCache = new LruCache(96);

    StringDecryptWorker(int index, Object[] args) {
        this.taskIndex = index;
        this.taskArgs = args;
    }

    @Override
    public void run() {
        runTask(this.taskIndex, this.taskArgs);
    }

    private static final void runTask(int task, Object args) {
        try {

            final Object[] state = (Object[])args;
            switch (task) {
                case 0:
                    // S-box and the four lookup tables
                    state[0] = new byte[256];
                    state[1] = new int[256];
                    state[2] = new int[256];
                    state[3] = new int[256];
                    state[4] = new int[256];
                    break;
                case 1:
                    // powers of 3 in GF(2^8)
                    final int[] powers = new int[256];
                    for (int value = 1, index = 0; index < 256; ++index) {
                        powers[index] = value;
                        value ^= value << 1 ^ (value >>> 7) * 283;
                    }
                    state[8] = powers;
                    runTask(2, state);
                    break;

                case 2:
                    final byte[] sbox = (byte[])state[0];
                    sbox[0] = (byte)99;
                    final int[] powerTable = (int[])state[8];
                    for (int i = 0; i < 255; ++i) {
                        int j = powerTable[255 - i];
                        j |= j << 8;
                        sbox[powerTable[i]] = (byte)(j ^ (j >> 4 ^ j >> 5 ^ j >> 6 ^ j >> 7) ^ 0x63);
                    }
                    final int[] table0 = (int[])state[1];
                    final int[] table1 = (int[])state[2];
                    final int[] table2 = (int[])state[3];
                    final int[] table3 = (int[])state[4];
                    for (int index = 0; index < 256; ++index) {
                        final int sub = sbox[index] & 0xFF;
                        final int doubled = sub << 1 ^ (sub >>> 7) * 283;
                        final int column = (sub ^ doubled) << 24 ^ sub << 16 ^ sub << 8 ^ doubled & 0xFFFFFFFF;
                        table0[index] = column;
                        table1[index] = column << 8 | column >>> -8;
                        table2[index] = column << 16 | column >>> -16;
                        table3[index] = column << 24 | column >>> -24;
                    }
                    break;
                case 3:
                    final char[] chars = "".toCharArray();
                    final byte[] bytes = new byte[chars.length * 2];
                    for ( int i = 0; i < chars.length; i++) {
                        bytes[i*2] = (byte) (chars[i] & 0xff);
                        bytes[i*2+1] = (byte) ((chars[i] & 0xff00) >> 8);
                    }
                    final char[] chars2 = "".toCharArray();
                    final byte[] bytes2 = new byte[chars2.length * 2];
                    for ( int i = 0; i < chars2.length; i++) {
                        bytes2[i*2] = (byte) (chars2[i] & 0xff);
                        bytes2[i*2+1] = (byte) ((chars2[i] & 0xff00) >> 8);
                    }

                    byte[] tmp = new byte[16];

                    try {
                        tmp[0] = bytes[bytes2[0x7a] & 0xff];
                        tmp[1] = bytes[bytes2[0xd1] & 0xff];
                        tmp[2] = bytes[bytes2[0xfd] & 0xff];
                        tmp[3] = bytes[bytes2[0x9e] & 0xff];
                        tmp[4] = bytes[bytes2[0xe4] & 0xff];
                        tmp[5] = bytes[bytes2[0x32] & 0xff];
                        tmp[6] = bytes[bytes2[0x29] & 0xff];
                        tmp[7] = bytes[bytes2[0x5d] & 0xff];
                    } catch (Exception e){}
                    finally {

                        tmp[8] = bytes[bytes2[0x72] & 0xff];
                        tmp[9] = bytes[bytes2[0x48] & 0xff];
                        tmp[10] = bytes[bytes2[0xc5] & 0xff];
                        tmp[11] = bytes[bytes2[0x98] & 0xff];
                        tmp[12] = bytes[bytes2[0x8e] & 0xff];
                        tmp[13] = bytes[bytes2[0xd] & 0xff];
                        tmp[14] = bytes[bytes2[0xa5] & 0xff];
                        tmp[15] = bytes[bytes2[0x1f] & 0xff];
                    }

                    state[8] = tmp;
                    runTask(5, state);
                    break;
                case 4:
                    final int[] seeds = new int[4];
                    seeds[0] = 416278984;
                    seeds[1] = 240686749;
                    seeds[2] = -1668942130;
                    seeds[3] = -929285650;

                    seeds[2] ^= (int) (((Long.MAX_VALUE - System.currentTimeMillis()) >> 63) & 0x01);
                    state[6] = seeds;
                    break;
                case 5:
                    byte[] keyBytes = (byte[])state[8];
                    final int[] roundKeys = new int[4*(6+4+1)];
                    int offset, word;offset = word = 0;
                    try {
                        while (offset < 16) {
                            roundKeys[(word>>2)*4+ (word&3)] = (keyBytes[offset] & 0xff) | ((keyBytes[offset+1] & 0xff) << 8)
                                    | ((keyBytes[offset+2] & 0xff) << 16) | (keyBytes[offset+3] << 24);
                            offset += 4;
                            word++;
                        }
                    } catch (Exception e){}

                    state[5] = roundKeys;
                    runTask(6, state);

                    break;
                case 6:
                    // round constants followed by the key expansion
                    final int[] rcon = new int[30];
                    for (int value = 1, index = 0; index < 30; ++index) {
                        rcon[index] = value;
                        value = (value << 1) ^ (value >>> 7) * 283;
                    }
                    final int[] schedule = (int[])state[5];
                    final byte[] sboxBytes = (byte[])state[0];
                    final int wordCount = 44;
                    for (int position = 4; position < wordCount; ++position) {
                        int temp = schedule[((position - 1)>>2)*4+((position - 1)&3)];
                        if (position % 4 == 0) {
                            temp = packBytesToInt(sboxBytes, rotateRight(temp, 8)) ^ rcon[position / 4 - 1];
                        }
                        schedule[(position>>2)*4+(position&3)] = schedule[((position - 4)>>2)*4+((position - 4)&3)] ^ temp;
                    }
                    break;
                case 7:
                    final BigInteger[] bi = StringDecryptWorker.exchangeSlot;
                    final BigInteger modulus = new BigInteger("", 0x10);
                    BigInteger base = new BigInteger("", 0x24);
                    BigInteger exp  = new BigInteger("", 0x24);
                    BigInteger mod  = new BigInteger("", 0x24);
                    BigInteger result = new BigInteger("", 0x24);
                    for (int round = 0; round < 4; round++) {
                        for (int i = 0; i < 8; i++) {
                            result = result.add(exp).xor(mod).modPow(modulus, base);
                        }
                        synchronized (bi) {
                            while (bi[0] == null) {
                                bi.wait(5000L);
                            }

                            exp = exp.xor(bi[0]);
                            bi[0] = null;
                        }
                    }
                    ((int[])state[6])[0] ^= result.intValue();
                    break;
                case 8:
                    final BigInteger[] bi1 = StringDecryptWorker.exchangeSlot;
                    final BigInteger modulus1 = new BigInteger("", 0x10);
                    BigInteger base1 = new BigInteger("", 0x24);
                    BigInteger exp1 = new BigInteger("", 0x24);
                    BigInteger mod1  = new BigInteger("", 0x24);
                    BigInteger result1 = new BigInteger("", 0x24);
                    for (int round = 0; round < 4; round++) {
                        for (int i = 0; i < 8; i++) {
                            result1 = result1.add(exp1).xor(mod1).modPow(modulus1, base1);
                        }
                        boolean done = false;
                        while (!done) {
                            Thread.yield();
                            synchronized (bi1) {
                                if (bi1[0] == null) {
                                    bi1[0] = result1;
                                    bi1.notifyAll();
                                    done = true;
                                } else {
                                    bi1.notifyAll();
                                }
                            }
                        }
                    }
                    ((int[])state[6])[1] ^= result1.intValue();
                    break;
            }
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static final int rotateRight(final int n, final int n2) {
        return n >>> n2 | n << -n2;
    }

    private static final int packBytesToInt(final byte[] bs, final int n) {
        final int fallback = bs[10] << 16;
        try {
            return (bs[n & 0xFF] & 0xFF) | (bs[n >> 8 & 0xFF] & 0xFF) << 8 | (bs[n >> 16 & 0xFF] & 0xFF) << 16 | bs[n >> 24 & 0xFF] << 24;
        }
        catch (Throwable t) {
            try {
                return bs[n & 0x7F] >> 8;
            }
            catch (Throwable t2) {
                return fallback;
            }
        }
    }

    private static final void initKeys() {
        try {
            final Object[] objects = new Object[9];
            runTask(0, objects);
            findCallerFrame(objects);
            final StringDecryptWorker wh0 = new StringDecryptWorker(1, objects);
            wh0.start();
            wh0.join();
            final StringDecryptWorker wh3 = new StringDecryptWorker(3, objects);
            wh3.start();
            final StringDecryptWorker wh4 = new StringDecryptWorker(4, objects);
            wh4.start();
            wh3.join();
            wh4.join();
            final StringDecryptWorker wh5 = new StringDecryptWorker(7, objects);
            final StringDecryptWorker wh6 = new StringDecryptWorker(8, objects);
            wh5.start();
            wh6.start();
            wh5.join();
            wh6.join();
            StringDecryptWorker.sharedKeys = objects;
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Stores the stack depth of the frame whose class and method name hash to the expected value.
    private static final void findCallerFrame(final Object[] objects) {
        try {
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            final int length = stackTrace.length;
            final int hashCode = -1843881016;
            for (int i = 1; i < length; ++i) {
                StringBuilder sb = new StringBuilder();
                try {
                    sb = sb.append(stackTrace[i].getClassName()).append(stackTrace[i].getMethodName());
                }
                catch (Exception ex) {
                    objects[7] = 4;
                }
                finally {
                    if (sb.toString().hashCode() == hashCode) {
                        objects[7] = i;
                        return;
                    }
                }
            }
        }
        catch (Exception ex2) {
            objects[7] = 3;
        }
    }

    static final String decryptString(Object data, int key) {
        final String encrypted = new String((char[])data);
        if(stringCache.get(encrypted) != null) {
            return (String) stringCache.get(encrypted);
        }

        if (StringDecryptWorker.sharedKeys == null) {
            initKeys();
        }
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        final int hashCode = (stackTrace[(int)StringDecryptWorker.sharedKeys[7]].getClassName() + stackTrace[(int)StringDecryptWorker.sharedKeys[7]].getMethodName()).hashCode();
        int s0 = hashCode ^ ((int[])StringDecryptWorker.sharedKeys[6])[0];
        int s1 = hashCode ^ ((int[])StringDecryptWorker.sharedKeys[6])[1];
        int s2 = hashCode ^ ((int[])StringDecryptWorker.sharedKeys[6])[2] ^ key;
        int s3 = hashCode ^ ((int[])StringDecryptWorker.sharedKeys[6])[3];
        final int[] roundKeys = (int[])StringDecryptWorker.sharedKeys[5];
        final int[] table0 = (int[])StringDecryptWorker.sharedKeys[1];
        final int[] table1 = (int[])StringDecryptWorker.sharedKeys[2];
        final int[] table2 = (int[])StringDecryptWorker.sharedKeys[3];
        final int[] table3 = (int[])StringDecryptWorker.sharedKeys[4];
        final byte[] sbox = (byte[])StringDecryptWorker.sharedKeys[0];
        final char[] array = (char[])data;
        try {
            final int length = array.length;
            for (int index = 0; index < length; index++) {
                // every eight chars the state is encrypted again to extend the keystream
                if (index % 8 == 0) {
                    int t0 = s0 ^ roundKeys[0];
                    int t1 = s1 ^ roundKeys[1];
                    int t2 = s2 ^ roundKeys[2];
                    int t3 = s3 ^ roundKeys[3];
                    int round;
                    for (round = 4; round < 36; round += 8) {
                        final int u0 = table0[t0 & 0xFF] ^ table1[t1 >> 8 & 0xFF] ^ table2[t2 >> 16 & 0xFF] ^ table3[t3 >>> 24]
                                ^ roundKeys[round];
                        final int u1 = table0[t1 & 0xFF] ^ table1[t2 >> 8 & 0xFF] ^ table2[t3 >> 16 & 0xFF] ^ table3[t0 >>> 24]
                                ^ roundKeys[round + 1];
                        final int u2 = table0[t2 & 0xFF] ^ table1[t3 >> 8 & 0xFF] ^ table2[t0 >> 16 & 0xFF] ^ table3[t1 >>> 24]
                                ^ roundKeys[round + 2];
                        final int u3 = table0[t3 & 0xFF] ^ table1[t0 >> 8 & 0xFF] ^ table2[t1 >> 16 & 0xFF] ^ table3[t2 >>> 24]
                                ^ roundKeys[round + 3];
                        final int next = round + 4;
                        t0 = table0[u0 & 0xFF] ^ table1[u1 >> 8 & 0xFF] ^ table2[u2 >> 16 & 0xFF] ^ table3[u3 >>> 24]
                                ^ roundKeys[next];
                        t1 = table0[u1 & 0xFF] ^ table1[u2 >> 8 & 0xFF] ^ table2[u3 >> 16 & 0xFF] ^ table3[u0 >>> 24]
                                ^ roundKeys[next + 1];
                        t2 = table0[u2 & 0xFF] ^ table1[u3 >> 8 & 0xFF] ^ table2[u0 >> 16 & 0xFF] ^ table3[u1 >>> 24]
                                ^ roundKeys[next + 2];
                        t3 = table0[u3 & 0xFF] ^ table1[u0 >> 8 & 0xFF] ^ table2[u1 >> 16 & 0xFF] ^ table3[u2 >>> 24]
                                ^ roundKeys[next + 3];
                    }
                    final int u0 = table0[t0 & 0xFF] ^ table1[t1 >> 8 & 0xFF] ^ table2[t2 >> 16 & 0xFF] ^ table3[t3 >>> 24]
                            ^ roundKeys[round];
                    final int u1 = table0[t1 & 0xFF] ^ table1[t2 >> 8 & 0xFF] ^ table2[t3 >> 16 & 0xFF] ^ table3[t0 >>> 24]
                            ^ roundKeys[round + 1];
                    final int u2 = table0[t2 & 0xFF] ^ table1[t3 >> 8 & 0xFF] ^ table2[t0 >> 16 & 0xFF] ^ table3[t1 >>> 24]
                            ^ roundKeys[round + 2];
                    final int u3 = table0[t3 & 0xFF] ^ table1[t0 >> 8 & 0xFF] ^ table2[t1 >> 16 & 0xFF] ^ table3[t2 >>> 24]
                            ^ roundKeys[round + 3];
                    final int last = round + 4;
                    s0 = sbox[u0 & 0xFF] & 0xFF ^ (sbox[u1 >> 8 & 0xFF] & 0xFF) << 8
                            ^ (sbox[u2 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[u3 >>> 24] << 24 ^ roundKeys[last];
                    s1 = sbox[u1 & 0xFF] & 0xFF ^ (sbox[u2 >> 8 & 0xFF] & 0xFF) << 8
                            ^ (sbox[u3 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[u0 >>> 24] << 24 ^ roundKeys[last + 1];
                    s2 = sbox[u2 & 0xFF] & 0xFF ^ (sbox[u3 >> 8 & 0xFF] & 0xFF) << 8
                            ^ (sbox[u0 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[u1 >>> 24] << 24 ^ roundKeys[last + 2];
                    s3 = sbox[u3 & 0xFF] & 0xFF ^ (sbox[u0 >> 8 & 0xFF] & 0xFF) << 8
                            ^ (sbox[u1 >> 16 & 0xFF] & 0xFF) << 16 ^ sbox[u2 >>> 24] << 24 ^ roundKeys[last + 3];
                }
                try {
                    switch (index % 8) {
                        case 0: {
                            array[index] ^= (char)(s0 >> 16);
                            break;
                        }
                        case 1: {
                            array[index] ^= (char)s0;
                            break;
                        }
                        case 2: {
                            array[index] ^= (char)(s1 >> 16);
                            break;
                        }
                        case 3: {
                            array[index] ^= (char)s1;
                            break;
                        }
                        case 4: {
                            array[index] ^= (char)(s2 >> 16);
                            break;
                        }
                        case 5: {
                            array[index] ^= (char)s2;
                            break;
                        }
                        case 6: {
                            array[index] ^= (char)(s3 >> 16);
                            break;
                        }
                        case 7: {
                            array[index] ^= (char)s3;
                            break;
                        }
                    }
                }
                catch (Exception ex) {}
            }
        }
        catch (Exception ex) {}
        String s = new String(array);
        stringCache.put(encrypted, s);
        return s;
    }


    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        throw (T) t;
    }

}
