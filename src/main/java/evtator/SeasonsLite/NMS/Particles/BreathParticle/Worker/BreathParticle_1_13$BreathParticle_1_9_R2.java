package evtator.SeasonsLite.NMS.Particles.BreathParticle.Worker;

import java.math.BigInteger;

import app.crypto.LruCache;

public class BreathParticle_1_13$BreathParticle_1_9_R2 extends Thread {
   private static volatile Object[] tables;
   private final int task;
   private final Object[] state;
   private static final BigInteger[] exchange = new BigInteger[1];
   private static volatile LruCache cache = new LruCache<>(96);

   BreathParticle_1_13$BreathParticle_1_9_R2(int task, Object[] state) {
      this.task = task;
      this.state = state;
   }

   @Override
   public void run() {
      run(this.task, this.state);
   }

   private static final void run(int task, Object o) {
      try {
         Object[] state = (Object[]) o;
         switch (task) {
            case 0:
               state[0] = new byte[256];
               state[1] = new int[256];
               state[2] = new int[256];
               state[3] = new int[256];
               state[4] = new int[256];
               break;
            case 1: {
               int[] exp = new int[256];
               int cyc = 1;

               for (int i = 0; i < 256; ++i) {
                  exp[i] = cyc;
                  cyc ^= (cyc << 1) ^ ((cyc >>> 7) * 0x11B);
               }

               state[8] = exp;
               run(2, state);
               break;
            }
            case 2: {
               // S-box and the four round tables
               byte[] sBox = (byte[]) state[0];
               sBox[0] = 99;
               int[] exp = (int[]) state[8];

               int i;
               for (i = 0; i < 255; ++i) {
                  int v = exp[255 - i];
                  int v2 = v | (v << 8);
                  int affine = v2 ^ (v2 >> 4) ^ (v2 >> 5) ^ (v2 >> 6) ^ (v2 >> 7);
                  sBox[exp[i]] = (byte) (affine ^ 0x63);
               }

               int[] T1 = (int[]) state[1];
               int[] T2 = (int[]) state[2];
               int[] T3 = (int[]) state[3];
               int[] T4 = (int[]) state[4];

               for (i = 0; i < 256; ++i) {
                  int value = sBox[i] & 255;
                  int doubled = (value << 1) ^ ((value >>> 7) * 0x11B);
                  int column = value << 16 ^ value << 8 ^ doubled ^ (value ^ doubled) << 24;
                  T1[i] = column;
                  T2[i] = column << 8 | column >>> -8;
                  T3[i] = column << 16 | column >>> -16;
                  T4[i] = column << 24 | column >>> -24;
               }
               break;
            }
            case 3: {
               char[] keyChars = "".toCharArray();
               byte[] key = new byte[keyChars.length * 2];

               int i;
               for (i = 0; i < keyChars.length; ++i) {
                  key[i * 2] = (byte) (keyChars[i] & 255);
                  key[i * 2 + 1] = (byte) ((keyChars[i] & '\uff00') >> 8);
               }

               char[] ivChars = "".toCharArray();
               byte[] iv = new byte[ivChars.length * 2];

               for (i = 0; i < ivChars.length; ++i) {
                  iv[i * 2] = (byte) (ivChars[i] & 255);
                  iv[i * 2 + 1] = (byte) ((ivChars[i] & '\uff00') >> 8);
               }

               byte[] keyz = new byte[16];

               try {
                  keyz[0] = key[iv[60] & 255];
                  keyz[1] = key[iv[160] & 255];
                  keyz[2] = key[iv[39] & 255];
                  keyz[3] = key[iv[168] & 255];
                  keyz[4] = key[iv[225] & 255];
                  keyz[5] = key[iv[120] & 255];
                  keyz[6] = key[iv[62] & 255];
                  keyz[7] = key[iv[210] & 255];
               } catch (Exception e) {
               } finally {
                  keyz[8] = key[iv[187] & 255];
                  keyz[9] = key[iv[153] & 255];
                  keyz[10] = key[iv[195] & 255];
                  keyz[11] = key[iv[237] & 255];
                  keyz[12] = key[iv[159] & 255];
                  keyz[13] = key[iv[15] & 255];
                  keyz[14] = key[iv[169] & 255];
                  keyz[15] = key[iv[151] & 255];
               }

               state[8] = keyz;
               run(5, state);
               break;
            }
            case 4: {
               int[] x = new int[]{967183646, -93354697, -2035903057, 683710272};
               int rx = 0;
               long ry = Long.MAX_VALUE - System.currentTimeMillis();
               int va = 1;
               long rand = (long) rx ^ ry >> 63 & (long) va;
               x[2] ^= (int) rand;
               state[6] = x;
               break;
            }
            case 5: {
               byte[] key2 = (byte[]) state[8];
               int BC = 4;
               int[] Ke = new int[(4 + 6 + 1) * BC];
               int word = 0;
               int offset = 0;

               try {
                  while (offset < 16) {
                     Ke[(word >> 2) * BC + (word & 3)] = key2[offset] & 255 | (key2[offset + 1] & 255) << 8 | (key2[offset + 2] & 255) << 16 | key2[offset + 3] << 24;
                     offset += 4;
                     ++word;
                  }
               } catch (Exception e) {
               }

               state[5] = Ke;
               run(6, state);
               break;
            }
            case 6: {
               // key expansion
               int[] RCON = new int[30];
               int s = 1;

               for (int k = 0; k < 30; ++k) {
                  RCON[k] = s;
                  s = (s << 1) ^ ((s >>> 7) * 0x11B);
               }

               int[] Ke = (int[]) state[5];
               byte[] sBox = (byte[]) state[0];
               int BC = 4;
               int KC = 4;
               int ROUNDS = KC + 6;

               for (int i = KC; i < BC * (ROUNDS + 1); ++i) {
                  int t = Ke[(i - 1 >> 2) * BC + ((i - 1) & 3)];
                  if (i % KC == 0) {
                     t = substituteWord(sBox, rotateRight(t, 8)) ^ RCON[i / KC - 1];
                  }

                  Ke[(i >> 2) * BC + (i & 3)] = Ke[(i - KC >> 2) * BC + ((i - KC) & 3)] ^ t;
               }
               break;
            }
            case 7: {
               BigInteger[] exchange = BreathParticle_1_13$BreathParticle_1_9_R2.exchange;
               BigInteger exponent = new BigInteger("", 16);
               BigInteger modulus = new BigInteger("", 36);
               BigInteger privateKey = new BigInteger("", 36);
               BigInteger publicKey = new BigInteger("", 36);
               BigInteger sharedSecret = new BigInteger("", 36);
               int round = 0;

               while (round < 4) {
                  for (int i = 0; i < 8; ++i) {
                     sharedSecret = sharedSecret.add(privateKey).xor(publicKey).modPow(exponent, modulus);
                  }

                  // wait for the value published by task 8
                  synchronized (exchange) {
                     while (exchange[0] == null) {
                        exchange.wait(5000L);
                     }

                     privateKey = privateKey.xor(exchange[0]);
                     exchange[0] = null;
                     ++round;
                  }
               }

               ((int[]) state[6])[0] ^= sharedSecret.intValue();
               break;
            }
            case 8: {
               BigInteger[] exchange = BreathParticle_1_13$BreathParticle_1_9_R2.exchange;
               BigInteger exponent = new BigInteger("", 16);
               BigInteger modulus = new BigInteger("", 36);
               BigInteger privateKey = new BigInteger("", 36);
               BigInteger publicKey = new BigInteger("", 36);
               BigInteger sharedSecret = new BigInteger("", 36);
               int round = 0;

               while (round < 4) {
                  for (int i = 0; i < 8; ++i) {
                     sharedSecret = sharedSecret.add(privateKey).xor(publicKey).modPow(exponent, modulus);
                  }

                  // publish once task 7 has consumed the previous value
                  while (true) {
                     Thread.yield();
                     synchronized (exchange) {
                        if (exchange[0] != null) {
                           exchange.notifyAll();
                           continue;
                        }

                        exchange[0] = sharedSecret;
                        exchange.notifyAll();
                        ++round;
                        break;
                     }
                  }
               }

               ((int[]) state[6])[1] ^= sharedSecret.intValue();
               break;
            }
            default:
               break;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static final int rotateRight(final int n, int distance) {
      return n << (-distance) | n >>> distance;
   }

   private static final int substituteWord(byte[] boxes, int word) {
      return boxes[word & 255] & 255 | (boxes[(word >> 8) & 255] & 255) << 8 | (boxes[(word >> 16) & 255] & 255) << 16 | boxes[(word >> 24) & 255] << 24;
   }

   private static final void initialize() {
      try {
         Object[] state = new Object[9];
         run(0, state);
         verifyCaller(state);
         BreathParticle_1_13$BreathParticle_1_9_R2 util1 = new BreathParticle_1_13$BreathParticle_1_9_R2(1, state);
         util1.start();
         util1.join();

         BreathParticle_1_13$BreathParticle_1_9_R2 util2 = new BreathParticle_1_13$BreathParticle_1_9_R2(3, state);
         util2.start();
         BreathParticle_1_13$BreathParticle_1_9_R2 util3 = new BreathParticle_1_13$BreathParticle_1_9_R2(4, state);
         util3.start();
         util2.join();
         util3.join();

         BreathParticle_1_13$BreathParticle_1_9_R2 util4 = new BreathParticle_1_13$BreathParticle_1_9_R2(7, state);
         BreathParticle_1_13$BreathParticle_1_9_R2 util5 = new BreathParticle_1_13$BreathParticle_1_9_R2(8, state);
         util4.start();
         util5.start();
         util4.join();
         util5.join();

         tables = state;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // stores in state[7] the stack depth of the frame whose class and method name hash matches
   private static final void verifyCaller(Object[] state) {
      try {
         StackTraceElement[] ste = Thread.currentThread().getStackTrace();
         int i = 1;

         for (int n = ste.length; i < n; ++i) {
            StringBuilder temp = new StringBuilder();

            try {
               temp.append(ste[i].getClassName()).append(ste[i].getMethodName());
            } catch (Exception e) {
               state[7] = 4;
            } finally {
               if (temp.toString().hashCode() == -819902103) {
                  state[7] = i;
                  return;
               }
            }
         }
      } catch (Exception e) {
         state[7] = 3;
      }
   }

   public static final String decryptString(Object value, int hash) {
      LruCache cached = cache;
      String key = new String((char[]) value);
      if (cached.get(key) != null) {
         return (String) cache.get(key);
      }

      if (tables == null) {
         initialize();
      }

      StackTraceElement[] ste = Thread.currentThread().getStackTrace();
      int callerHash = (ste[(Integer) tables[7]].getClassName() + ste[(Integer) tables[7]].getMethodName()).hashCode();
      int[] seed = (int[]) tables[6];
      int word0 = callerHash ^ seed[0];
      int word1 = callerHash ^ seed[1];
      int word2 = callerHash ^ seed[2] ^ hash;
      int word3 = callerHash ^ seed[3];
      int[] Ke = (int[]) tables[5];
      int[] T1 = (int[]) tables[1];
      int[] T2 = (int[]) tables[2];
      int[] T3 = (int[]) tables[3];
      int[] T4 = (int[]) tables[4];
      byte[] sBox = (byte[]) tables[0];
      char[] data = (char[]) value;

      try {
         for (int pos = 0; pos < data.length; ++pos) {
            // a new keystream block every 8 chars
            if (pos % 8 == 0) {
               int a0 = word0 ^ Ke[0];
               int a1 = word1 ^ Ke[1];
               int a2 = word2 ^ Ke[2];
               int a3 = word3 ^ Ke[3];

               int round;
               for (round = 4; round < 36; round += 8) {
                  int t0 = T1[a0 & 255] ^ T2[a1 >> 8 & 255] ^ T3[a2 >> 16 & 255] ^ T4[a3 >>> 24] ^ Ke[round];
                  int t1 = T1[a1 & 255] ^ T2[a2 >> 8 & 255] ^ T3[a3 >> 16 & 255] ^ T4[a0 >>> 24] ^ Ke[round + 1];
                  int t2 = T1[a2 & 255] ^ T2[a3 >> 8 & 255] ^ T3[a0 >> 16 & 255] ^ T4[a1 >>> 24] ^ Ke[round + 2];
                  int t3 = T1[a3 & 255] ^ T2[a0 >> 8 & 255] ^ T3[a1 >> 16 & 255] ^ T4[a2 >>> 24] ^ Ke[round + 3];
                  a0 = T1[t0 & 255] ^ T2[t1 >> 8 & 255] ^ T3[t2 >> 16 & 255] ^ T4[t3 >>> 24] ^ Ke[round + 4];
                  a1 = T1[t1 & 255] ^ T2[t2 >> 8 & 255] ^ T3[t3 >> 16 & 255] ^ T4[t0 >>> 24] ^ Ke[round + 5];
                  a2 = T1[t2 & 255] ^ T2[t3 >> 8 & 255] ^ T3[t0 >> 16 & 255] ^ T4[t1 >>> 24] ^ Ke[round + 6];
                  a3 = T1[t3 & 255] ^ T2[t0 >> 8 & 255] ^ T3[t1 >> 16 & 255] ^ T4[t2 >>> 24] ^ Ke[round + 7];
               }

               int t0 = T1[a0 & 255] ^ T2[a1 >> 8 & 255] ^ T3[a2 >> 16 & 255] ^ T4[a3 >>> 24] ^ Ke[round];
               int t1 = T1[a1 & 255] ^ T2[a2 >> 8 & 255] ^ T3[a3 >> 16 & 255] ^ T4[a0 >>> 24] ^ Ke[round + 1];
               int t2 = T1[a2 & 255] ^ T2[a3 >> 8 & 255] ^ T3[a0 >> 16 & 255] ^ T4[a1 >>> 24] ^ Ke[round + 2];
               int t3 = T1[a3 & 255] ^ T2[a0 >> 8 & 255] ^ T3[a1 >> 16 & 255] ^ T4[a2 >>> 24] ^ Ke[round + 3];
               int last = round + 4;
               word0 = sBox[t0 & 255] & 255 ^ (sBox[t1 >> 8 & 255] & 255) << 8 ^ (sBox[t2 >> 16 & 255] & 255) << 16 ^ sBox[t3 >>> 24] << 24 ^ Ke[last];
               word1 = sBox[t1 & 255] & 255 ^ (sBox[t2 >> 8 & 255] & 255) << 8 ^ (sBox[t3 >> 16 & 255] & 255) << 16 ^ sBox[t0 >>> 24] << 24 ^ Ke[last + 1];
               word2 = sBox[t2 & 255] & 255 ^ (sBox[t3 >> 8 & 255] & 255) << 8 ^ (sBox[t0 >> 16 & 255] & 255) << 16 ^ sBox[t1 >>> 24] << 24 ^ Ke[last + 2];
               word3 = sBox[t3 & 255] & 255 ^ (sBox[t0 >> 8 & 255] & 255) << 8 ^ (sBox[t1 >> 16 & 255] & 255) << 16 ^ sBox[t2 >>> 24] << 24 ^ Ke[last + 3];
            }

            try {
               switch (pos % 8) {
                  case 0:
                     data[pos] = (char) (word0 >> 16 ^ data[pos]);
                     break;
                  case 1:
                     data[pos] = (char) (word0 ^ data[pos]);
                     break;
                  case 2:
                     data[pos] = (char) (word1 >> 16 ^ data[pos]);
                     break;
                  case 3:
                     data[pos] = (char) (word1 ^ data[pos]);
                     break;
                  case 4:
                     data[pos] = (char) (word2 >> 16 ^ data[pos]);
                     break;
                  case 5:
                     data[pos] = (char) (word2 ^ data[pos]);
                     break;
                  case 6:
                     data[pos] = (char) (word3 >> 16 ^ data[pos]);
                     break;
                  case 7:
                     data[pos] = (char) (word3 ^ data[pos]);
                     break;
                  default:
                     break;
               }
            } catch (Exception e) {
            }
         }
      } catch (Exception e) {
      }

      String result = new String(data);
      cache.put(key, result);
      return result;
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
