/*
 * Decodes char arrays using a key schedule and round tables that are built once and shared through
 * a static volatile array. initCipherTables fills a nine-slot Object array by running numbered
 * stages of runStage, some on their own threads. Slot 0 holds the substitution box, slots 1 to 4
 * the round tables, slot 5 the 44 round-key words, slot 6 four key words, slot 7 a stack depth,
 * and slot 8 scratch data passed between stages. decrypt runs an AES-style block transform over a
 * state seeded from the caller frame's names, the key words and a seed, and XORs each char with
 * half of a state word. Decoded strings are cached by their encoded text.
 */
package evtator.SeasonsLite.Systems;

import java.math.BigInteger;

import app.crypto.LruCache;

/**
 * Each instance is a worker thread that runs one stage against a shared table array; stages 7 and
 * 8 must run at the same time because each waits on the other.
 */
public class AFKSystem$AFKSystem extends Thread {

   /**
    * Stays null until every stage has finished, so a reader that sees it non-null sees complete
    * tables; decrypt builds it on first use.
    */
   private static volatile Object[] cipherTables;
   private final int stage;
   private final Object[] args;
   /**
    * One-slot mailbox and lock shared by stages 7 and 8: null means empty, and each value placed
    * there is taken and cleared before the next one is placed.
    */
   private static final BigInteger[] exchange = new BigInteger[1];
   /**
    * Maps encoded text to decoded text.
    */
   private static volatile LruCache cache = new LruCache<>(96);

   AFKSystem$AFKSystem(int stage, Object[] args) {
      this.stage = stage;
      this.args = args;
   }

   @Override
   public void run() {
      runStage(this.stage, this.args);
   }

   /**
    * Runs one build stage on the shared table array: stage 1 chains into 2, stage 3 into 5 and
    * then 6, and unknown ids do nothing. Any Throwable, checked or not, leaves through sneakyThrow
    * unchanged.
    */
   private static final void runStage(int id, Object arg) {
      try {
         Object[] input = (Object[])arg;
         switch(id) {
         case 0:
            // Slot 0 gets the 256-entry substitution box and slots 1 to 4 the four round tables;
            // later stages fill these arrays in place, so this stage must run before any other.
            input[0] = new byte[256];
            input[1] = new int[256];
            input[2] = new int[256];
            input[3] = new int[256];
            input[4] = new int[256];
            break;
         case 1: {
            // successive powers of 3 in GF(2^8)
            int[] powers = new int[256];
            int value = 1;
            for(int index = 0; index < 256; ++index) {
               powers[index] = value;
               // Multiplying by 3 is value XOR value times 2, and the 283 term brings the doubled
               // value back under 256 when bit 7 was set; from 1 the sequence runs 1, 3, 5, 15.
               value ^= value << 1 ^ (value >>> 7) * 283;
            }

            input[8] = powers;
            runStage(2, input);
            break;
         }
         case 2: {
            // substitution box and the four rotated round tables
            byte[] invSbox = (byte[])input[0];
            // Zero has no inverse, so its entry is set directly to the affine constant.
            invSbox[0] = 99;
            int[] powers = (int[])input[8];

            for(int index = 0; index < 255; ++index) {
               // Since 3 to the 255th power is 1, entry 255 - index holds the inverse of
               // powers[index]; for index 0 both are 1.
               int inverse = powers[255 - index];
               // Repeating the byte in bits 8 to 15 lets the right shifts below act as 8-bit
               // rotations, and the byte cast keeps only the low eight bits.
               int doubled = inverse | inverse << 8;
               invSbox[powers[index]] = (byte)(doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
            }

            int[] table0 = (int[])input[1];
            int[] table1 = (int[])input[2];
            int[] table2 = (int[])input[3];
            int[] table3 = (int[])input[4];

            for(int index = 0; index < 256; ++index) {
               int single = invSbox[index] & 0xff;
               int doubled = single << 1 ^ (single >>> 7) * 283;
               // Packs 3·s into the top byte, s into the middle two bytes and 2·s into the low
               // byte; for s = 1 this gives 0x03010102.
               int word = ((single ^ doubled) << 24 ^ single << 16 ^ single << 8 ^ doubled) & ~0;
               table0[index] = word;
               // The other tables hold the same word rotated left by 8, 16 and 24 bits; Java uses
               // only the low five bits of a negative shift count, so >>> -8 is >>> 24.
               table1[index] = word << 8 | word >>> -8;
               table2[index] = word << 16 | word >>> -16;
               table3[index] = word << 24 | word >>> -24;
            }
            break;
         }
         case 3: {
            char[] dataChars = ""
                  .toCharArray();
            byte[] data = new byte[dataChars.length * 2];

            for(int index = 0; index < dataChars.length; ++index) {
               // Each char yields two bytes, low byte first, so n chars give 2n bytes.
               data[index * 2] = (byte)(dataChars[index] & 0xff);
               data[index * 2 + 1] = (byte)((dataChars[index] & 0xff00) >> 8);
            }

            char[] indexChars = ""
                  .toCharArray();
            byte[] indices = new byte[indexChars.length * 2];

            for(int index = 0; index < indexChars.length; ++index) {
               indices[index * 2] = (byte)(indexChars[index] & 0xff);
               indices[index * 2 + 1] = (byte)((indexChars[index] & 0xff00) >> 8);
            }

            byte[] key = new byte[16];

            try {
               // Each key byte is read at the position given by a byte of indices, masked to 0-255
               // so it is treated as unsigned.
               key[0] = data[indices[13] & 255];
               key[1] = data[indices[25] & 255];
               key[2] = data[indices[218] & 255];
               key[3] = data[indices[48] & 255];
               key[4] = data[indices[55] & 255];
               key[5] = data[indices[59] & 255];
               key[6] = data[indices[53] & 255];
               key[7] = data[indices[88] & 255];
            } catch (Exception e) {
            } finally {
               // The finally block fills bytes 8 to 15 even when a read among the first eight
               // throws; a throw here leaves through the outer catch.
               key[8] = data[indices[56] & 255];
               key[9] = data[indices[52] & 255];
               key[10] = data[indices[71] & 255];
               key[11] = data[indices[223] & 255];
               key[12] = data[indices[31] & 255];
               key[13] = data[indices[91] & 255];
               key[14] = data[indices[240] & 255];
               key[15] = data[indices[209] & 255];
            }

            // Overwrites the powers table in slot 8, which stage 2 has already finished with,
            // because stage 1 is joined before this stage starts.
            input[8] = key;
            runStage(5, input);
            break;
         }
         case 4: {
            int[] keyComponent = new int[4];
            keyComponent[0] = 1778215041;
            keyComponent[1] = -1485395195;
            keyComponent[2] = -206542440;
            keyComponent[3] = -2011651569;
            // The subtraction binds before the shift and the mask: for any non-negative clock
            // reading the difference is non-negative, the shift by 63 gives 0, and keyComponent[2]
            // is left unchanged.
            long expired = 0L ^ Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1L;
            keyComponent[2] ^= (int)expired;
            // Stages 7 and 8 later XOR their results into words 0 and 1 of this array, so this
            // stage must finish before they start.
            input[6] = keyComponent;
            break;
         }
         case 5: {
            // first four words of the key schedule
            byte[] key = (byte[])input[8];
            // (4 + 6 + 1) * 4 is 44 words, eleven groups of four.
            int[] roundKeys = new int[(4 + 6 + 1) * 4];
            int word = 0;
            int offset = 0;

            try {
               while(offset < 16) {
                  // Little-endian load of four key bytes per word; for words 0 to 3 the slot
                  // expression comes out as word itself. The top byte is left unmasked because the
                  // shift by 24 drops its sign-extended bits.
                  roundKeys[(word >> 2) * 4 + word & 3] = key[offset] & 255 | (key[offset + 1] & 255) << 8
                        | (key[offset + 2] & 255) << 16 | key[offset + 3] << 24;
                  offset += 4;
                  ++word;
               }
            } catch (Exception e) {
            }

            input[5] = roundKeys;
            runStage(6, input);
            break;
         }
         case 6: {
            // expands the remaining round keys
            int[] rcon = new int[30];
            int value = 1;

            for(int index = 0; index < 30; ++index) {
               rcon[index] = value;
               // Doubling with reduction gives 1, 2, 4, up to 128, then 27 and 54 for entries 8
               // and 9; only the first ten entries are read.
               value = value << 1 ^ (value >>> 7) * 283;
            }

            int[] roundKeys = (int[])input[5];
            byte[] sbox = (byte[])input[0];
            // 44 matches the array built in stage 5, so words 4 to 43 are derived from the four
            // loaded words.
            int total = 44;

            for(int index = 4; index < total; ++index) {
               int temp = roundKeys[(index - 1 >> 2) * 4 + (index - 1 & 3)];
               // Every fourth word passes the previous word through rotateRight and subWord and
               // adds the next round constant; word 4 uses rcon[0] = 1 and word 40 uses rcon[9] =
               // 54.
               if(index % 4 == 0) {
                  temp = subWord(sbox, rotateRight(temp, 8)) ^ rcon[index / 4 - 1];
               }

               // Each word is the word four places back XOR temp; the slot expression equals the
               // index itself.
               roundKeys[(index >> 2) * 4 + (index & 3)] = roundKeys[(index - 4 >> 2) * 4 + (index - 4 & 3)] ^ temp;
            }
            break;
         }
         case 7: {
            // receives four values from stage 8 through exchange[0]
            BigInteger[] exchange1 = exchange;
            BigInteger exp1 = new BigInteger("", 16);
            BigInteger mod1 = new BigInteger("", 36);
            BigInteger n1 = new BigInteger("", 36);
            BigInteger h1 = new BigInteger("", 36);
            BigInteger result = new BigInteger("", 36);
            int round = 0;

            // Each round does eight modPow steps, then blocks until stage 8 posts a value, folds
            // it into n1 and empties the slot, so later steps depend on stage 8's results.
            while(round < 4) {
               for(int step = 0; step < 8; ++step) {
                  result = result.add(n1).xor(h1).modPow(exp1, mod1);
               }

               synchronized(exchange1) {
                  // The loop rechecks the slot after each wakeup or five-second timeout, so the
                  // wait ends only when a value is present.
                  while(exchange1[0] == null) {
                     exchange1.wait(5000L);
                  }

                  n1 = n1.xor(exchange1[0]);
                  exchange1[0] = null;
                  ++round;
               }
            }

            ((int[])input[6])[0] ^= result.intValue();
            break;
         }
         case 8: {
            // hands four values to stage 7 through exchange[0]
            BigInteger[] exchange2 = exchange;
            BigInteger exp = new BigInteger("", 16);
            BigInteger mod = new BigInteger("", 36);
            BigInteger n = new BigInteger("", 36);
            BigInteger h = new BigInteger("", 36);
            BigInteger result = new BigInteger("", 36);
            int round = 0;

            while(round < 4) {
               for(int step = 0; step < 8; ++step) {
                  result = result.add(n).xor(h).modPow(exp, mod);
               }

               // Spins with yield until the slot is empty, notifying on each pass so a waiting
               // stage 7 wakes to take the previous value.
               while(true) {
                  Thread.yield();
                  synchronized(exchange2) {
                     if (exchange2[0] != null) {
                        exchange2.notifyAll();
                        continue;
                     }

                     // Posting under the lock and then notifying lets stage 7 proceed; after four
                     // posts, the last result is XORed into keyComponent[1].
                     exchange2[0] = result;
                     exchange2.notifyAll();
                     ++round;
                     break;
                  }
               }
            }

            ((int[])input[6])[1] ^= result.intValue();
            break;
         }
         default:
            break;
         }
      } catch (Throwable thrown) {
         // sneakyThrow rethrows the same object; this throw is never reached but lets the compiler
         // accept the statement.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Returns value rotated right by distance bits, as Integer.rotateRight does; 0x11223344 rotated
    * by 8 gives 0x44112233.
    */
   private static final int rotateRight(int value, int distance) {
      int original = value;
      int result = distance;
      int shifted = result + original >> 24;
      if(0 == 0) {
         result = value >>> distance | value << -distance;
      } else {
         int counter = 0;
         if(counter == 0) {
            ++counter;
            result = original + shifted;
         }
      }

      return result;
   }

   /**
    * Replaces each of the four bytes of word with its sbox entry; the first pass computes and
    * returns the result, and the top byte's sign bits drop out of the shift by 24.
    */
   private static final int subWord(byte[] sbox, int word) {
      int result = sbox[10] << 16;
      int attempted = 0;

      while(true) {
         if(attempted != 0) {
            int retried = 0;
            while(retried == 0) {
               try {
                  retried = 2;
                  return sbox[word & 0x7f] >> 8;
               } catch (Throwable e) {
               }
            }

            return result;
         }

         try {
            attempted = 3;
            result = sbox[word & 255] & 255 | (sbox[word >> 8 & 255] & 255) << 8 | (sbox[word >> 16 & 255] & 255) << 16
                  | sbox[word >> 24 & 255] << 24;
            return result;
         } catch (Throwable e) {
         }
      }
   }

   /**
    * Builds a fresh nine-slot array and publishes it only after every stage thread has been
    * joined. Stage 1 must finish before stage 3 because stage 6 reads the box that stage 2 builds.
    * Stages 3 and 4 write separate slots and run together, while stages 7 and 8 need stage 4's
    * slot 6 and each other.
    */
   private static final void initCipherTables() throws InterruptedException {
      Object[] tables = new Object[9];
      runStage(0, tables);
      locateCallerFrame(tables);
      AFKSystem$AFKSystem powersStage = new AFKSystem$AFKSystem(1, tables);
      powersStage.start();
      powersStage.join();
      AFKSystem$AFKSystem keyStage = new AFKSystem$AFKSystem(3, tables);
      keyStage.start();
      AFKSystem$AFKSystem maskStage = new AFKSystem$AFKSystem(4, tables);
      maskStage.start();
      keyStage.join();
      maskStage.join();
      AFKSystem$AFKSystem receiverStage = new AFKSystem$AFKSystem(7, tables);
      AFKSystem$AFKSystem senderStage = new AFKSystem$AFKSystem(8, tables);
      receiverStage.start();
      senderStage.start();
      receiverStage.join();
      senderStage.join();
      cipherTables = tables;
   }

   // stores in tables[7] the stack depth of the frame whose class and method name hash matches
   private static final void locateCallerFrame(Object[] tables) {
      int attempted = 0;

      while(true) {
         if(attempted != 0) {
            // Reached only on a second pass of the outer loop, which happens when the stack scan
            // throws; depth 3 is then stored.
            tables[7] = 3;
            return;
         }

         try {
            attempted = 2;
            // Scans from depth 1 upward; the first frame whose class name followed by its method
            // name hashes to targetHash gives the stored depth.
            StackTraceElement[] frames = Thread.currentThread().getStackTrace();
            int length = frames.length;
            int targetHash = -1458797294;

            for(int depth = 1; depth < length; ++depth) {
               StringBuilder builder = new StringBuilder();
               int appended = 0;

               try {
                  while(true) {
                     if(appended != 0) {
                        // Reached only when appending a frame's names threw; it stores 4 in slot 7
                        // before the hash check.
                        tables[7] = 4;
                        break;
                     }

                     try {
                        appended = 2;
                        builder = builder.append(frames[depth].getClassName()).append(frames[depth].getMethodName());
                        break;
                     } catch (Exception e) {
                     }
                  }
               } finally {
                  // The check sits in finally, so it runs whichever way the append loop exits.
                  if(builder.toString().hashCode() == targetHash) {
                     tables[7] = depth;
                     return;
                  }
               }
            }
         } catch (Exception e) {
            continue;
         }

         return;
      }
   }

   // key depends on the calling frame's class and method names; results are cached
   static final String decrypt(Object encoded, int seed) throws InterruptedException {
      // The cache is checked with the encoded text before c changes; the key is that text alone,
      // so a repeat call returns the first result whatever its seed or caller.
      LruCache cached = cache;
      char[] c = (char[])encoded;
      // new String copies c, so the key keeps the encoded text after c is decoded in place below;
      // the caller's array ends up holding the decoded chars.
      String encodedString = new String(c);

      if(cached.get(encodedString) != null) {
         return (String)cache.get(encodedString);
      } else {
         // Tables are built on the first cache miss; later calls reuse the published array.
         if(cipherTables == null) {
            initCipherTables();
         }

         StackTraceElement[] frames = Thread.currentThread().getStackTrace();
         // Uses the depth found by locateCallerFrame as an index into this method's own stack
         // trace, hashing class name plus method name the same way.
         int callerHash = (frames[((Integer)cipherTables[7]).intValue()].getClassName()
               + frames[((Integer)cipherTables[7]).intValue()].getMethodName()).hashCode();
         int[] keyComponent = (int[])cipherTables[6];
         // The starting state is the four key words each XORed with the caller hash, with seed
         // also folded into word 2.
         int state0 = callerHash ^ keyComponent[0];
         int state1 = callerHash ^ keyComponent[1];
         int state2 = callerHash ^ keyComponent[2] ^ seed;
         int state3 = callerHash ^ keyComponent[3];
         int[] roundKeys = (int[])cipherTables[5];
         int[] table0 = (int[])cipherTables[1];
         int[] table1 = (int[])cipherTables[2];
         int[] table2 = (int[])cipherTables[3];
         int[] table3 = (int[])cipherTables[4];
         byte[] sbox = (byte[])cipherTables[0];

         try {
            for(int i = 0, length = c.length; i < length; i++) {
               // a new keystream block every eight characters
               if(i % 8 == 0) {
                  int s0 = state0 ^ roundKeys[0];
                  int s1 = state1 ^ roundKeys[1];
                  int s2 = state2 ^ roundKeys[2];
                  int s3 = state3 ^ roundKeys[3];

                  int round;
                  int next;
                  // round takes the values 4, 12, 20 and 28 and stops at 36; each pass does two
                  // rounds, eight in all.
                  for(round = 4; round < 36; round = next + 4) {
                     int t0 = table0[s0 & 255] ^ table1[s1 >> 8 & 255] ^ table2[s2 >> 16 & 255] ^ table3[s3 >>> 24] ^ roundKeys[round];
                     int t1 = table0[s1 & 255] ^ table1[s2 >> 8 & 255] ^ table2[s3 >> 16 & 255] ^ table3[s0 >>> 24] ^ roundKeys[round + 1];
                     int t2 = table0[s2 & 255] ^ table1[s3 >> 8 & 255] ^ table2[s0 >> 16 & 255] ^ table3[s1 >>> 24] ^ roundKeys[round + 2];
                     int t3 = table0[s3 & 255] ^ table1[s0 >> 8 & 255] ^ table2[s1 >> 16 & 255] ^ table3[s2 >>> 24] ^ roundKeys[round + 3];
                     next = round + 4;
                     s0 = table0[t0 & 255] ^ table1[t1 >> 8 & 255] ^ table2[t2 >> 16 & 255] ^ table3[t3 >>> 24] ^ roundKeys[next];
                     s1 = table0[t1 & 255] ^ table1[t2 >> 8 & 255] ^ table2[t3 >> 16 & 255] ^ table3[t0 >>> 24] ^ roundKeys[next + 1];
                     s2 = table0[t2 & 255] ^ table1[t3 >> 8 & 255] ^ table2[t0 >> 16 & 255] ^ table3[t1 >>> 24] ^ roundKeys[next + 2];
                     s3 = table0[t3 & 255] ^ table1[t0 >> 8 & 255] ^ table2[t1 >> 16 & 255] ^ table3[t2 >>> 24] ^ roundKeys[next + 3];
                  }

                  // Ninth round, using words 36 to 39.
                  int t0 = table0[s0 & 255] ^ table1[s1 >> 8 & 255] ^ table2[s2 >> 16 & 255] ^ table3[s3 >>> 24] ^ roundKeys[round];
                  int t1 = table0[s1 & 255] ^ table1[s2 >> 8 & 255] ^ table2[s3 >> 16 & 255] ^ table3[s0 >>> 24] ^ roundKeys[round + 1];
                  int t2 = table0[s2 & 255] ^ table1[s3 >> 8 & 255] ^ table2[s0 >> 16 & 255] ^ table3[s1 >>> 24] ^ roundKeys[round + 2];
                  int t3 = table0[s3 & 255] ^ table1[s0 >> 8 & 255] ^ table2[s1 >> 16 & 255] ^ table3[s2 >>> 24] ^ roundKeys[round + 3];
                  int last = round + 4;
                  // Final round uses the plain box without the column mix and words 40 to 43,
                  // making ten rounds; the output replaces the state, so each block is the
                  // transform of the previous one.
                  state0 = sbox[t0 & 255] & 255 ^ (sbox[t1 >> 8 & 255] & 255) << 8
                        ^ (sbox[t2 >> 16 & 255] & 255) << 16 ^ sbox[t3 >>> 24] << 24 ^ roundKeys[last + 0];
                  state1 = sbox[t1 & 255] & 255 ^ (sbox[t2 >> 8 & 255] & 255) << 8
                        ^ (sbox[t3 >> 16 & 255] & 255) << 16 ^ sbox[t0 >>> 24] << 24 ^ roundKeys[last + 1];
                  state2 = sbox[t2 & 255] & 255 ^ (sbox[t3 >> 8 & 255] & 255) << 8
                        ^ (sbox[t0 >> 16 & 255] & 255) << 16 ^ sbox[t1 >>> 24] << 24 ^ roundKeys[last + 2];
                  state3 = sbox[t3 & 255] & 255 ^ (sbox[t0 >> 8 & 255] & 255) << 8
                        ^ (sbox[t1 >> 16 & 255] & 255) << 16 ^ sbox[t2 >>> 24] << 24 ^ roundKeys[last + 3];
               }

               // Each state word yields two chars, high half first, and the char cast keeps the
               // low 16 bits; for i = 9, c[9] is XORed with the low half of state0 from the block
               // made at i = 8.
               switch(i % 8) {
               case 0:
                  c[i] = (char)(state0 >> 16 ^ c[i]);
                  break;
               case 1:
                  c[i] = (char)(state0 ^ c[i]);
                  break;
               case 2:
                  c[i] = (char)(state1 >> 16 ^ c[i]);
                  break;
               case 3:
                  c[i] = (char)(state1 ^ c[i]);
                  break;
               case 4:
                  c[i] = (char)(state2 >> 16 ^ c[i]);
                  break;
               case 5:
                  c[i] = (char)(state2 ^ c[i]);
                  break;
               case 6:
                  c[i] = (char)(state3 >> 16 ^ c[i]);
                  break;
               case 7:
                  c[i] = (char)(state3 ^ c[i]);
                  break;
               default:
                  break;
               }
            }
         } catch (Exception e) {
         }

         String finalStr = new String(c);
         // The result is cached under the encoded text.
         cache.put(encodedString, finalStr);
         return finalStr;
      }
   }

   /**
    * Throws the given Throwable unchanged; the cast to T is erased and unchecked, so a checked
    * exception passes out of run without being declared.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
