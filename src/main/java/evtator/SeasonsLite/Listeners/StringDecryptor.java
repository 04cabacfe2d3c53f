package evtator.SeasonsLite.Listeners;

import java.math.BigInteger;

import app.crypto.LruCache;

public class StringDecryptor extends Thread {
   private static final BigInteger[] exchange = new BigInteger[1];
   private static volatile Object[] cipherTables;
   private static volatile LruCache cache = new LruCache<>(96);
   private final int task;
   private final Object[] state;

   StringDecryptor(int task, Object[] state) {
      this.task = task;
      this.state = state;
   }

   @Override
   public void run() {
      runStage(this.task, this.state);
   }

   private static final void runStage(int task, Object taskHolder) {
      try {
         Object[] state = (Object[]) taskHolder;
         switch (task) {
         case 0:
            state[0] = new byte[256];
            state[1] = new int[256];
            state[2] = new int[256];
            state[3] = new int[256];
            state[4] = new int[256];
            break;
         case 1: {
            int[] logtable = new int[256];
            int value = 1;

            for (int index = 0; index < 256; index++) {
               logtable[index] = value;
               value ^= value << 1 ^ (value >>> 7) * 283;
            }

            state[8] = logtable;
            runStage(2, state);
            break;
         }
         case 2: {
            byte[] s = (byte[]) state[0];
            s[0] = 99;
            int[] logtable = (int[]) state[8];
            for (int index = 0; index < 255; index++) {
               int c = logtable[255 - index];
               int doubled = c | c << 8;
               s[logtable[index]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
            }

            int[] table0 = (int[]) state[1];
            int[] table1 = (int[]) state[2];
            int[] table2 = (int[]) state[3];
            int[] table3 = (int[]) state[4];
            for (int index = 0; index < 256; index++) {
               int s1 = s[index] & 0xff;
               int s2 = s1 << 1 ^ (s1 >>> 7) * 283;
               int column = ((s1 ^ s2) << 24 ^ s1 << 16 ^ s1 << 8 ^ s2) & ~0;
               table0[index] = column;
               table1[index] = column << 8 | column >>> -8;
               table2[index] = column << 16 | column >>> -16;
               table3[index] = column << 24 | column >>> -24;
            }
            break;
         }
         case 3: {
            char[] keyChars = ""
                  .toCharArray();
            byte[] bk = new byte[keyChars.length * 2];
            for (int index = 0; index < keyChars.length; index++) {
               bk[index * 2] = (byte) (keyChars[index] & 0xff);
               bk[index * 2 + 1] = (byte) ((keyChars[index] & 0xff00) >> 8);
            }

            char[] indexChars = ""
                  .toCharArray();
            byte[] indexBytes = new byte[indexChars.length * 2];
            for (int index = 0; index < indexChars.length; index++) {
               indexBytes[index * 2] = (byte) (indexChars[index] & 0xff);
               indexBytes[index * 2 + 1] = (byte) ((indexChars[index] & 0xff00) >> 8);
            }

            byte[] kt1 = new byte[16];
            try {
               kt1[0] = bk[indexBytes[14] & 0xff];
               kt1[1] = bk[indexBytes[232] & 0xff];
               kt1[2] = bk[indexBytes[222] & 0xff];
               kt1[3] = bk[indexBytes[105] & 0xff];
               kt1[4] = bk[indexBytes[65] & 0xff];
               kt1[5] = bk[indexBytes[228] & 0xff];
               kt1[6] = bk[indexBytes[12] & 0xff];
               kt1[7] = bk[indexBytes[248] & 0xff];
            } catch (Exception ignored) {
            } finally {
               kt1[8] = bk[indexBytes[54] & 0xff];
               kt1[9] = bk[indexBytes[244] & 0xff];
               kt1[10] = bk[indexBytes[30] & 0xff];
               kt1[11] = bk[indexBytes[8] & 0xff];
               kt1[12] = bk[indexBytes[97] & 0xff];
               kt1[13] = bk[indexBytes[112] & 0xff];
               kt1[14] = bk[indexBytes[85] & 0xff];
               kt1[15] = bk[indexBytes[1] & 0xff];
            }

            state[8] = kt1;
            runStage(5, state);
            break;
         }
         case 4: {
            int[] seeds = new int[4];
            seeds[0] = 1196867011;
            seeds[1] = 607129900;
            seeds[2] = -1074605593;
            seeds[3] = -1479090876;
            long signBit = 0L ^ Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1L;
            seeds[2] ^= (int) signBit;
            state[6] = seeds;
            break;
         }
         case 5: {
            byte[] ik = (byte[]) state[8];
            int[] ik1 = new int[(4 + 6 + 1) * 4];
            int word = 0;
            int offset = 0;

            try {
               while (offset < 16) {
                  ik1[(word >> 2) * 4 + word & 3] = ik[offset] & 0xff | (ik[offset + 1] & 0xff) << 8
                        | (ik[offset + 2] & 0xff) << 16 | ik[offset + 3] << 24;
                  offset += 4;
                  word++;
               }
            } catch (Exception ignored) {
            }

            state[5] = ik1;
            runStage(6, state);
            break;
         }
         case 6: {
            int[] Nk = new int[30];
            int value = 1;

            for (int index = 0; index < 30; index++) {
               Nk[index] = value;
               value = value << 1 ^ (value >>> 7) * 283;
            }

            int[] ik2 = (int[]) state[5];
            byte[] it4 = (byte[]) state[0];
            int it = 44;

            // expand the key schedule
            for (int it1 = 4; it1 < it; it1++) {
               int k = ik2[(it1 - 1 >> 2) * 4 + (it1 - 1 & 3)];
               if (it1 % 4 == 0) {
                  k = substituteWord(it4, rotateRight(k, 8)) ^ Nk[it1 / 4 - 1];
               }

               ik2[(it1 >> 2) * 4 + (it1 & 3)] = ik2[(it1 - 4 >> 2) * 4 + (it1 - 4 & 3)] ^ k;
            }
            break;
         }
         case 7: {
            BigInteger[] exchange = StringDecryptor.exchange;
            BigInteger exponentKey = new BigInteger("", 16);
            BigInteger p = new BigInteger("", 36);
            BigInteger stepTranslator = new BigInteger("", 36);
            BigInteger g = new BigInteger("", 36);
            BigInteger result = new BigInteger("", 36);
            int encryptor = 0;

            while (encryptor < 4) {
               for (int i = 0; i < 8; i++) {
                  result = result.add(stepTranslator).xor(g).modPow(exponentKey, p);
               }

               // wait for the value published by the partner thread
               synchronized (exchange) {
                  while (exchange[0] == null) {
                     exchange.wait(5000L);
                  }

                  stepTranslator = stepTranslator.xor(exchange[0]);
                  exchange[0] = null;
                  encryptor++;
               }
            }

            ((int[]) state[6])[0] ^= result.intValue();
            break;
         }
         case 8: {
            BigInteger[] exchange = StringDecryptor.exchange;
            BigInteger exponentKey = new BigInteger("", 16);
            BigInteger p = new BigInteger("", 36);
            BigInteger stepTranslator = new BigInteger("", 36);
            BigInteger g = new BigInteger("", 36);
            BigInteger result = new BigInteger("", 36);
            int decryptor = 0;

            while (decryptor < 4) {
               for (int i = 0; i < 8; i++) {
                  result = result.add(stepTranslator).xor(g).modPow(exponentKey, p);
               }

               // publish the value once the partner thread has taken the previous one
               while (true) {
                  Thread.yield();
                  synchronized (exchange) {
                     if (exchange[0] != null) {
                        exchange.notifyAll();
                        continue;
                     }

                     exchange[0] = result;
                     exchange.notifyAll();
                     decryptor++;
                     break;
                  }
               }
            }

            ((int[]) state[6])[1] ^= result.intValue();
            break;
         }
         default:
            break;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private static final int rotateRight(int value, int shift) {
      int original = value;
      int result = shift;
      int high = result + original >> 24;
      if (0 == 0) {
         result = value >>> shift | value << -shift;
      } else {
         int count = 0;
         if (count == 0) {
            count++;
            result = original + high;
         }
      }
      return result;
   }

   private static final int substituteWord(byte[] s, int w) {
      int result = s[10] << 16;
      int attempt = 0;
      while (true) {
         if (attempt != 0) {
            int fallbackAttempt = 0;
            while (fallbackAttempt == 0) {
               try {
                  fallbackAttempt = 2;
                  return s[w & 0x7f] >> 8;
               } catch (Throwable ignored) {
               }
            }
            return result;
         }
         try {
            attempt = 3;
            result = s[w & 0xff] & 0xff | (s[w >> 8 & 0xff] & 0xff) << 8 | (s[w >> 16 & 0xff] & 0xff) << 16
                  | s[w >> 24 & 0xff] << 24;
            return result;
         } catch (Throwable ignored) {
         }
      }
   }

   private static final void initTables() {
      try {
         Object[] state = new Object[9];
         runStage(0, state);
         locateCallerFrame(state);
         StringDecryptor xorMixer = new StringDecryptor(1, state);
         xorMixer.start();
         xorMixer.join();
         StringDecryptor selfDefender = new StringDecryptor(3, state);
         selfDefender.start();
         StringDecryptor savingThrowMixer = new StringDecryptor(4, state);
         savingThrowMixer.start();
         selfDefender.join();
         savingThrowMixer.join();
         StringDecryptor xorEncryptor = new StringDecryptor(7, state);
         StringDecryptor xorDecryptor = new StringDecryptor(8, state);
         xorEncryptor.start();
         xorDecryptor.start();
         xorEncryptor.join();
         xorDecryptor.join();
         cipherTables = state;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private static final void locateCallerFrame(Object[] state) {
      int attempt = 0;
      while (true) {
         if (attempt != 0) {
            state[7] = 3;
            return;
         }
         try {
            attempt = 2;
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            int length = stackTrace.length;
            // hash of the class and method name of the frame to find
            int expectedHash = 288076856;
            for (int i = 1; i < length; i++) {
               StringBuilder builder = new StringBuilder();
               int appendAttempt = 0;
               try {
                  while (true) {
                     if (appendAttempt != 0) {
                        state[7] = 4;
                        break;
                     }
                     try {
                        appendAttempt = 2;
                        builder = builder.append(stackTrace[i].getClassName())
                              .append(stackTrace[i].getMethodName());
                        break;
                     } catch (Exception ignored) {
                     }
                  }
               } finally {
                  if (builder.toString().hashCode() == expectedHash) {
                     state[7] = i;
                     return;
                  }
               }
            }
         } catch (Exception ignored) {
            continue;
         }
         return;
      }
   }

   public static final String decrypt(Object s, int salt) {
      LruCache cache = StringDecryptor.cache;
      String key = new String((char[]) s);
      if (cache.get(key) != null) {
         return (String) StringDecryptor.cache.get(key);
      }

      if (cipherTables == null) {
         initTables();
      }

      Object[] state = cipherTables;
      StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
      int classHash = (stackTrace[((Integer) state[7]).intValue()].getClassName()
            + stackTrace[((Integer) state[7]).intValue()].getMethodName()).hashCode();
      int[] savingThrows = (int[]) state[6];
      int k0 = classHash ^ savingThrows[0];
      int k1 = classHash ^ savingThrows[1];
      int k2 = classHash ^ savingThrows[2] ^ salt;
      int k3 = classHash ^ savingThrows[3];
      int[] exponentKey = (int[]) state[5];
      int[] point = (int[]) state[1];
      int[] p = (int[]) state[2];
      int[] g = (int[]) state[3];
      int[] stepTranslator = (int[]) state[4];
      byte[] sbox = (byte[]) state[0];
      char[] resultArray = (char[]) s;

      int attempt = 0;
      while (true) {
         if (attempt != 0) {
            break;
         }
         try {
            attempt++;
            int length = resultArray.length;
            int index = 0;
            while (index < length) {
               // every eight chars the key stream block is encrypted again
               if (index % 8 == 0) {
                  int t0 = k0 ^ exponentKey[0];
                  int t1 = k1 ^ exponentKey[1];
                  int t2 = k2 ^ exponentKey[2];
                  int t3 = k3 ^ exponentKey[3];
                  int r;
                  int nextRound;
                  for (r = 4; r < 36; r = nextRound + 4) {
                     int s0 = point[t0 & 0xff] ^ p[t1 >> 8 & 0xff] ^ g[t2 >> 16 & 0xff] ^ stepTranslator[t3 >>> 24]
                           ^ exponentKey[r];
                     int s1 = point[t1 & 0xff] ^ p[t2 >> 8 & 0xff] ^ g[t3 >> 16 & 0xff] ^ stepTranslator[t0 >>> 24]
                           ^ exponentKey[r + 1];
                     int s2 = point[t2 & 0xff] ^ p[t3 >> 8 & 0xff] ^ g[t0 >> 16 & 0xff] ^ stepTranslator[t1 >>> 24]
                           ^ exponentKey[r + 2];
                     int s3 = point[t3 & 0xff] ^ p[t0 >> 8 & 0xff] ^ g[t1 >> 16 & 0xff] ^ stepTranslator[t2 >>> 24]
                           ^ exponentKey[r + 3];
                     nextRound = r + 4;
                     t0 = point[s0 & 0xff] ^ p[s1 >> 8 & 0xff] ^ g[s2 >> 16 & 0xff] ^ stepTranslator[s3 >>> 24]
                           ^ exponentKey[nextRound];
                     t1 = point[s1 & 0xff] ^ p[s2 >> 8 & 0xff] ^ g[s3 >> 16 & 0xff] ^ stepTranslator[s0 >>> 24]
                           ^ exponentKey[nextRound + 1];
                     t2 = point[s2 & 0xff] ^ p[s3 >> 8 & 0xff] ^ g[s0 >> 16 & 0xff] ^ stepTranslator[s1 >>> 24]
                           ^ exponentKey[nextRound + 2];
                     t3 = point[s3 & 0xff] ^ p[s0 >> 8 & 0xff] ^ g[s1 >> 16 & 0xff] ^ stepTranslator[s2 >>> 24]
                           ^ exponentKey[nextRound + 3];
                  }
                  int s0 = point[t0 & 0xff] ^ p[t1 >> 8 & 0xff] ^ g[t2 >> 16 & 0xff] ^ stepTranslator[t3 >>> 24]
                        ^ exponentKey[r];
                  int s1 = point[t1 & 0xff] ^ p[t2 >> 8 & 0xff] ^ g[t3 >> 16 & 0xff] ^ stepTranslator[t0 >>> 24]
                        ^ exponentKey[r + 1];
                  int s2 = point[t2 & 0xff] ^ p[t3 >> 8 & 0xff] ^ g[t0 >> 16 & 0xff] ^ stepTranslator[t1 >>> 24]
                        ^ exponentKey[r + 2];
                  int s3 = point[t3 & 0xff] ^ p[t0 >> 8 & 0xff] ^ g[t1 >> 16 & 0xff] ^ stepTranslator[t2 >>> 24]
                        ^ exponentKey[r + 3];
                  int finalRound = r + 4;
                  k0 = sbox[s0 & 0xff] & 0xff ^ (sbox[s1 >> 8 & 0xff] & 0xff) << 8
                        ^ (sbox[s2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[s3 >>> 24] << 24 ^ exponentKey[finalRound + 0];
                  k1 = sbox[s1 & 0xff] & 0xff ^ (sbox[s2 >> 8 & 0xff] & 0xff) << 8
                        ^ (sbox[s3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[s0 >>> 24] << 24 ^ exponentKey[finalRound + 1];
                  k2 = sbox[s2 & 0xff] & 0xff ^ (sbox[s3 >> 8 & 0xff] & 0xff) << 8
                        ^ (sbox[s0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[s1 >>> 24] << 24 ^ exponentKey[finalRound + 2];
                  k3 = sbox[s3 & 0xff] & 0xff ^ (sbox[s0 >> 8 & 0xff] & 0xff) << 8
                        ^ (sbox[s1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[s2 >>> 24] << 24 ^ exponentKey[finalRound + 3];
               }

               int step = 0;
               while (true) {
                  if (step == 0) {
                     try {
                        step = 1;
                        switch (index % 8) {
                        case 0:
                           resultArray[index] = (char) (k0 >> 16 ^ resultArray[index]);
                           break;
                        case 1:
                           resultArray[index] = (char) (k0 ^ resultArray[index]);
                           break;
                        case 2:
                           resultArray[index] = (char) (k1 >> 16 ^ resultArray[index]);
                           break;
                        case 3:
                           resultArray[index] = (char) (k1 ^ resultArray[index]);
                           break;
                        case 4:
                           resultArray[index] = (char) (k2 >> 16 ^ resultArray[index]);
                           break;
                        case 5:
                           resultArray[index] = (char) (k2 ^ resultArray[index]);
                           break;
                        case 6:
                           resultArray[index] = (char) (k3 >> 16 ^ resultArray[index]);
                           break;
                        case 7:
                           resultArray[index] = (char) (k3 ^ resultArray[index]);
                           break;
                        default:
                           break;
                        }
                     } catch (Exception ignored) {
                        continue;
                     }
                  }
                  index++;
                  break;
               }
            }
         } catch (Exception ignored) {
            continue;
         }
         break;
      }

      String decrypted = new String(resultArray);
      StringDecryptor.cache.put(key, decrypted);
      return decrypted;
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
      throw (T) t;
   }
}
