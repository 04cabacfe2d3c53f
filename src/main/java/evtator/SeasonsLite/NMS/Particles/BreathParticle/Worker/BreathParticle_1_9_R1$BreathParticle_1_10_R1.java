/*
 * Decodes char-array constants by XORing them with a key stream from an AES-style block function,
 * keyed by fixed material and by the hash of the calling frame's class and method name. initTables
 * builds everything once in a nine-slot Object array: slot 0 S-box, 1-4 T-tables, 5 round keys, 6
 * seed words, 7 stack depth, 8 scratch. It runs runStage modes on worker threads, joining each
 * group before the next group needs its output. Modes 7 and 8 run together and pass BigInteger
 * values through the one-slot shared array. decrypt caches each result under the text it was
 * given.
 */
package evtator.SeasonsLite.NMS.Particles.BreathParticle.Worker;

import java.math.BigInteger;

import app.crypto.LruCache;

public class BreathParticle_1_9_R1$BreathParticle_1_10_R1 extends Thread
{
	/**
	 * Null until initTables has filled every slot; it is assigned last, so a non-null value is
	 * complete, and volatile publishes it to other threads.
	 */
	private static volatile Object[] tables;
	/**
	 * One-slot mailbox between mode 8 (producer) and mode 7 (consumer); null means empty.
	 */
	private static final BigInteger[] shared = new BigInteger[1];
	
	/**
	 * Maps the text as passed to decrypt to its decoded string, so repeated constants skip the
	 * block work.
	 */
	private static volatile LruCache decoded = new LruCache(96);
	private final Object[] args;
	private final int mode;
	
	/**
	 * mode picks the runStage branch; args is the shared slot array that every stage reads and
	 * writes.
	 */
	BreathParticle_1_9_R1$BreathParticle_1_10_R1(int mode, Object[] args)
	{
		this.mode = mode;
		this.args = args;
	}
	
	@Override
	public void run()
	{
		runStage(this.mode, this.args);
	}
	
	/**
	 * Modes 1, 3 and 5 chain on the same thread (1 to 2, 3 to 5 to 6). Any Throwable, including
	 * the checked InterruptedException from wait, is rethrown unchecked through sneakyThrow so run
	 * can propagate it.
	 */
	private static final void runStage(int mode, Object args)
	{
		try
		{
			Object[] data = (Object[])args;
			switch (mode)
			{
			case 0: 
				// Slots 0-4 are allocated here so later stages fill them in place.
				data[0] = new byte[256];
				data[1] = new int[256];
				data[2] = new int[256];
				data[3] = new int[256];
				data[4] = new int[256];
				return;
			case 1: 
			{
				int[] tt = new int[256];
				int i = 1;
				for (int x = 0; x < 256; x++)
				{
					tt[x] = i;
					// Multiplies i by 2 in GF(2^8); 283 folds bit 8 back into the low byte, so i
					// ^= i2 multiplies by 3. Trace: 1, 3, 5, 15, so tt[x] is 3 to the power x.
					int i2 = i << 1 ^ (i >>> 7) * 283;
					i ^= i2;
				}
				data[8] = tt;
				
				runStage(2, data);
				return;
			}
			case 2: 
			{
				byte[] sBox = (byte[])data[0];
				// Set directly because tt only holds nonzero values, so the loop never writes
				// index 0.
				sBox[0] = 99;
				int[] tt = (int[])data[8];
				for (int i = 0; i < 255; i++)
				{
					// tt[255 - i] is the field inverse of tt[i], since 3 to the power 255 is 1.
					int x = tt[(255 - i)];
					// Doubling the byte into 16 bits makes each right shift below act as an 8-bit
					// rotation once the result is cut to a byte.
					x |= x << 8;
					byte k = (byte)(x ^ (x >> 4 ^ x >> 5 ^ x >> 6 ^ x >> 7) ^ 0x63);
					
					sBox[tt[i]] = k;
				}
				int[] Tbox_0 = (int[])data[1];
				int[] Tbox_1 = (int[])data[2];
				int[] Tbox_2 = (int[])data[3];
				int[] Tbox_3 = (int[])data[4];
				for (int i = 0; i < 256; i++)
				{
					int S = sBox[i] & 0xFF;
					
					// S1 is 2·S in the field; for S = 0x80 it is 0x100 ^ 0x11B = 0x1B.
					int S1 = S << 1 ^ (S >>> 7) * 283;
					
					// Packs the column (3S, S, S, 2S) from the high byte down; the other three
					// tables are the same word rotated left by 8, 16 and 24 bits.
					int T0 = (S ^ S1) << 24 ^ S << 16 ^ S << 8 ^ S1;
					Tbox_0[i] = T0;
					Tbox_1[i] = (T0 << 8 | T0 >>> 24);
					Tbox_2[i] = (T0 << 16 | T0 >>> 16);
					Tbox_3[i] = (T0 << 24 | T0 >>> 8);
				}
				return;
			}
			case 3: 
			{
				char[] sourceChars = "".toCharArray();
				byte[] source = new byte[sourceChars.length * 2];
				for (int x = 0; x < sourceChars.length; x++)
				{
					// Each char becomes two bytes, low byte first.
					source[x * 2] = (byte)(sourceChars[x] & 0xFF);
					source[x * 2 + 1] = (byte)((sourceChars[x] & 0xFF00) >> 8);
				}
				
				char[] indexChars = "".toCharArray();
				byte[] indices = new byte[indexChars.length * 2];
				for (int x = 0; x < indexChars.length; x++)
				{
					indices[x * 2] = (byte)(indexChars[x] & 0xFF);
					indices[x * 2 + 1] = (byte)((indexChars[x] & 0xFF00) >> 8);
				}
				
				byte[] keyBytes = new byte[16];
				try
				{
					// Key bytes are picked from source at positions read from indices.
					keyBytes[0] = source[indices[203] & 0xFF];
					keyBytes[1] = source[indices[110] & 0xFF];
					keyBytes[2] = source[indices[223] & 0xFF];
					keyBytes[3] = source[indices[111] & 0xFF];
					keyBytes[4] = source[indices[88] & 0xFF];
					keyBytes[5] = source[indices[14] & 0xFF];
					keyBytes[6] = source[indices[159] & 0xFF];
					keyBytes[7] = source[indices[36] & 0xFF];
				}
				catch (Exception ignored) {}
				finally
				{
					// Placed in finally, so bytes 8-15 are still filled when the first half
					// throws.
					keyBytes[8] = source[indices[250] & 0xFF];
					keyBytes[9] = source[indices[1] & 0xFF];
					keyBytes[10] = source[indices[37] & 0xFF];
					keyBytes[11] = source[indices[41] & 0xFF];
					keyBytes[12] = source[indices[46] & 0xFF];
					keyBytes[13] = source[indices[55] & 0xFF];
					keyBytes[14] = source[indices[228] & 0xFF];
					keyBytes[15] = source[indices[242] & 0xFF];
				}
				data[8] = keyBytes;
				
				runStage(5, data);
				return;
			}
			case 4: 
			{
				int v1 = -1812334754;
				int v2 = -1818846355;
				int v3 = -1936159432;
				int v4 = -1854243526;
				// Shifts bind tighter than &, and & tighter than ^, so l is the sign bit of
				// Long.MAX_VALUE minus the clock. For a positive time such as 1000 the difference
				// stays positive and l is 0.
				long l = 0L ^ Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1L;
				v3 ^= (int)l;
				
				data[6] = new int[] {v1, v2, v3, v4 };
				return;
			}
			case 5: 
			{
				byte[] keyBytes = (byte[])data[8];
				// 44 words are 11 four-word round keys; only the first four come from keyBytes.
				int[] roundKeys = new int[44];
				int i = 0;
				int ii = 0;
				try
				{
					while (ii < 16)
					{
						// + binds before &, so for i from 0 to 3 the index is i. Bytes are read
						// little-endian; the top byte is left unmasked because << 24 drops its
						// sign-extension bits.
						roundKeys[(i >> 2) * 4 + i & 3] = (keyBytes[ii] & 0xFF | (keyBytes[(ii + 1)] & 0xFF) << 8 | (keyBytes[(ii + 2)] & 0xFF) << 16 | keyBytes[(ii + 3)] << 24);
						
						ii += 4;i++;
					}
				} catch (Exception ignored) {}
				data[5] = roundKeys;
				runStage(6, data);return;
			}
			case 6: 
			{
				int[] rcon = new int[30];
				int r = 1;
				for (int i = 0; i < 30; i++)
				{
					rcon[i] = r;
					
					// Same doubling as mode 1; the expansion below reads rcon indices 0 to 9 only.
					r = r << 1 ^ (r >>> 7) * 283;
				}
				int[] roundKeys = (int[])data[5];
				byte[] sBox = (byte[])data[0];
				int words = 44;
				for (int i = 4; i < words; i++)
				{
					// This index arithmetic reduces to i - 1, and the store below to i and i - 4.
					int temp = roundKeys[((i - 1 >> 2) * 4 + (i - 1 & 3))];
					if (i % 4 == 0) {
						// On each fourth word the previous word is rotated one byte and each byte
						// is substituted through the S-box. For i = 4 that is word 3 with rcon[0]
						// = 1.
						temp = loadWord(sBox, rotateRight(temp, 8)) ^ rcon[(i / 4 - 1)];
					}
					// Writes into the array in slot 5, so the expanded schedule becomes visible
					// through slot 5 without a new store.
					roundKeys[((i >> 2) * 4 + (i & 3))] = roundKeys[((i - 4 >> 2) * 4 + (i - 4 & 3))] ^ temp;
				}
				return;
			}
			case 7: 
			{
				BigInteger[] s = shared;
				BigInteger x = new BigInteger("", 16);
				BigInteger y = new BigInteger("", 36);
				BigInteger z = new BigInteger("", 36);
				BigInteger w = new BigInteger("", 36);
				BigInteger vv = new BigInteger("", 36);
				for (int i = 0; i < 4; i++)
				{
					for (int j = 0; j < 8; j++) {
						// Each of the four rounds runs eight modPow steps before one handoff; z is
						// refreshed after each handoff, so later rounds depend on mode 8's values.
						vv = vv.add(z).xor(w).modPow(x, y);
					}
					synchronized (s)
					{
						while (s[0] == null) {
							// The timed wait sits inside the while, so a wakeup or timeout only
							// rechecks the slot; mode 7 blocks until mode 8 deposits.
							s.wait(5000L);
						}
						z = z.xor(s[0]);
						s[0] = null;
					}
				}
				int[] iv = (int[])data[6];
				// Mode 7 changes only word 0 and mode 8 only word 1, so the two threads never
				// write the same element.
				iv[0] ^= vv.intValue();
				return;
			}
			case 8: 
			{
				BigInteger[] s = shared;
				BigInteger x = new BigInteger("", 16);
				BigInteger y = new BigInteger("", 36);
				BigInteger z = new BigInteger("", 36);
				BigInteger w = new BigInteger("", 36);
				BigInteger vv = new BigInteger("", 36);
				for (int i = 0; i < 4; i++)
				{
					for (int j = 0; j < 8; j++) {
						vv = vv.add(z).xor(w).modPow(x, y);
					}
					for (;;)
					{
						// Spins until mode 7 has emptied the slot, waking it each pass, then
						// stores vv and moves to its next round.
						Thread.yield();
						synchronized (s)
						{
							if (s[0] != null) {
								s.notifyAll();
							} else {
								s[0] = vv;
								s.notifyAll();
								break;
							}
						}
					}
				}
				int[] iv = (int[])data[6];
				iv[1] ^= vv.intValue();
			}
			}
			return;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased, so a checked exception escapes undeclared; the RuntimeException
		// return type lets callers write throw.
		throw (T)thrown;
	}
	
	private static final int rotateRight(int v, int bits)
	{
		// Java masks shift counts to five bits, so -bits shifts left by 32 - bits (24 when bits is
		// 8).
		v = v >>> bits | v << -bits;
		
		return v;
	}
	
	private static final int loadWord(byte[] w, int index)
	{
		// Substitutes each of the four bytes of index through the table and reassembles them in
		// place; the top byte needs no mask because << 24 discards sign bits.
		return w[(index & 0xFF)] & 0xFF | (w[(index >> 8 & 0xFF)] & 0xFF) << 8 | (w[(index >> 16 & 0xFF)] & 0xFF) << 16 | w[(index >> 24 & 0xFF)] << 24;
	}
	
	private static final void initTables()
		throws InterruptedException
	{
		Object[] data = new Object[9];
		
		runStage(0, data);
		// Runs on the thread that called initTables, so the depth is measured on its stack.
		findCallerIndex(data);
		BreathParticle_1_9_R1$BreathParticle_1_10_R1 a = new BreathParticle_1_9_R1$BreathParticle_1_10_R1(1, data);
		// Mode 1 (with 2) must finish first because modes 5 and 6 read the S-box.
		a.start();a.join();
		BreathParticle_1_9_R1$BreathParticle_1_10_R1 b = new BreathParticle_1_9_R1$BreathParticle_1_10_R1(3, data);
		b.start();
		BreathParticle_1_9_R1$BreathParticle_1_10_R1 c = new BreathParticle_1_9_R1$BreathParticle_1_10_R1(4, data);
		// Modes 7 and 8 XOR into slot 6, which mode 4 creates, so both joins come first.
		c.start();b.join();c.join();
		BreathParticle_1_9_R1$BreathParticle_1_10_R1 d = new BreathParticle_1_9_R1$BreathParticle_1_10_R1(7, data);
		BreathParticle_1_9_R1$BreathParticle_1_10_R1 e = new BreathParticle_1_9_R1$BreathParticle_1_10_R1(8, data);
		// Both must be started together; mode 7 alone would wait forever for a value.
		d.start();e.start();d.join();e.join();
		tables = data;
	}
	
	private static final void findCallerIndex(Object[] data)
	{
		try
		{
			StackTraceElement[] trace = Thread.currentThread().getStackTrace();
			// Starts at 1, skipping the getStackTrace frame at index 0.
			for (int i = 1; i < trace.length; i++)
			{
				StringBuilder sb = new StringBuilder();
				try
				{
					sb.append(trace[i].getClassName()).append(trace[i].getMethodName());
				}
				catch (Exception ignored)
				{
					// Fallback depth; the finally check still runs and the scan continues.
					data[7] = 4;
				}
				finally
				{
					// the frame whose class and method name give this hash decides the stack depth used later
					if (sb.toString().hashCode() == -1317266966)
					{
						data[7] = i;
						return;
					}
				}
			}
		}
		catch (Exception ignored)
		{
			// Fallback depth if the stack walk itself throws.
			data[7] = 3;
		}
	}
	
	static final String decrypt(Object c, int key)
		throws InterruptedException
	{
		// Copied before the in-place XOR below, so the cache is keyed by the text as passed.
		String source = new String((char[])c);
		String s = (String)decoded.get(source);
		if (s != null) {
			return s;
		}
		if (tables == null) {
			initTables();
		}
		// the key stream depends on the class and method of the calling frame
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		// The depth recorded by findCallerIndex is applied unchanged to this method's own stack.
		int idx = ((Integer)tables[7]).intValue();
		int symbols = (trace[idx].getClassName() + 
				trace[idx].getMethodName()).hashCode();
		int[] keys = (int[])tables[6];
		int a = symbols ^ keys[0];
		int b = symbols ^ keys[1];
		// key enters only the third seed word.
		int c1 = symbols ^ keys[2] ^ key;
		int d = symbols ^ keys[3];
		
		int[] roundKeys = (int[])tables[5];
		int[] t0 = (int[])tables[1];
		int[] t1 = (int[])tables[2];
		int[] t2 = (int[])tables[3];
		int[] t3 = (int[])tables[4];
		int[] newKey = roundKeys;
		
		byte[] ek = (byte[])tables[0];
		char[] cipherText = (char[])c;
		int i = 0;
		for (int cipherLen = cipherText.length; i < cipherLen; i++) {
			// A new 128-bit block every 8 chars: the state is XORed with words 0-3, then nine
			// table rounds use words 4-39. The result replaces the state, so each block encrypts
			// the previous block's output.
			if (i % 8 == 0)
			{
				a ^= newKey[0];
				b ^= newKey[1];
				c1 ^= newKey[2];
				d ^= newKey[3];
				int a0 = t0[(a & 0xFF)] ^ t1[(b >> 8 & 0xFF)] ^ t2[(c1 >> 16 & 0xFF)] ^ t3[(d >>> 24)] ^ newKey[4];
				int a1 = t0[(b & 0xFF)] ^ t1[(c1 >> 8 & 0xFF)] ^ t2[(d >> 16 & 0xFF)] ^ t3[(a >>> 24)] ^ newKey[5];
				int a2 = t0[(c1 & 0xFF)] ^ t1[(d >> 8 & 0xFF)] ^ t2[(a >> 16 & 0xFF)] ^ t3[(b >>> 24)] ^ newKey[6];
				int a3 = t0[(d & 0xFF)] ^ t1[(a >> 8 & 0xFF)] ^ t2[(b >> 16 & 0xFF)] ^ t3[(c1 >>> 24)] ^ newKey[7];
				a = t0[(a0 & 0xFF)] ^ t1[(a1 >> 8 & 0xFF)] ^ t2[(a2 >> 16 & 0xFF)] ^ t3[(a3 >>> 24)] ^ newKey[8];
				b = t0[(a1 & 0xFF)] ^ t1[(a2 >> 8 & 0xFF)] ^ t2[(a3 >> 16 & 0xFF)] ^ t3[(a0 >>> 24)] ^ newKey[9];
				c1 = t0[(a2 & 0xFF)] ^ t1[(a3 >> 8 & 0xFF)] ^ t2[(a0 >> 16 & 0xFF)] ^ t3[(a1 >>> 24)] ^ newKey[10];
				d = t0[(a3 & 0xFF)] ^ t1[(a0 >> 8 & 0xFF)] ^ t2[(a1 >> 16 & 0xFF)] ^ t3[(a2 >>> 24)] ^ newKey[11];
				a0 = t0[(a & 0xFF)] ^ t1[(b >> 8 & 0xFF)] ^ t2[(c1 >> 16 & 0xFF)] ^ t3[(d >>> 24)] ^ newKey[12];
				a1 = t0[(b & 0xFF)] ^ t1[(c1 >> 8 & 0xFF)] ^ t2[(d >> 16 & 0xFF)] ^ t3[(a >>> 24)] ^ newKey[13];
				a2 = t0[(c1 & 0xFF)] ^ t1[(d >> 8 & 0xFF)] ^ t2[(a >> 16 & 0xFF)] ^ t3[(b >>> 24)] ^ newKey[14];
				a3 = t0[(d & 0xFF)] ^ t1[(a >> 8 & 0xFF)] ^ t2[(b >> 16 & 0xFF)] ^ t3[(c1 >>> 24)] ^ newKey[15];
				a = t0[(a0 & 0xFF)] ^ t1[(a1 >> 8 & 0xFF)] ^ t2[(a2 >> 16 & 0xFF)] ^ t3[(a3 >>> 24)] ^ newKey[16];
				b = t0[(a1 & 0xFF)] ^ t1[(a2 >> 8 & 0xFF)] ^ t2[(a3 >> 16 & 0xFF)] ^ t3[(a0 >>> 24)] ^ newKey[17];
				c1 = t0[(a2 & 0xFF)] ^ t1[(a3 >> 8 & 0xFF)] ^ t2[(a0 >> 16 & 0xFF)] ^ t3[(a1 >>> 24)] ^ newKey[18];
				d = t0[(a3 & 0xFF)] ^ t1[(a0 >> 8 & 0xFF)] ^ t2[(a1 >> 16 & 0xFF)] ^ t3[(a2 >>> 24)] ^ newKey[19];
				a0 = t0[(a & 0xFF)] ^ t1[(b >> 8 & 0xFF)] ^ t2[(c1 >> 16 & 0xFF)] ^ t3[(d >>> 24)] ^ newKey[20];
				a1 = t0[(b & 0xFF)] ^ t1[(c1 >> 8 & 0xFF)] ^ t2[(d >> 16 & 0xFF)] ^ t3[(a >>> 24)] ^ newKey[21];
				a2 = t0[(c1 & 0xFF)] ^ t1[(d >> 8 & 0xFF)] ^ t2[(a >> 16 & 0xFF)] ^ t3[(b >>> 24)] ^ newKey[22];
				a3 = t0[(d & 0xFF)] ^ t1[(a >> 8 & 0xFF)] ^ t2[(b >> 16 & 0xFF)] ^ t3[(c1 >>> 24)] ^ newKey[23];
				a = t0[(a0 & 0xFF)] ^ t1[(a1 >> 8 & 0xFF)] ^ t2[(a2 >> 16 & 0xFF)] ^ t3[(a3 >>> 24)] ^ newKey[24];
				b = t0[(a1 & 0xFF)] ^ t1[(a2 >> 8 & 0xFF)] ^ t2[(a3 >> 16 & 0xFF)] ^ t3[(a0 >>> 24)] ^ newKey[25];
				c1 = t0[(a2 & 0xFF)] ^ t1[(a3 >> 8 & 0xFF)] ^ t2[(a0 >> 16 & 0xFF)] ^ t3[(a1 >>> 24)] ^ newKey[26];
				d = t0[(a3 & 0xFF)] ^ t1[(a0 >> 8 & 0xFF)] ^ t2[(a1 >> 16 & 0xFF)] ^ t3[(a2 >>> 24)] ^ newKey[27];
				a0 = t0[(a & 0xFF)] ^ t1[(b >> 8 & 0xFF)] ^ t2[(c1 >> 16 & 0xFF)] ^ t3[(d >>> 24)] ^ newKey[28];
				a1 = t0[(b & 0xFF)] ^ t1[(c1 >> 8 & 0xFF)] ^ t2[(d >> 16 & 0xFF)] ^ t3[(a >>> 24)] ^ newKey[29];
				a2 = t0[(c1 & 0xFF)] ^ t1[(d >> 8 & 0xFF)] ^ t2[(a >> 16 & 0xFF)] ^ t3[(b >>> 24)] ^ newKey[30];
				a3 = t0[(d & 0xFF)] ^ t1[(a >> 8 & 0xFF)] ^ t2[(b >> 16 & 0xFF)] ^ t3[(c1 >>> 24)] ^ newKey[31];
				a = t0[(a0 & 0xFF)] ^ t1[(a1 >> 8 & 0xFF)] ^ t2[(a2 >> 16 & 0xFF)] ^ t3[(a3 >>> 24)] ^ newKey[32];
				b = t0[(a1 & 0xFF)] ^ t1[(a2 >> 8 & 0xFF)] ^ t2[(a3 >> 16 & 0xFF)] ^ t3[(a0 >>> 24)] ^ newKey[33];
				c1 = t0[(a2 & 0xFF)] ^ t1[(a3 >> 8 & 0xFF)] ^ t2[(a0 >> 16 & 0xFF)] ^ t3[(a1 >>> 24)] ^ newKey[34];
				d = t0[(a3 & 0xFF)] ^ t1[(a0 >> 8 & 0xFF)] ^ t2[(a1 >> 16 & 0xFF)] ^ t3[(a2 >>> 24)] ^ newKey[35];
				a0 = t0[(a & 0xFF)] ^ t1[(b >> 8 & 0xFF)] ^ t2[(c1 >> 16 & 0xFF)] ^ t3[(d >>> 24)] ^ newKey[36];
				a1 = t0[(b & 0xFF)] ^ t1[(c1 >> 8 & 0xFF)] ^ t2[(d >> 16 & 0xFF)] ^ t3[(a >>> 24)] ^ newKey[37];
				a2 = t0[(c1 & 0xFF)] ^ t1[(d >> 8 & 0xFF)] ^ t2[(a >> 16 & 0xFF)] ^ t3[(b >>> 24)] ^ newKey[38];
				a3 = t0[(d & 0xFF)] ^ t1[(a >> 8 & 0xFF)] ^ t2[(b >> 16 & 0xFF)] ^ t3[(c1 >>> 24)] ^ newKey[39];
				
				int nextKey = 40;
				// Final round uses S-box lookups only, with words 40-43 and no column mixing.
				a = ek[(a0 & 0xFF)] & 0xFF ^ (ek[(a1 >> 8 & 0xFF)] & 0xFF) << 8 ^ (ek[(a2 >> 16 & 0xFF)] & 0xFF) << 16 ^ ek[(a3 >>> 24)] << 24 ^ newKey[(0 + nextKey)];
				b = ek[(a1 & 0xFF)] & 0xFF ^ (ek[(a2 >> 8 & 0xFF)] & 0xFF) << 8 ^ (ek[(a3 >> 16 & 0xFF)] & 0xFF) << 16 ^ ek[(a0 >>> 24)] << 24 ^ newKey[(1 + nextKey)];
				c1 = ek[(a2 & 0xFF)] & 0xFF ^ (ek[(a3 >> 8 & 0xFF)] & 0xFF) << 8 ^ (ek[(a0 >> 16 & 0xFF)] & 0xFF) << 16 ^ ek[(a1 >>> 24)] << 24 ^ newKey[(2 + nextKey)];
				d = ek[(a3 & 0xFF)] & 0xFF ^ (ek[(a0 >> 8 & 0xFF)] & 0xFF) << 8 ^ (ek[(a1 >> 16 & 0xFF)] & 0xFF) << 16 ^ ek[(a2 >>> 24)] << 24 ^ newKey[(3 + nextKey)];
			}
			switch (i % 8)
			{
			case 0: 
				// Each word gives two chars, high 16 bits first; the char cast keeps 16 bits. For
				// i = 0 that is bits 16-31 of a, and for i = 1 bits 0-15.
				cipherText[i] = ((char)(a >> 16 ^ cipherText[i]));
				break;
			case 1: 
				cipherText[i] = ((char)(a ^ cipherText[i]));
				break;
			case 2: 
				cipherText[i] = ((char)(b >> 16 ^ cipherText[i]));
				break;
			case 3: 
				cipherText[i] = ((char)(b ^ cipherText[i]));
				break;
			case 4: 
				cipherText[i] = ((char)(c1 >> 16 ^ cipherText[i]));
				break;
			case 5: 
				cipherText[i] = ((char)(c1 ^ cipherText[i]));
				break;
			case 6: 
				cipherText[i] = ((char)(d >> 16 ^ cipherText[i]));
				break;
			case 7: 
				cipherText[i] = ((char)(d ^ cipherText[i]));
			}
		}
		// cipherText is the caller's array, so it now holds the decoded chars too.
		s = new String(cipherText);
		decoded.put(source, s);
		return s;
	}
}
