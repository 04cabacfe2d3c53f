package evtator.SeasonsLite.NMS;

import java.math.BigInteger;

import app.crypto.LruCache;

public class TableWorker extends Thread {

	private final int taskId;
	private final Object[] taskArgs;

	TableWorker(int taskId, Object[] taskArgs) {
		this.taskId = taskId;
		this.taskArgs = taskArgs;
	}

	@Override
	public void run() {
		runStep(taskId, taskArgs);
	}

	private final static void runStep(int step, Object arg0) {
		try {
			Object[] arg = (Object[]) arg0;
			switch (step) {
			case 0: {// init aes tables
				arg[0] = new byte[256];
				arg[1] = new int[256];
				arg[2] = new int[256];
				arg[3] = new int[256];
				arg[4] = new int[256];
				break;
			}
			case 1: {// init ilog table
				int[] ilog = new int[256];
				int i = 1;
				for (int c = 0; c < 256; c++) {
					ilog[c] = i;
					i ^= (i << 1) ^ ((i >>> 7) * 0x11b);
				}
				arg[8]=ilog;
				runStep(2, arg);
				break;
			}
			case 2: {// init s-box
				byte[] s = ((byte[]) arg[0]);
				s[0] = 0x63;
				final int[] ilog = (int[]) arg[8];
				for (int c = 0; c < 255; c++) {
					final int i = ilog[255 - c];
					final int x = i | i << 8;
					s[ilog[c]] = (byte) ((int) ((x ^ (x >> 4) ^ (x >> 5) ^ (x >> 6) ^ (x >> 7) ^ 0x63) & 0xff));
				}
				final int[] te0 = (int[]) arg[1];
				final int[] te1 = (int[]) arg[2];
				final int[] te2 = (int[]) arg[3];
				final int[] te3 = (int[]) arg[4];
				for (int c2 = 0; c2 < 256; c2++) {
					final int i2 = s[c2] & 0xff;
					final int i3 = (i2 << 1) ^ ((i2 >>> 7) * 0x11b);
					final int i4 = ((i2 ^ i3) << 24 ^ i2 << 16 ^ i2 << 8 ^ i3) & ~0;
					te0[c2] = i4;
					te1[c2] = (i4 << 8) | (i4 >>> -8);
					te2[c2] = (i4 << 16) | (i4 >>> -16);
					te3[c2] = (i4 << 24) | (i4 >>> -24);
				}
				break;
			}
			case 3: {// init key
				char[] buf = "".toCharArray();
				byte[] salt = new byte[buf.length * 2];
				for (int i = 0; i < buf.length; i++) {
					salt[i * 2] = (byte) (buf[i] & 0xff);
					salt[i * 2 + 1] = (byte) (((buf[i] & 0xff00) >> 8));
				}
				buf = "".toCharArray();
				byte[] key = new byte[buf.length * 2];
				for (int i = 0; i < buf.length; i++) {
					key[i * 2] = (byte) (buf[i] & 0xff);
					key[i * 2 + 1] = (byte) (((buf[i] & 0xff00) >> 8));
				}
				final int len = 16;
				byte[] dk = new byte[len];
				try {
					dk[0] = salt[key[60] & 0xff];
					dk[1] = salt[key[47] & 0xff];
					dk[2] = salt[key[150] & 0xff];
					dk[3] = salt[key[196] & 0xff];
					dk[4] = salt[key[147] & 0xff];
					dk[5] = salt[key[169] & 0xff];
					dk[6] = salt[key[9] & 0xff];
					dk[7] = salt[key[53] & 0xff];
				} catch (Exception e) {
				} finally {
					dk[8] = salt[key[192] & 0xff];
					dk[9] = salt[key[18] & 0xff];
					dk[10] = salt[key[191] & 0xff];
					dk[11] = salt[key[170] & 0xff];
					dk[12] = salt[key[132] & 0xff];
					dk[13] = salt[key[34] & 0xff];
					dk[14] = salt[key[51] & 0xff];
					dk[15] = salt[key[96] & 0xff];
				}
				arg[8]=dk;
				runStep(5, arg);
				break;
			}
			case 4: {// init block seed
				int[] ck = new int[4];
				ck[0] = -254860183;
				ck[1] = -1900656183;
				ck[2] = -1928502740;
				ck[3] = 1120110387;
				long l = 0L ^ (0x7FFFFFFFFFFFFFFFl - System.currentTimeMillis()) >> 63 & 1l;
				ck[2] ^= (int) l;
				arg[6]=ck;
				break;
			}
			case 5: {// init aes key expansion
				byte[] dk = (byte[]) arg[8];
				int word = 0;
				int c = 0;
				final int roundKeysLen = (4 + 6 + 1) * 4;
				final int[] roundKeys = new int[roundKeysLen];
				try {
					while (c < (128 / 8)) {
						roundKeys[(word >> 2) * 4 + word & 3] = ((dk[c] & 0xFF) | ((dk[c + 1] & 0xFF) << 8)
								| ((dk[c + 2] & 0xFF) << 16) | (((int) dk[c + 3]) << 24));
						c += 4;
						word++;
					}
				} catch (Exception e) {
				}
				arg[5]=roundKeys;
				runStep(6, arg);
				break;
			}
			case 6: {// init aes key expansion rcon
				final int[] rcon = new int[30];
				int i = 1;
				for (int c = 0; c < rcon.length; c++) {
					rcon[c] = i;
					i = (i << 1) ^ ((i >>> 7) * 0x11b);
				}
				final int[] roundKeys = (int[]) arg[5];
				final byte[] sbox = (byte[]) arg[0];
				final int roundKeysLen = 44;
				for (int i2 = 4; i2 < roundKeysLen; i2++) {
					int temp = roundKeys[((i2 - 1 >> 2) * 4 + (i2 - 1 & 3))];
					if (i2 % 4 == 0) {
						temp = subWord(sbox, rotateRight(temp, 8)) ^ rcon[i2 / 4 - 1];
					}
					roundKeys[((i2 >> 2) * 4 + (i2 & 3))] = roundKeys[((i2 - 4 >> 2) * 4 + (i2 - 4 & 3))] ^ temp;
				}
				break;
			}
			case 7: {// mix block seed, waiting thread
				BigInteger a = new BigInteger("", 16);
				BigInteger b = new BigInteger("", 36);
				BigInteger c = new BigInteger("", 36);
				BigInteger d = new BigInteger("", 36);
				BigInteger e = new BigInteger("", 36);
				final BigInteger[] cm = exchangeKeys;
				for (int i = 0; i < 4; i++) {
					for (int j = 0; j < 8; j++) {
						e = e.add(c).xor(d).modPow(a, b);
					}
					synchronized (cm) {
						while (cm[0] == null) {
							cm.wait(5000);
						}
						c = c.xor(cm[0]);
						cm[0] = null;
					}
				}
				((int[]) arg[6])[0] ^= e.intValue();
				break;
			}
			case 8: {// mix block seed, publishing thread
				BigInteger a = new BigInteger("", 16);
				BigInteger b = new BigInteger("", 36);
				BigInteger c = new BigInteger("", 36);
				BigInteger d = new BigInteger("", 36);
				BigInteger e = new BigInteger("", 36);
				final BigInteger[] cm = exchangeKeys;
				for (int i = 0; i < 4; i++) {
					for (int j = 0; j < 8; j++) {
						e = e.add(c).xor(d).modPow(a, b);
					}
					while (true) {
						Thread.yield();
						synchronized (cm) {
							if (cm[0] == null) {
								cm[0] = e;
								cm.notifyAll();
								break;
							} else {
								cm.notifyAll();
								continue;
							}
						}
					}
				}
				((int[]) arg[6])[1] ^= e.intValue();
				break;
			}
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private final static BigInteger[] exchangeKeys = new BigInteger[1];
	private static volatile Object[] sharedTables = null;

	private static volatile LruCache stringCache = new LruCache<String,String>(96);

	private final static int rotateRight(int i, int distance) {
		int high = (distance + i) >> 24;
		int result;
		if (0 == 0) {
			result = (i >>> distance) | (i << (-distance));
		} else {
			result = i + high;
		}
		return result;
	}

	private final static int subWord(byte[] sbox, int i) {
		int ret = sbox[10] << 16;
		try {
			ret = ((sbox[i & 0xFF] & 0xFF))
					| ((sbox[(i >> 8) & 0xFF] & 0xFF) << 8)
					| ((sbox[(i >> 16) & 0xFF] & 0xFF) << 16)
					| (sbox[(i >> 24) & 0xFF] << 24);
			return ret;
		} catch (Throwable thr) {
			try {
				return sbox[i & 0x7F] >> 8;
			} catch (Throwable thr2) {
				return ret;
			}
		}
	}

	private final static void initTables() {
		try {
			Object[] arg = new Object[9];

			runStep(0, arg);

			findCallerIndex(arg);

			TableWorker t1=new TableWorker(1, arg);
			t1.start();
			t1.join();

			t1=new TableWorker(3, arg);
			t1.start();

			TableWorker t2=new TableWorker(4, arg);
			t2.start();

			t1.join();
			t2.join();

			t1=new TableWorker(7, arg);
			t2=new TableWorker(8, arg);

			t1.start();
			t2.start();

			t1.join();
			t2.join();

			sharedTables = arg;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private static final void findCallerIndex(Object[] arg) {
		try {
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			int hashcode=-93990484;
			for (int c = 1, len = stack.length; c < len; c++) {
				StringBuilder sb = new StringBuilder();
				try {
					sb.append(stack[c].getClassName());
					sb.append(stack[c].getMethodName());
				} catch (Exception e) {
					arg[7]=4;
				} finally {
					if (sb.toString().hashCode() == hashcode) {
						arg[7]=c;
						return;
					}
				}
			}
		} catch (Exception e) {
			arg[7]=3;
		}
	}

	public final static String decryptString(Object input,int salt) {
		String key = new String((char[])input);
		if(stringCache.get(key)!=null)
			return (String) stringCache.get(key);
		if(sharedTables==null)
			initTables();
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		String caller = stack[(int) sharedTables[7]].getClassName()
				+ stack[(int) sharedTables[7]].getMethodName();
		int i = caller.hashCode();
		int[] ck = (int[]) sharedTables[6];
		int c0 = i ^ ck[0], c1 = i ^ ck[1];

		int c2 = i ^ ck[2] ^ salt;
		int c3 = i ^ ck[3];
		final int[] roundKeys = (int[]) sharedTables[5];
		final int[] te0 = (int[]) sharedTables[1];
		final int[] te1 = (int[]) sharedTables[2];
		final int[] te2 = (int[]) sharedTables[3];
		final int[] te3 = (int[]) sharedTables[4];
		final byte[] sbox = (byte[]) sharedTables[0];
		char[] enc = (char[])input;
		try {
			for (int offset = 0, encLen = enc.length; offset < encLen; offset++) {
				if (offset % 8 == 0) {
					// Cipher: encrypt the previous block to get the next key stream block
					// AddRoundKey
					int s0 = c0 ^ roundKeys[0];
					int s1 = c1 ^ roundKeys[1];
					int s2 = c2 ^ roundKeys[2];
					int s3 = c3 ^ roundKeys[3];
					int t0;
					int t1;
					int t2;
					int t3;
					int round;
					for (round = 4; round < 36; round += 8) {
						t0 = te0[s0 & 0xFF] ^ te1[(s1 >> 8) & 0xFF]
								^ te2[(s2 >> 16) & 0xFF] ^ te3[(s3 >>> 24)]
								^ roundKeys[round];
						t1 = te0[s1 & 0xFF] ^ te1[(s2 >> 8) & 0xFF]
								^ te2[(s3 >> 16) & 0xFF] ^ te3[(s0 >>> 24)]
								^ roundKeys[round + 1];
						t2 = te0[s2 & 0xFF] ^ te1[(s3 >> 8) & 0xFF]
								^ te2[(s0 >> 16) & 0xFF] ^ te3[(s1 >>> 24)]
								^ roundKeys[round + 2];
						t3 = te0[s3 & 0xFF] ^ te1[(s0 >> 8) & 0xFF]
								^ te2[(s1 >> 16) & 0xFF] ^ te3[(s2 >>> 24)]
								^ roundKeys[round + 3];

						s0 = te0[t0 & 0xFF] ^ te1[(t1 >> 8) & 0xFF]
								^ te2[(t2 >> 16) & 0xFF] ^ te3[(t3 >>> 24)]
								^ roundKeys[round + 4];
						s1 = te0[t1 & 0xFF] ^ te1[(t2 >> 8) & 0xFF]
								^ te2[(t3 >> 16) & 0xFF] ^ te3[(t0 >>> 24)]
								^ roundKeys[round + 5];
						s2 = te0[t2 & 0xFF] ^ te1[(t3 >> 8) & 0xFF]
								^ te2[(t0 >> 16) & 0xFF] ^ te3[(t1 >>> 24)]
								^ roundKeys[round + 6];
						s3 = te0[t3 & 0xFF] ^ te1[(t0 >> 8) & 0xFF]
								^ te2[(t1 >> 16) & 0xFF] ^ te3[(t2 >>> 24)]
								^ roundKeys[round + 7];
					}
					t0 = te0[s0 & 0xFF] ^ te1[(s1 >> 8) & 0xFF]
							^ te2[(s2 >> 16) & 0xFF] ^ te3[(s3 >>> 24)]
							^ roundKeys[round];
					t1 = te0[s1 & 0xFF] ^ te1[(s2 >> 8) & 0xFF]
							^ te2[(s3 >> 16) & 0xFF] ^ te3[(s0 >>> 24)]
							^ roundKeys[round + 1];
					t2 = te0[s2 & 0xFF] ^ te1[(s3 >> 8) & 0xFF]
							^ te2[(s0 >> 16) & 0xFF] ^ te3[(s1 >>> 24)]
							^ roundKeys[round + 2];
					t3 = te0[s3 & 0xFF] ^ te1[(s0 >> 8) & 0xFF]
							^ te2[(s1 >> 16) & 0xFF] ^ te3[(s2 >>> 24)]
							^ roundKeys[round + 3];
					round += 4;
					// final round: SubBytes and ShiftRows, then AddRoundKey
					c0 = (sbox[t0 & 0xFF] & 0xff)
							^ (sbox[(t1 >> 8) & 0xFF] & 0xff) << 8
							^ (sbox[(t2 >> 16) & 0xFF] & 0xff) << 16
							^ (sbox[t3 >>> 24]) << 24
							^ roundKeys[round + 0];
					c1 = (sbox[t1 & 0xFF] & 0xff)
							^ (sbox[(t2 >> 8) & 0xFF] & 0xff) << 8
							^ (sbox[(t3 >> 16) & 0xFF] & 0xff) << 16
							^ (sbox[t0 >>> 24]) << 24
							^ roundKeys[round + 1];
					c2 = (sbox[t2 & 0xFF] & 0xff)
							^ (sbox[(t3 >> 8) & 0xFF] & 0xff) << 8
							^ (sbox[(t0 >> 16) & 0xFF] & 0xff) << 16
							^ (sbox[t1 >>> 24]) << 24
							^ roundKeys[round + 2];
					c3 = (sbox[t3 & 0xFF] & 0xff)
							^ (sbox[(t0 >> 8) & 0xFF] & 0xff) << 8
							^ (sbox[(t1 >> 16) & 0xFF] & 0xff) << 16
							^ (sbox[t2 >>> 24]) << 24
							^ roundKeys[round + 3];
				}
				try {
					switch (offset % 8) {
					case 0:
						enc[offset] = (char) (c0 >> 16 ^ enc[offset]);
						break;
					case 1:
						enc[offset] = (char) (c0 ^ enc[offset]);
						break;
					case 2:
						enc[offset] = (char) (c1 >> 16 ^ enc[offset]);
						break;
					case 3:
						enc[offset] = (char) (c1 ^ enc[offset]);
						break;
					case 4:
						enc[offset] = (char) (c2 >> 16 ^ enc[offset]);
						break;
					case 5:
						enc[offset] = (char) (c2 ^ enc[offset]);
						break;
					case 6:
						enc[offset] = (char) (c3 >> 16 ^ enc[offset]);
						break;
					case 7:
						enc[offset] = (char) (c3 ^ enc[offset]);
						break;
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		String out=new String(enc);
		stringCache.put(key, out);
		return out;

	}

	// throws any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
