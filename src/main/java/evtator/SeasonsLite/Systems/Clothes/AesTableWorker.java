/*
 * Builds AES-128 style lookup tables and an expanded key, then uses them in decryptString to turn
 * an encoded char array into a String. initTables fills a nine-slot Object array in a fixed order,
 * partly on worker threads that each run one stage of runStage. It publishes the array through the
 * volatile sharedTables only when done: slot 0 holds the S-box, 1 to 4 the round tables, 5 the
 * 44-word expanded key, 6 four mixing ints, 7 a stack frame index, and 8 scratch data passed
 * between chained stages. decryptString derives a starting state from a hash of one stack frame's
 * class and method name, the mixing ints and its int argument. It encrypts that state again every
 * eight chars and XORs each char with sixteen bits of it, caching results by input text.
 */
package evtator.SeasonsLite.Systems.Clothes;

import java.math.BigInteger;

import app.crypto.LruCache;

public class AesTableWorker extends Thread {
   /**
    * Set by initTables after every stage has run; being volatile, a thread that reads it non-null
    * also sees the filled slots.
    */
   private static volatile Object[] sharedTables;
   private final int stage;
   private final Object[] state;
   /**
    * One-slot mailbox from stage 8 to stage 7; null means empty, and the array itself is the
    * monitor both stages synchronize and wait on.
    */
   private static final BigInteger[] handoff = new BigInteger[1];
   private static volatile LruCache cache = new LruCache(64 + 32);

   /**
    * The worker runs one stage on the state array when started; all workers in initTables share
    * one array.
    */
   AesTableWorker(int stage, Object[] state) {
      this.stage = stage;
      this.state = state;
   }

   @Override
   public void run() {
      runStage(this.stage, this.state);
   }

   /**
    * Each case reads and writes fixed slots of param; cases 1, 3 and 5 chain into 2, 5 and 6 on
    * the same thread, so starting stage 1 or 3 runs a whole chain.
    */
   private static final void runStage(int selector, Object param) {
      try {
         Object[] s = (Object[])param;
         switch(selector) {
         case 0:
            s[0] = new byte[256];
            s[1] = new int[256];
            s[2] = new int[256];
            s[3] = new int[256];
            s[4] = new int[256];
            break;
         case 1: {
            // Powers of 3 in GF(2^8): x ^ (x << 1) multiplies by 3, and XORing 283 when bit 7 was
            // set keeps x under 256, giving 1, 3, 5, 15, 17 and so on.
            int[] pow = new int[256];

            int x = 1;
            for(int i = 0; i < 256; ++i) {
               pow[i] = x;
               x ^= x << 1 ^ (x >>> 7) * 283;
            }

            s[8] = pow;
            runStage(2, param);
            break;
         }
         case 2: {
            byte[] sBox = (byte[])s[0];
            // Zero has no inverse, so its entry is set directly to 99, the affine constant applied
            // to zero.
            sBox[0] = 99;
            int[] pow = (int[])s[8];

            int x;
            int i;
            for(x = 0; x < 255; ++x) {
               // pow[255 - x] is the inverse of pow[x] because 3 has order 255; for x = 0 both are
               // 1.
               i = pow[255 - x];
               // Copying the byte into bits 8 to 15 lets the right shifts by 4 to 7 act as left
               // rotations by 4 to 1, as the affine transform needs; the byte cast keeps only the
               // low eight bits.
               i |= i << 8;
               sBox[pow[x]] = (byte)(i ^ (i >> 4 ^ i >> 5 ^ i >> 6 ^ i >> 7) ^ 0x63);
            }

            int[] T0 = (int[])s[1];
            int[] T1 = (int[])s[2];
            int[] T2 = (int[])s[3];
            int[] T3 = (int[])s[4];

            for(i = 0; i < 256; ++i) {
               // Each T0 entry packs s*2, s, s, s*3 from low byte to high, where s is the S-box
               // value; T1 to T3 hold the same word rotated left by 8, 16 and 24, so a round needs
               // only lookups and XORs. x >>> -8 equals x >>> 24 because shift counts use their
               // low five bits.
               int _2x = sBox[i] & 255;
               int x3 = _2x << 1 ^ (_2x >>> 7) * 283;
               int x2 = (_2x ^ x3) << 24 ^ _2x << 16 ^ _2x << 8 ^ x3;
               T0[i] = x2 &= -1;
               T1[i] = x2 << 8 | x2 >>> -8;
               T2[i] = x2 << 16 | x2 >>> -16;
               T3[i] = x2 << 24 | x2 >>> -24;
            }
            break;
         }
         case 3: {
            char[] msg = "".toCharArray();
            // Each char becomes two bytes, low byte first.
            byte[] msgB = new byte[msg.length * 2];

            for(int x = 0; x < msg.length; ++x) {
               msgB[x * 2] = (byte)(msg[x] & 255);
               msgB[x * 2 + 1] = (byte)((msg[x] & '\uff00') >> 8);
            }

            char[] key = "".toCharArray();
            byte[] keyB = new byte[key.length * 2];

            for(int i = 0; i < key.length; ++i) {
               keyB[i * 2] = (byte)(key[i] & 255);
               keyB[i * 2 + 1] = (byte)((key[i] & '\uff00') >> 8);
            }

            // The sixteen key bytes are picked from msgB at positions read from keyB; exceptions
            // in the first eight picks are swallowed, while the last eight run in finally.
            byte[] w = new byte[16];

            try {
               w[0] = msgB[keyB[174] & 255];
               w[1] = msgB[keyB[231] & 255];
               w[2] = msgB[keyB[145] & 255];
               w[3] = msgB[keyB[49] & 255];
               w[4] = msgB[keyB[40] & 255];
               w[5] = msgB[keyB[3] & 255];
               w[6] = msgB[keyB[216] & 255];
               w[7] = msgB[keyB[190] & 255];
            } catch (Exception ignored) {
            } finally {
               w[8] = msgB[keyB[5] & 255];
               w[9] = msgB[keyB[126] & 255];
               w[10] = msgB[keyB[199] & 255];
               w[11] = msgB[keyB[104] & 255];
               w[12] = msgB[keyB[182] & 255];
               w[13] = msgB[keyB[235] & 255];
               w[14] = msgB[keyB[156] & 255];
               w[15] = msgB[keyB[107] & 255];
            }

            // Slot 8 is reused for the key bytes, so stage 1 must already be done with its power
            // table.
            s[8] = w;
            runStage(5, param);
            break;
         }
         case 4: {
            int[] c = new int[]{0, 0, 0, 0};
            // the time term is zero for any non-negative clock value
            long ch = 0L ^ Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1L;
            // Slot 6 gets four ints; stages 7 and 8 later XOR into c[0] and c[1], and
            // decryptString mixes all four into its starting state.
            c[2] ^= (int)ch;
            s[6] = c;
            break;
         }
         case 5: {
            byte[] myKey = (byte[])s[8];
            // 44 words hold the eleven four-word round keys of AES-128.
            int[] w = new int[(4 + 6 + 1) * 4];
            int col = 0;
            int i = 0;

            try {
               while(i < 16) {
                  // Packs four bytes little-endian; the top byte is not masked because shifting by
                  // 24 discards its sign extension. The index reduces to col for col 0 to 3, since
                  // + binds before &.
                  w[(col >> 2) * 4 + col & 3] = myKey[i] & 255 | (myKey[i + 1] & 255) << 8 | (myKey[i + 2] & 255) << 16 | myKey[i + 3] << 24;
                  i += 4;
                  ++col;
               }
            } catch (Exception ignored) {
            }

            s[5] = w;
            runStage(6, param);
            break;
         }
         case 6: {
            // Only rcon[0] to rcon[9] are read, for i from 4 to 40 in steps of 4; doubling in
            // GF(2^8) gives 1, 2, 4, ..., 128, then 27, 54.
            int[] rcon = new int[30];
            int value = 1;

            for(int i = 0; i < 30; ++i) {
               rcon[i] = value;
               value = value << 1 ^ (value >>> 7) * 283;
            }

            int[] w = (int[])s[5];
            byte[] sBox = (byte[])s[0];
            int total = 44;
            int i = 4;

            // key expansion
            while(i < total) {
               // Word i is word i - 4 XOR t; every fourth word first rotates, substitutes and adds
               // a round constant, and rotating right by 8 moves the bytes as RotWord does for
               // little-endian packed words.
               int t = w[(i - 1 >> 2) * 4 + (i - 1 & 3)];
               if (i % 4 == 0) {
                  t = subWord(sBox, rotateRight(t, 8)) ^ rcon[i / 4 - 1];
               }

               w[(i >> 2) * 4 + (i & 3)] = w[(i - 4 >> 2) * 4 + (i - 4 & 3)] ^ t;
               ++i;
            }
            break;
         }
         case 7: {
            BigInteger[] shared = handoff;
            BigInteger fKey = new BigInteger("", 16);
            BigInteger fPrime = new BigInteger("", 36);
            BigInteger base = new BigInteger("", 36);
            BigInteger vector1 = new BigInteger("", 36);
            BigInteger mod = new BigInteger("", 36);
            int rounds = 4;

            // Each of four rounds folds eight modPow steps into mod, then takes one value from
            // stage 8 into base; stage 8 runs the same count, so four values pass through the
            // slot.
            for(int round = 0; round < rounds; ++round) {
               for(int i = 0; i < 8; ++i) {
                  mod = mod.add(base).xor(vector1).modPow(fKey, fPrime);
               }

               // wait for the value published by stage 8
               synchronized(shared) {
                  while(shared[0] == null) {
                     // The loop rechecks the slot after each wakeup or five-second timeout.
                     shared.wait(5000L);
                  }

                  base = base.xor(shared[0]);
                  // Clearing the slot lets stage 8 publish its next value.
                  shared[0] = null;
               }
            }

            int[] c = (int[])s[6];
            // Only the low 32 bits of the final mod reach the state; stage 8 writes c[1], so the
            // two stages never write the same int.
            c[0] ^= mod.intValue();
            break;
         }
         case 8: {
            BigInteger[] shared = handoff;
            BigInteger fKey = new BigInteger("", 16);
            BigInteger fPrime = new BigInteger("", 36);
            BigInteger base = new BigInteger("", 36);
            BigInteger exp = new BigInteger("", 36);
            BigInteger mod = new BigInteger("", 36);
            int rounds = 4;

            for(int i = 0; i < rounds; ++i) {
               for(int round = 0; round < 8; ++round) {
                  mod = mod.add(base).xor(exp).modPow(fKey, fPrime);
               }

               // publish the value once stage 7 has consumed the previous one
               while(true) {
                  // While stage 7 still holds the previous value, this loop yields and notifies
                  // again instead of waiting.
                  Thread.yield();
                  synchronized(shared) {
                     if (shared[0] == null) {
                        shared[0] = mod;
                        shared.notifyAll();
                        break;
                     }

                     shared.notifyAll();
                  }
               }
            }

            int[] c = (int[])s[6];
            c[1] ^= mod.intValue();
            break;
         }
         }

      } catch (Throwable thrown) {
         // Any throwable, including checked ones such as InterruptedException from wait, leaves
         // unchecked; the throw keyword only tells the compiler control ends here. Inside a worker
         // it ends that thread, and the join in initTables still returns.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Returns _i rotated right by _dist bits, since the left shift by -_dist uses the low five bits
    * of the count; 0x11223344 rotated by 8 gives 0x44112233.
    */
   private static final int rotateRight(int _i, int _dist) {
      int dist = _dist;
      int i = _i;
      int rty = dist + i >> 24;
      if (0 == 0) {
         rty = _i >>> _dist | _i << -_dist;
      } else {
         int step = 0;
         if (step == 0) {
            ++step;
            rty = i + rty;
         }
      }

      return rty;
   }

   // Applies the S-box to each byte of the word.
   private static final int subWord(byte[] sBox, int word) {
      int result = sBox[10] << 16;
      boolean failed = false;
      while (true) {
         if (failed) {
            boolean tried = false;
            while (!tried) {
               try {
                  tried = true;
                  return sBox[word & 127] >> 8;
               } catch (Throwable ignored) {
               }
            }
            return result;
         }
         try {
            failed = true;
            // Byte n of the word indexes the S-box and the result lands back in byte n; a zero
            // word gives 0x63636363 because sBox[0] is 99.
            result = sBox[word & 255] & 255 | (sBox[word >> 8 & 255] & 255) << 8 | (sBox[word >> 16 & 255] & 255) << 16 | sBox[word >> 24 & 255] << 24;
            return result;
         } catch (Throwable ignored) {
         }
      }
   }

   /**
    * Stage 0 allocates the arrays every later stage casts. Stage 1 and its chained stage 2 finish
    * before stage 3 because key expansion in stage 6 reads the S-box and stage 3 overwrites slot
    * 8. Stages 3 and 4 touch separate slots and run together; stages 7 and 8 must run together
    * since each waits on the other.
    */
   private static final void initTables() {
      try {
         Object[] s = new Object[9];
         runStage(0, s);
         resolveCallerIndex(s);
         AesTableWorker w1 = new AesTableWorker(1, s);
         w1.start();
         w1.join();
         // w4 runs stage 3 and w7 runs stage 4; w8 and w9 below run stages 7 and 8.
         AesTableWorker w4 = new AesTableWorker(3, s);
         AesTableWorker w7 = new AesTableWorker(4, s);
         w4.start();
         w7.start();
         w4.join();
         w7.join();
         AesTableWorker w8 = new AesTableWorker(7, s);
         AesTableWorker w9 = new AesTableWorker(8, s);
         w8.start();
         w9.start();
         w8.join();
         w9.join();
         // Assigned last, so readers never see a partly built array.
         sharedTables = s;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Stores in s[7] the index of the first frame, counting out from 1, whose class name plus
    * method name hashes to expected. If appending fails it writes 4 and still compares; an outer
    * exception writes 3, and with no match s[7] stays unset.
    */
   private static final void resolveCallerIndex(Object[] s) {
      try {
         StackTraceElement[] stack = Thread.currentThread().getStackTrace();
         // hash of class name plus method name of the frame to look for
         int expected = -471352790;

         for(int i = 1; i < stack.length; ++i) {
            StringBuilder sb = new StringBuilder();

            try {
               sb = sb.append(stack[i].getClassName()).append(stack[i].getMethodName());
            } catch (Exception e) {
               s[7] = 4;
            } finally {
               if (sb.toString().hashCode() == expected) {
                  s[7] = i;
                  return;
               }
            }
         }

      } catch (Exception e) {
         s[7] = 3;
      }
   }

   static final String decryptString(Object input, int coc) {
      int cocX = coc;
      // Lookups use a fresh String of the input chars, so equal texts share one entry.
      if ((cache.get(new String((char[])input))) != null) {
         return (String)cache.get(new String((char[])input));
      } else {
         if (sharedTables == null) {
            initTables();
         }

         StackTraceElement[] stack = Thread.currentThread().getStackTrace();
         // The frame index found at init is applied to this call's own stack, so the key depends
         // on whichever class and method sit at that depth now.
         int key = (stack[(Integer)sharedTables[7]].getClassName() + stack[(Integer)sharedTables[7]].getMethodName()).hashCode();
         int k0 = key ^ ((int[])sharedTables[6])[0];
         int k1 = key ^ ((int[])sharedTables[6])[1];
         // Only k2 takes coc; the other three words depend on the frame hash and slot 6 alone.
         int k2 = key ^ ((int[])sharedTables[6])[2] ^ cocX;
         int k3 = key ^ ((int[])sharedTables[6])[3];
         int[] w = (int[])sharedTables[5];
         int[] T0 = (int[])sharedTables[1];
         int[] T1 = (int[])sharedTables[2];
         int[] T2 = (int[])sharedTables[3];
         int[] T3 = (int[])sharedTables[4];
         byte[] sBox = (byte[])sharedTables[0];
         // The loop decodes in place, overwriting the caller's array.
         char[] goober = (char[])input;

         for(int aStone = 0; aStone < goober.length; ++aStone) {
            // every 8 chars the running state is encrypted again to give the next keystream block
            if (aStone % 8 == 0) {
               // After the initial key addition, each pass of the loop runs two table rounds for
               // round = 4, 12, 20, 28, using w[4] to w[35], and exits with round = 36.
               int t0 = k0 ^ w[0];
               int t1 = k1 ^ w[1];
               int t2 = k2 ^ w[2];
               int t3 = k3 ^ w[3];

               int round;
               for(round = 4; round < 32 + 4; round += 8) {
                  int out0 = T0[t0 & 255] ^ T1[t1 >> 8 & 255] ^ T2[t2 >> 16 & 255] ^ T3[t3 >>> 24] ^ w[round];
                  int out1 = T0[t1 & 255] ^ T1[t2 >> 8 & 255] ^ T2[t3 >> 16 & 255] ^ T3[t0 >>> 24] ^ w[round + 1];
                  int out2 = T0[t2 & 255] ^ T1[t3 >> 8 & 255] ^ T2[t0 >> 16 & 255] ^ T3[t1 >>> 24] ^ w[round + 2];
                  int out3 = T0[t3 & 255] ^ T1[t0 >> 8 & 255] ^ T2[t1 >> 16 & 255] ^ T3[t2 >>> 24] ^ w[round + 3];
                  t0 = T0[out0 & 255] ^ T1[out1 >> 8 & 255] ^ T2[out2 >> 16 & 255] ^ T3[out3 >>> 24] ^ w[round + 4];
                  t1 = T0[out1 & 255] ^ T1[out2 >> 8 & 255] ^ T2[out3 >> 16 & 255] ^ T3[out0 >>> 24] ^ w[round + 5];
                  t2 = T0[out2 & 255] ^ T1[out3 >> 8 & 255] ^ T2[out0 >> 16 & 255] ^ T3[out1 >>> 24] ^ w[round + 6];
                  t3 = T0[out3 & 255] ^ T1[out0 >> 8 & 255] ^ T2[out1 >> 16 & 255] ^ T3[out2 >>> 24] ^ w[round + 7];
               }

               // The ninth round uses w[36] to w[39], and a last round of plain S-box lookups uses
               // w[40] to w[43]; its output replaces k0 to k3, so each block is the encryption of
               // the previous one.
               int out0 = T0[t0 & 255] ^ T1[t1 >> 8 & 255] ^ T2[t2 >> 16 & 255] ^ T3[t3 >>> 24] ^ w[round];
               int out1 = T0[t1 & 255] ^ T1[t2 >> 8 & 255] ^ T2[t3 >> 16 & 255] ^ T3[t0 >>> 24] ^ w[round + 1];
               int out2 = T0[t2 & 255] ^ T1[t3 >> 8 & 255] ^ T2[t0 >> 16 & 255] ^ T3[t1 >>> 24] ^ w[round + 2];
               int out3 = T0[t3 & 255] ^ T1[t0 >> 8 & 255] ^ T2[t1 >> 16 & 255] ^ T3[t2 >>> 24] ^ w[round + 3];
               k0 = sBox[out0 & 255] & 255 ^ (sBox[out1 >> 8 & 255] & 255) << 8 ^ (sBox[out2 >> 16 & 255] & 255) << 16 ^ sBox[out3 >>> 24] << 24 ^ w[round + 4];
               k1 = sBox[out1 & 255] & 255 ^ (sBox[out2 >> 8 & 255] & 255) << 8 ^ (sBox[out3 >> 16 & 255] & 255) << 16 ^ sBox[out0 >>> 24] << 24 ^ w[round + 5];
               k2 = sBox[out2 & 255] & 255 ^ (sBox[out3 >> 8 & 255] & 255) << 8 ^ (sBox[out0 >> 16 & 255] & 255) << 16 ^ sBox[out1 >>> 24] << 24 ^ w[round + 6];
               k3 = sBox[out3 & 255] & 255 ^ (sBox[out0 >> 8 & 255] & 255) << 8 ^ (sBox[out1 >> 16 & 255] & 255) << 16 ^ sBox[out2 >>> 24] << 24 ^ w[round + 7];
            }

            // Within a block, chars take the high and then the low 16 bits of k0, k1, k2 and k3 in
            // turn; char 9 gives 9 % 8 = 1 and uses the low half of k0 from the second block.
            switch(aStone % 8) {
            case 0:
               goober[aStone] = (char)(k0 >> 16 ^ goober[aStone]);
               break;
            case 1:
               goober[aStone] = (char)(k0 ^ goober[aStone]);
               break;
            case 2:
               goober[aStone] = (char)(k1 >> 16 ^ goober[aStone]);
               break;
            case 3:
               goober[aStone] = (char)(k1 ^ goober[aStone]);
               break;
            case 4:
               goober[aStone] = (char)(k2 >> 16 ^ goober[aStone]);
               break;
            case 5:
               goober[aStone] = (char)(k2 ^ goober[aStone]);
               break;
            case 6:
               goober[aStone] = (char)(k3 >> 16 ^ goober[aStone]);
               break;
            case 7:
               goober[aStone] = (char)(k3 ^ goober[aStone]);
            }
         }

         String rs = new String(goober);
         cache.put(new String((char[])input), rs);
         return rs;
      }
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
