/*
 * Turns an encrypted char array into a String using an AES-128 style block cipher run in
 * output-feedback fashion, and builds every table it needs on first use. decryptString is the
 * entry point. On a cache miss it calls initialize once, which fills a nine-slot Object array by
 * running numbered stages of runStage, some on their own threads of this class, and then publishes
 * the array as sharedState. The decryptor then reads the S-box, four round tables, expanded round
 * keys, IV words and a stack-frame index from that array. The stage order matters, because later
 * stages read slots that earlier ones fill.
 */
package evtator.SeasonsLite.Managers;

import java.math.BigInteger;

import app.crypto.LruCache;

public class ConfigManager$ConfigManager extends Thread {
   /**
    * Set only after every stage has finished. Slot 0 holds the S-box, 1 to 4 the round tables, 5
    * the 44 round-key words, 6 the four IV words, 7 the stack-frame index, and 8 scratch data
    * passed between stages.
    */
   private static volatile Object[] sharedState;
   private final int stage;
   private final Object[] args;
   /**
    * One-element mailbox through which stage 8 hands four BigInteger values to stage 7; null means
    * empty, and the array itself serves as the lock.
    */
   private static final BigInteger[] exchange = new BigInteger[1];
   /**
    * Holds decrypted results keyed by the ciphertext as a String, so a repeated call skips the
    * cipher.
    */
   private static volatile LruCache stringCache = new LruCache<>(96);

   /**
    * Each instance runs a single stage on its own thread against the shared slot array.
    */
   ConfigManager$ConfigManager(int stage, Object[] args) {
      this.stage = stage;
      this.args = args;
   }

   @Override
   public void run() {
      runStage(this.stage, this.args);
   }

   /**
    * Dispatches on the stage number; stages 1, 3 and 5 chain straight into 2, 5 and 6, and any
    * throwable is rethrown unchanged through sneakyThrow.
    */
   private static final void runStage(int stage, Object args) {
      try {
         Object[] objs = (Object[])args;
         switch(stage) {
            case 0:
               // Allocates the S-box and the four tables up front so that stage 2 can fill them in
               // place.
               objs[0] = new byte[256];
               objs[1] = new int[256];
               objs[2] = new int[256];
               objs[3] = new int[256];
               objs[4] = new int[256];
               break;
            case 1: {
               int[] logTable = new int[256];
               int i = 1;

               // Fills the table with successive powers of 3 in GF(2^8) modulo 0x11B. i ^ (i << 1)
               // multiplies by 3 and the 283 term clears bit 8, so the values run 1, 3, 5, 15 and
               // so on; because 3 generates the group, 3^255 wraps back to 1.
               for(int n = 0; n < 256; ++n) {
                  logTable[n] = i;
                  i ^= i << 1 ^ ((i >>> 7) * 283);
               }

               objs[8] = logTable;
               runStage(2, objs);
               break;
            }
            case 2: {
               // Builds the S-box and the four round tables
               byte[] SBOX = (byte[])objs[0];
               SBOX[0] = 0x63;
               int[] logTable = (int[])objs[8];

               // logTable[255 - n] is 3^(255-n), the multiplicative inverse of logTable[n]; for
               // example n = 0 gives logTable[255] = 1, the inverse of 1. Zero has no inverse,
               // which is why it gets the separate 0x63 entry.
               for(int n = 0; n < 255; ++n) {
                  int inverse = logTable[255 - n];
                  int s = inverse | inverse << 8;
                  // Doubling the byte into 16 bits lets the shifts by 4 to 7 act as byte
                  // rotations, so after the cast the result is the inverse XOR its four left
                  // rotations XOR 0x63.
                  SBOX[logTable[n]] = (byte)(s ^ (s >> 4) ^ (s >> 5) ^ (s >> 6) ^ (s >> 7) ^ 0x63);
               }

               int[] T0 = (int[])objs[1];
               int[] T1 = (int[])objs[2];
               int[] T2 = (int[])objs[3];
               int[] T3 = (int[])objs[4];

               for(int n = 0; n < 256; ++n) {
                  int i = SBOX[n] & 0xFF;
                  // mul2 is the byte doubled in GF(2^8); for example 0x80 gives 0x100 ^ 0x11B =
                  // 0x1B.
                  int mul2 = i << 1 ^ ((i >>> 7) * 283);
                  int mul3 = mul2 ^ i;
                  // Packs the column 2s, s, s, 3s from the low byte upward, so a single lookup
                  // gives the SubBytes and MixColumns result for one input byte.
                  int t = (mul3 << 24) ^ (i << 16) ^ (i << 8) ^ mul2;
                  t &= -1;
                  T0[n] = t;
                  // A right shift by -8 is a shift by 24, so each later table is the previous
                  // entry rotated left by 8 more bits.
                  T1[n] = (t << 8) | (t >>> -8);
                  T2[n] = (t << 16) | (t >>> -16);
                  T3[n] = (t << 24) | (t >>> -24);
               }
               break;
            }
            case 3: {
               char[] fkeyData = "".toCharArray();
               byte[] fKEY = new byte[fkeyData.length * 2];

               // Each char becomes two bytes, low byte first.
               for(int n = 0; n < fkeyData.length; ++n) {
                  fKEY[n * 2] = (byte)(fkeyData[n] & 0xFF);
                  fKEY[n * 2 + 1] = (byte)((fkeyData[n] & 0xFF00) >> 8);
               }

               char[] keyData = "".toCharArray();
               byte[] indexBytes = new byte[keyData.length * 2];

               for(int n = 0; n < keyData.length; ++n) {
                  indexBytes[n * 2] = (byte)(keyData[n] & 0xFF);
                  indexBytes[n * 2 + 1] = (byte)((keyData[n] & 0xFF00) >> 8);
               }

               byte[] key = new byte[16];

               // The first eight key bytes are read inside a try and the last eight in the finally
               // block, so the second half is still attempted when the first half throws; a throw
               // from the finally block propagates out of runStage.
               try {
                  key[0] = fKEY[indexBytes[110] & 0xFF];
                  key[1] = fKEY[indexBytes[214] & 0xFF];
                  key[2] = fKEY[indexBytes[209] & 0xFF];
                  key[3] = fKEY[indexBytes[7] & 0xFF];
                  key[4] = fKEY[indexBytes[233] & 0xFF];
                  key[5] = fKEY[indexBytes[13] & 0xFF];
                  key[6] = fKEY[indexBytes[125] & 0xFF];
                  key[7] = fKEY[indexBytes[200] & 0xFF];
               } catch (Exception e) {
               } finally {
                  key[8] = fKEY[indexBytes[17] & 0xFF];
                  key[9] = fKEY[indexBytes[196] & 0xFF];
                  key[10] = fKEY[indexBytes[40] & 0xFF];
                  key[11] = fKEY[indexBytes[207] & 0xFF];
                  key[12] = fKEY[indexBytes[170] & 0xFF];
                  key[13] = fKEY[indexBytes[58] & 0xFF];
                  key[14] = fKEY[indexBytes[72] & 0xFF];
                  key[15] = fKEY[indexBytes[171] & 0xFF];
               }

               objs[8] = key;
               runStage(5, objs);
               break;
            }
            case 4: {
               // The time term only matters when Long.MAX_VALUE - t is negative. For any t from 0
               // to Long.MAX_VALUE the arithmetic shift by 63 yields 0, so IV[2] keeps its written
               // value.
               int[] IV = new int[]{1744703151, -681191462, -2134841639, 526930316};
               long t = System.currentTimeMillis();
               long tm = 0L ^ Long.MAX_VALUE - t;
               tm >>= 63;
               IV[2] ^= (int)(tm & 1L);
               objs[6] = IV;
               break;
            }
            case 5: {
               byte[] keyData = (byte[])objs[8];
               int blockSize = 4;
               int rounds = 6 + blockSize;
               // Four words per block and 10 rounds give 44 round-key words.
               int[] w = new int[blockSize * (rounds + 1)];
               int i = 0;
               int j = 0;

               try {
                  while(j < 16) {
                     // With blockSize 4 the index expression is just i, so the 16 key bytes become
                     // words 0 to 3, each packed little-endian. The last byte needs no mask
                     // because the shift by 24 drops its sign bits.
                     w[(i >> 2) * blockSize + (i % blockSize)] = (keyData[j++] & 0xFF) | ((keyData[j++] & 0xFF) << 8) | ((keyData[j++] & 0xFF) << 16) | ((keyData[j++]) << 24);
                     ++i;
                  }
               } catch (Exception e) {
               }

               objs[5] = w;
               runStage(6, objs);
               break;
            }
            case 6: {
               // Expands the key schedule in place
               int[] RCON = new int[30];
               int i = 1;

               // RCON[n] is 2^n in GF(2^8): 1, 2, 4 up to 0x80, then 0x1B and 0x36.
               for(int n = 0; n < 30; ++n) {
                  RCON[n] = i;
                  i = (i << 1) ^ ((i >>> 7) * 283);
               }

               int[] w = (int[])objs[5];
               byte[] SBOX = (byte[])objs[0];
               int blockSize = 4;
               int rounds = 6 + blockSize;
               int words = blockSize * (rounds + 1);

               // Each index expression reduces to n - 1, n or n - 4, so word n is word n - 4 XOR
               // the previous word, with the previous word transformed at every fourth index.
               for(int n = blockSize; n < words; ++n) {
                  int temp = w[((n - 1) >> 2) * blockSize + ((n - 1) % blockSize)];
                  if (n % blockSize == 0) {
                     // Words are little-endian, so rotating right by 8 moves the lowest byte to
                     // the top, which is the same byte rotation as the standard RotWord.
                     int subWord = subWord(SBOX, rotateRight(temp, 8));
                     temp = subWord ^ RCON[(n / blockSize) - 1];
                  }

                  w[(n >> 2) * blockSize + (n % blockSize)] = w[((n - blockSize) >> 2) * blockSize + ((n - blockSize) % blockSize)] ^ temp;
               }
               break;
            }
            case 7: {
               // Consumes values handed over by stage 8
               BigInteger[] slotss = exchange;
               BigInteger exp = new BigInteger("", 16);
               BigInteger mod = new BigInteger("", 36);
               BigInteger t1 = new BigInteger("", 36);
               BigInteger t2 = new BigInteger("", 36);
               BigInteger t3 = new BigInteger("", 36);
               int count = 0;

               while(count < 4) {
                  for(int n = 0; n < 8; ++n) {
                     t3 = t3.add(t1).xor(t2).modPow(exp, mod);
                  }

                  synchronized(slotss) {
                     // Waits with a timeout inside a loop, so a missed notify costs at most five
                     // seconds, and a wakeup that finds the slot still empty just waits again.
                     while(slotss[0] == null) {
                        slotss.wait(5000L);
                     }

                     // Clearing the slot lets stage 8 hand over its next value; the loop ends
                     // after four handoffs.
                     t1 = t1.xor(slotss[0]);
                     slotss[0] = null;
                     ++count;
                  }
               }

               // Both exchange stages fold their final t3 into the IV written by stage 4, so
               // initialize must join that stage before starting them.
               int[] ww = (int[])objs[6];
               ww[0] ^= t3.intValue();
               break;
            }
            case 8: {
               // Produces values for stage 7
               BigInteger[] slots = exchange;
               BigInteger exp = new BigInteger("", 16);
               BigInteger mod = new BigInteger("", 36);
               BigInteger t1 = new BigInteger("", 36);
               BigInteger t2 = new BigInteger("", 36);
               BigInteger t3 = new BigInteger("", 36);
               int count = 0;

               while(count < 4) {
                  for(int n = 0; n < 8; ++n) {
                     t3 = t3.add(t1).xor(t2).modPow(exp, mod);
                  }

                  // While the slot is still full it yields and wakes the consumer again, retrying
                  // until stage 7 has taken the previous value.
                  while(true) {
                     Thread.yield();
                     synchronized(slots) {
                        if (slots[0] == null) {
                           slots[0] = t3;
                           slots.notifyAll();
                           ++count;
                           break;
                        }

                        slots.notifyAll();
                     }
                  }
               }

               // Changes IV[1], while stage 7 changes IV[0], so the two threads write different
               // elements.
               int[] ww2 = (int[])objs[6];
               ww2[1] ^= t3.intValue();
               break;
            }
            default:
               break;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Requires n between 1 and 31; with n = 8, 0x11223344 becomes 0x44112233.
    */
   private static final int rotateRight(int x, int n) {
      return (x << (32 - n)) | (x >>> n);
   }

   // Applies the S-box to each byte of the word
   private static final int subWord(byte[] SBOX, int word) {
      return SBOX[word & 0xFF] & 0xFF | (SBOX[word >> 8 & 0xFF] & 0xFF) << 8 | (SBOX[word >> 16 & 0xFF] & 0xFF) << 16 | SBOX[word >> 24 & 0xFF] << 24;
   }

   /**
    * Each join separates stages that depend on each other; stages 3 and 4 run side by side because
    * they write different slots.
    */
   private static final void initialize() {
      try {
         Object[] args = new Object[9];
         runStage(0, args);
         // Runs here on the calling thread, so the frame index it records is measured on the stack
         // as seen through initialize.
         locateCallerIndex(args);
         ConfigManager$ConfigManager subthread_m0 = new ConfigManager$ConfigManager(1, args);
         subthread_m0.start();
         // Stage 3 leads to key expansion, which reads the S-box, so stages 1 and 2 must have
         // finished first.
         subthread_m0.join();
         ConfigManager$ConfigManager subthread2 = new ConfigManager$ConfigManager(3, args);
         subthread2.start();
         ConfigManager$ConfigManager subthread4 = new ConfigManager$ConfigManager(4, args);
         subthread4.start();
         subthread2.join();
         subthread4.join();
         ConfigManager$ConfigManager subthread_h = new ConfigManager$ConfigManager(7, args);
         ConfigManager$ConfigManager subthread8 = new ConfigManager$ConfigManager(8, args);
         subthread_h.start();
         subthread8.start();
         subthread_h.join();
         subthread8.join();
         // Assigned last so that any caller seeing a non-null sharedState finds every slot filled.
         sharedState = args;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Stores the index of the stack frame whose class and method name hash to the expected value
   private static final void locateCallerIndex(Object[] args) {
      try {
         StackTraceElement[] stack = Thread.currentThread().getStackTrace();
         // Starts at 1 to skip the getStackTrace frame itself, and records the first frame whose
         // class name plus method name has the given hash.
         for(int count = 1; count < stack.length; ++count) {
            StringBuilder res = new StringBuilder();

            try {
               res.append(stack[count].getClassName()).append(stack[count].getMethodName());
            } catch (Exception e) {
               // If building the name throws, 4 is stored, but the finally block still checks the
               // hash, so a later match replaces it.
               args[7] = 4;
            } finally {
               if (res.toString().hashCode() == 1066045988) {
                  args[7] = count;
                  return;
               }
            }
         }
      } catch (Exception e) {
         // Stores 3 when walking the stack fails as a whole.
         args[7] = 3;
      }
   }

   static final String decryptString(Object text, int seed) {
      // The cache key is taken before decryption because the loop below overwrites the given array
      // in place, so the caller's array ends up holding the plaintext.
      String cacheKey = new String((char[])text);
      if (stringCache.get(cacheKey) != null) {
         return (String)stringCache.get(cacheKey);
      } else {
         if (sharedState == null) {
            initialize();
         }

         // The frame chosen by the stored index supplies a class and method name whose hash is
         // mixed into all four input words, so the same text decrypts differently depending on
         // where in the stack this runs.
         StackTraceElement[] ste = Thread.currentThread().getStackTrace();
         String hashStr = ste[(Integer)sharedState[7]].getClassName() + ste[(Integer)sharedState[7]].getMethodName();
         int keyHash = hashStr.hashCode();
         int[] ivi = (int[])sharedState[6];
         int w0 = keyHash ^ ivi[0];
         int w1 = keyHash ^ ivi[1];
         // seed changes only the third word, which lets equal texts use different key streams.
         int w2 = keyHash ^ ivi[2] ^ seed;
         int w3 = keyHash ^ ivi[3];
         int[] w = (int[])sharedState[5];
         int[] T0 = (int[])sharedState[1];
         int[] T1 = (int[])sharedState[2];
         int[] T2 = (int[])sharedState[3];
         int[] T3 = (int[])sharedState[4];
         byte[] sBox = (byte[])sharedState[0];
         char[] decData = (char[])text;

         try {
            int l = decData.length;

            for(int n = 0; n < l; ++n) {
               // Every 8 chars the counter block is encrypted again to get a new key stream
               if (n % 8 == 0) {
                  int t0 = w0 ^ w[0];
                  int t1 = w1 ^ w[1];
                  int t2 = w2 ^ w[2];
                  int t3 = w3 ^ w[3];
                  int i = 4;

                  // The first AddRoundKey uses w[0..3], and each pass then does two full rounds,
                  // so four passes cover rounds 1 to 8 and leave i at 36.
                  while(i < 36) {
                     // Taking byte 0 from t0, byte 1 from t1 and so on folds ShiftRows into the
                     // lookups; the unsigned shift by 24 keeps the top-byte index within 0 to 255.
                     int x0 = T0[t0 & 0xFF] ^ T1[(t1 >> 8) & 0xFF] ^ T2[(t2 >> 16) & 0xFF] ^ T3[(t3 >>> 24)] ^ w[i];
                     int x1 = T0[t1 & 0xFF] ^ T1[(t2 >> 8) & 0xFF] ^ T2[(t3 >> 16) & 0xFF] ^ T3[(t0 >>> 24)] ^ w[i + 1];
                     int x2 = T0[t2 & 0xFF] ^ T1[(t3 >> 8) & 0xFF] ^ T2[(t0 >> 16) & 0xFF] ^ T3[(t1 >>> 24)] ^ w[i + 2];
                     int x3 = T0[t3 & 0xFF] ^ T1[(t0 >> 8) & 0xFF] ^ T2[(t1 >> 16) & 0xFF] ^ T3[(t2 >>> 24)] ^ w[i + 3];
                     i += 4;
                     t0 = T0[x0 & 0xFF] ^ T1[(x1 >> 8) & 0xFF] ^ T2[(x2 >> 16) & 0xFF] ^ T3[(x3 >>> 24)] ^ w[i];
                     t1 = T0[x1 & 0xFF] ^ T1[(x2 >> 8) & 0xFF] ^ T2[(x3 >> 16) & 0xFF] ^ T3[(x0 >>> 24)] ^ w[i + 1];
                     t2 = T0[x2 & 0xFF] ^ T1[(x3 >> 8) & 0xFF] ^ T2[(x0 >> 16) & 0xFF] ^ T3[(x1 >>> 24)] ^ w[i + 2];
                     t3 = T0[x3 & 0xFF] ^ T1[(x0 >> 8) & 0xFF] ^ T2[(x1 >> 16) & 0xFF] ^ T3[(x2 >>> 24)] ^ w[i + 3];
                     i += 4;
                  }

                  // Round 9 uses w[36..39]. The last round below skips MixColumns, so it rebuilds
                  // the shifted bytes, passes them through the S-box and adds w[40..43].
                  int x0 = T0[t0 & 0xFF] ^ T1[(t1 >> 8) & 0xFF] ^ T2[(t2 >> 16) & 0xFF] ^ T3[(t3 >>> 24)] ^ w[i];
                  int x1 = T0[t1 & 0xFF] ^ T1[(t2 >> 8) & 0xFF] ^ T2[(t3 >> 16) & 0xFF] ^ T3[(t0 >>> 24)] ^ w[i + 1];
                  int x2 = T0[t2 & 0xFF] ^ T1[(t3 >> 8) & 0xFF] ^ T2[(t0 >> 16) & 0xFF] ^ T3[(t1 >>> 24)] ^ w[i + 2];
                  int x3 = T0[t3 & 0xFF] ^ T1[(t0 >> 8) & 0xFF] ^ T2[(t1 >> 16) & 0xFF] ^ T3[(t2 >>> 24)] ^ w[i + 3];
                  i += 4;
                  // The cipher output replaces w0 to w3 and becomes the input for the next 8
                  // chars, so each block depends on all earlier ones.
                  w0 = subWord(sBox, (x0 & 0xFF) | (((x1 >> 8) & 0xFF) << 8) | (((x2 >> 16) & 0xFF) << 16) | ((x3 >>> 24) << 24)) ^ w[i + 0];
                  w1 = subWord(sBox, (x1 & 0xFF) | (((x2 >> 8) & 0xFF) << 8) | (((x3 >> 16) & 0xFF) << 16) | ((x0 >>> 24) << 24)) ^ w[i + 1];
                  w2 = subWord(sBox, (x2 & 0xFF) | ((((x3 >> 8) & 0xFF) << 8)) | (((x0 >> 16) & 0xFF) << 16) | ((x1 >>> 24) << 24)) ^ w[i + 2];
                  w3 = subWord(sBox, (x3 & 0xFF) | ((((x0 >> 8) & 0xFF) << 8)) | (((x1 >> 16) & 0xFF) << 16) | ((x2 >>> 24) << 24)) ^ w[i + 3];
               }

               try {
                  // Each word covers two chars, high half first. With w0 = 0x12345678, char 0 is
                  // XORed with 0x1234 and char 1 with 0x5678, because the char cast keeps only the
                  // low 16 bits.
                  switch(n % 8) {
                     case 0:
                        decData[n] = (char)(decData[n] ^ (w0 >> 16));
                        break;
                     case 1:
                        decData[n] = (char)(decData[n] ^ w0);
                        break;
                     case 2:
                        decData[n] = (char)(decData[n] ^ (w1 >> 16));
                        break;
                     case 3:
                        decData[n] = (char)(decData[n] ^ w1);
                        break;
                     case 4:
                        decData[n] = (char)(decData[n] ^ (w2 >> 16));
                        break;
                     case 5:
                        decData[n] = (char)(decData[n] ^ w2);
                        break;
                     case 6:
                        decData[n] = (char)(decData[n] ^ (w3 >> 16));
                        break;
                     case 7:
                        decData[n] = (char)(decData[n] ^ w3);
                  }
               } catch (Exception e) {
               }
            }
         } catch (Exception e) {
         }

         // Cached so that the next call with the same ciphertext returns this String without
         // decrypting again.
         String decrypted = new String(decData);
         stringCache.put(cacheKey, decrypted);
         return decrypted;
      }
   }

   /**
    * The unchecked cast to T lets a checked throwable escape without being declared, and the
    * RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler sees
    * the branch end.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
      throw (T)ex;
   }
}
