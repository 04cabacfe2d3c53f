package evtator.SeasonsLite.NMS.ActionBar.Worker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

final class ReflectiveAccessor
{

  private static final Object[] memberCache;
  private static final Class[] classCache;
  private static final int[] nameHashes;
  private static final short[] classIndexes;
  private static final int xorKey;
  private static final int offsetKey;

  static
  {
    char[] xorChars = "".toCharArray();
    xorChars[2] ^= 0x7c91;
    xorKey = Integer.parseInt(ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(xorChars, 2965 << 16 | 0x6127));
    char[] offsetChars = "".toCharArray();
    offsetChars[10] ^= 0x6845;
    offsetKey = Integer.parseInt(ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(offsetChars, 7393 << 16 | 0x79f2));
    memberCache = new Object[42];
    classCache = new Class[41];
    nameHashes = new int[42];
    char[] hashChars = "".toCharArray();
    hashChars[1] ^= 0x562a;
    char[] npNames = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(hashChars, 23390 << 16 | 0x658d).toCharArray();
    // each hash is packed into two chars, low half first
    for (int i = 0; i < 42; i++)
    {
      nameHashes[i] = npNames[i * 2] | npNames[i * 2 + 1] << 16;
    }

    classIndexes = new short[42];
    char[] indexChars = "".toCharArray();
    indexChars[10] ^= 0x13b3;
    char[] c = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(indexChars, 20467 << 16 | 0x6027).toCharArray();
    for (int i = 0; i < 42; i++)
    {
      classIndexes[i] = (short) c[i];
    }
  }

  private static Class classFor(final int slot, final int seed)
  {
    final int c = (((classIndexes[slot] & 0xFFFF) + seed) % 41);
    Class cl = classCache[c];
    if (cl != null)
    {
      return cl;
    }
    cl = load(c);
    classCache[c] = cl;
    return cl;
  }

  private static Class load(final int index)
  {
    try
    {
      String name;
      switch (index)
      {
        case 0:
        {
          char[] cs = "".toCharArray();
          cs[0] ^= 0x1eeb;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 9391 << 16 | 0x2ea4);
          break;
        }
        case 1:
        {
          char[] cs = "".toCharArray();
          cs[55] ^= 0x1366;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 23464 << 16 | 0x46dd);
          break;
        }
        case 2:
        {
          char[] cs = "".toCharArray();
          cs[39] ^= 0x1bf8;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 21231 << 16 | 0x2ee3);
          break;
        }
        case 3:
        {
          char[] cs = "".toCharArray();
          cs[28] ^= 0x37ce;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 7541 << 16 | 0x61ea);
          break;
        }
        case 4:
        {
          char[] cs = "".toCharArray();
          cs[5] ^= 0x2832;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 27950 << 16 | 0x152f);
          break;
        }
        case 5:
        {
          char[] cs = "".toCharArray();
          cs[36] ^= 0x2b61;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 11736 << 16 | 0x2b5c);
          break;
        }
        case 6:
        {
          char[] cs = "".toCharArray();
          cs[8] ^= 0x4a94;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 11944 << 16 | 0x1a7a);
          break;
        }
        case 7:
        {
          char[] cs = "".toCharArray();
          cs[4] ^= 0x15f1;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 10624 << 16 | 0x3436);
          break;
        }
        case 8:
        {
          char[] cs = "".toCharArray();
          cs[7] ^= 0x1183;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 16806 << 16 | 0x3ebf);
          break;
        }
        case 9:
        {
          char[] cs = "".toCharArray();
          cs[20] ^= 0x4c01;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 16666 << 16 | 0x2cca);
          break;
        }
        case 10:
        {
          char[] cs = "".toCharArray();
          cs[41] ^= 0x7467;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 14167 << 16 | 0x3127);
          break;
        }
        case 11:
        {
          char[] cs = "".toCharArray();
          cs[24] ^= 0x7791;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 14696 << 16 | 0x1889);
          break;
        }
        case 12:
        {
          char[] cs = "".toCharArray();
          cs[7] ^= 0x62e6;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 10478 << 16 | 0xe33);
          break;
        }
        case 13:
        {
          char[] cs = "".toCharArray();
          cs[36] ^= 0x62fc;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 32656 << 16 | 0x8f5);
          break;
        }
        case 14:
        {
          char[] cs = "".toCharArray();
          cs[28] ^= 0x7f34;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 15751 << 16 | 0x5eb8);
          break;
        }
        case 15:
        {
          char[] cs = "".toCharArray();
          cs[32] ^= 0x7fdf;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 32669 << 16 | 0xc1c);
          break;
        }
        case 16:
        {
          char[] cs = "".toCharArray();
          cs[7] ^= 0x65ba;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 21902 << 16 | 0x5bed);
          break;
        }
        case 17:
        {
          char[] cs = "".toCharArray();
          cs[27] ^= 0x585c;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 23615 << 16 | 0x44a);
          break;
        }
        case 18:
        {
          char[] cs = "".toCharArray();
          cs[18] ^= 0x6aea;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 21889 << 16 | 0x7a20);
          break;
        }
        case 19:
        {
          char[] cs = "".toCharArray();
          cs[1] ^= 0x55a5;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 7061 << 16 | 0x1c24);
          break;
        }
        case 20:
        {
          char[] cs = "".toCharArray();
          cs[20] ^= 0x2808;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 24033 << 16 | 0x1f97);
          break;
        }
        case 21:
        {
          char[] cs = "".toCharArray();
          cs[35] ^= 0x5889;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 3936 << 16 | 0x3f8b);
          break;
        }
        case 22:
        {
          char[] cs = "".toCharArray();
          cs[38] ^= 0x329c;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 4449 << 16 | 0x5bb2);
          break;
        }
        case 23:
        {
          char[] cs = "".toCharArray();
          cs[28] ^= 0x3e00;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 18943 << 16 | 0x56cf);
          break;
        }
        case 24:
        {
          char[] cs = "".toCharArray();
          cs[29] ^= 0x6173;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 31830 << 16 | 0x5254);
          break;
        }
        case 25:
        {
          char[] cs = "".toCharArray();
          cs[47] ^= 0x7430;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 2939 << 16 | 0x7b8f);
          break;
        }
        case 26:
        {
          char[] cs = "".toCharArray();
          cs[3] ^= 0x711c;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 24681 << 16 | 0x7757);
          break;
        }
        case 27:
        {
          char[] cs = "".toCharArray();
          cs[16] ^= 0x3374;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 30254 << 16 | 0x4c5e);
          break;
        }
        case 28:
        {
          char[] cs = "".toCharArray();
          cs[34] ^= 0x4b33;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 15578 << 16 | 0x2b75);
          break;
        }
        case 29:
        {
          char[] cs = "".toCharArray();
          cs[47] ^= 0x4e3b;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 3244 << 16 | 0x1f25);
          break;
        }
        case 30:
        {
          char[] cs = "".toCharArray();
          cs[34] ^= 0x39f8;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 29849 << 16 | 0x1992);
          break;
        }
        case 31:
        {
          char[] cs = "".toCharArray();
          cs[35] ^= 0x1df;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 12390 << 16 | 0x1a2a);
          break;
        }
        case 32:
        {
          char[] cs = "".toCharArray();
          cs[32] ^= 0x2b57;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 7601 << 16 | 0x1721);
          break;
        }
        case 33:
        {
          char[] cs = "".toCharArray();
          cs[18] ^= 0x75d2;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 23467 << 16 | 0x2343);
          break;
        }
        case 34:
        {
          char[] cs = "".toCharArray();
          cs[0] ^= 0x611c;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 2195 << 16 | 0x5ae4);
          break;
        }
        case 35:
        {
          char[] cs = "".toCharArray();
          cs[11] ^= 0x2c32;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 6648 << 16 | 0x4456);
          break;
        }
        case 36:
        {
          char[] cs = "".toCharArray();
          cs[28] ^= 0x7899;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 3184 << 16 | 0x1320);
          break;
        }
        case 37:
        {
          char[] cs = "".toCharArray();
          cs[17] ^= 0x59e;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 26951 << 16 | 0x1dd6);
          break;
        }
        case 38:
        {
          char[] cs = "".toCharArray();
          cs[25] ^= 0x698;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 5002 << 16 | 0x79ae);
          break;
        }
        case 39:
        {
          char[] cs = "".toCharArray();
          cs[41] ^= 0x2250;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 462 << 16 | 0x2450);
          break;
        }
        case 40:
        {
          char[] cs = "".toCharArray();
          cs[35] ^= 0x217e;
          name = ActionBar_1_8_R3$ActionBar_1_10_R1.decryptString(cs, 6472 << 16 | 0x3ac4);
          break;
        }
        default:
          throw new NoClassDefFoundError(Integer.toString(index));
      }
      return Class.forName(name);
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  // Resolves an encoded id to a method by comparing signature hashes, also searching superclasses and interfaces.
  static Method findMethod(final int id)
  {
    final int c = ((id - 1016851733 ^ xorKey) - 740192904 ^ 0x539f8531) + offsetKey;
    final int p = c >>> 16;
    final int i = c & 0xFFFF;
    final Object mm = memberCache[i];
    if (mm != null)
    {
      return (Method) mm;
    }
    Class cl = classFor(i, p);
    final Class _cl = cl;
    final int nn = nameHashes[i];
    while (cl != null)
    {
      Method[] mmd;
      if (cl.isInterface())
      {
        mmd = cl.getMethods();
      }
      else
      {
        mmd = cl.getDeclaredMethods();
      }

      for (final Method m : mmd)
      {
        int nm = p * 31 + m.getName().hashCode();
        nm = nm * 31 + 40;
        final int count = (m.getParameterTypes()).length;
        for (int o = 0; o < count; o++)
        {
          final Class pClass = (m.getParameterTypes())[o];
          if (o != 0)
          {
            nm = nm * 31 + 44;
          }
          nm = nm * 31 + pClass.getName().hashCode();
        }
        nm = nm * 31 + 41;
        nm = nm * 31 + m.getReturnType().getName().hashCode();
        nm = nm * 31 + p;

        if (nn == nm)
        {
          m.setAccessible(true);
          memberCache[i] = m;
          return m;
        }
      }
      cl = cl.getSuperclass();
    }
    cl = _cl;
    while (cl != null)
    {
      final Class[] interfaces = cl.getInterfaces();
      for (int count = interfaces.length, i2 = 0; i2 < count; i2++)
      {
        final Class iface = interfaces[i2];
        final Method[] methods = iface.getMethods();
        for (int nn2 = methods.length, i3 = 0; i3 < nn2; i3++)
        {
          final Method m = methods[i3];
          int nm = p * 31 + m.getName().hashCode();
          nm = nm * 31 + 40;
          final int count2 = (m.getParameterTypes()).length;
          for (int o = 0; o < count2; o++)
          {
            final Class pClass = (m.getParameterTypes())[o];
            if (o != 0)
            {
              nm = nm * 31 + 44;
            }
            nm = nm * 31 + pClass.getName().hashCode();
          }
          nm = nm * 31 + 41;
          nm = nm * 31 + m.getReturnType().getName().hashCode();
          nm = nm * 31 + p;
          if (nn == nm)
          {
            m.setAccessible(true);
            memberCache[i] = m;
            return m;
          }
        }
      }
      cl = cl.getSuperclass();
    }
    return null;
  }

  static Object invokeStatic(final int id, final Object[] args)
  {
    try
    {
      try
      {
        final Method m = findMethod(id);
        if (m == null)
        {
          throw new NoSuchMethodError(Integer.toString(id));
        }
        return m.invoke(null, args);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  static Object invokeVirtual(final Object thiz, final int id, final Object[] args)
  {
    try
    {
      try
      {
        final Method m = findMethod(id);
        if (m == null)
        {
          throw new NoSuchMethodError(Integer.toString(id));
        }
        return m.invoke(thiz, args);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  static Object newInstance(final int id, final Object[] args)
  {
    try
    {
      try
      {
        final int c = ((id - 1016851733 ^ xorKey) - 740192904 ^ 0x539f8531) + offsetKey;
        final int p = c >>> 16;
        final int i = c & 0xFFFF;
        final Class cl = classFor(i, p);
        Constructor ct = (Constructor) memberCache[i];
        if (ct == null)
        {
          final int nn = nameHashes[i];
          final Constructor[] declaredConstructors = cl.getDeclaredConstructors();
          for (int count = declaredConstructors.length, i2 = 0; i2 < count; i2++)
          {
            final Constructor c2 = declaredConstructors[i2];

            int nm = p * 31;
            nm = nm + 40;
            final int count2 = (c2.getParameterTypes()).length;
            for (int o = 0; o < count2; o++)
            {
              final Class pClass = (c2.getParameterTypes())[o];
              if (o != 0)
              {
                nm = nm * 31 + 44;
              }
              nm = nm * 31 + pClass.getName().hashCode();
            }
            nm = nm * 31 + 41;
            nm = nm * 31 + p;
            if (nn == nm)
            {
              c2.setAccessible(true);
              memberCache[i] = c2;
              ct = c2;
              break;
            }
          }
        }
        if (ct == null)
        {
          throw new NoSuchMethodError(Integer.toString(i));
        }
        return ct.newInstance(args);
      }
      catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  // Resolves an encoded id to a field; static final fields get their final flag cleared so they can be written.
  private static Field findField(final int id) throws Throwable
  {
    final int c = ((id - 1016851733 ^ xorKey) - 740192904 ^ 0x539f8531) + offsetKey;
    final int p = c >>> 16;
    final int i = c & 0xFFFF;
    Class cl = classFor(i, p);
    final Class _cl = cl;
    final Object mt = memberCache[i];
    if (mt != null)
    {
      return (Field) mt;
    }
    final int nn = nameHashes[i];
    while (cl != null)
    {
      for (final Field f : cl.getDeclaredFields())
      {
        int nm = p * 31 + f.getName().hashCode();
        nm = nm * 31 + 58;
        nm = nm * 31 + f.getType().getName().hashCode();
        nm = nm * 31 + p;

        if (nn == nm)
        {
          f.setAccessible(true);
          if (Modifier.isStatic(f.getModifiers()) && Modifier.isFinal(f.getModifiers()))
          {
            char[] cs = "".toCharArray();
            cs[3] ^= 0x12cd;
            final Field mdf = Field.class.getDeclaredField(ActionBar_1_14_R1$ActionBar_1_9_R2.decrypt(cs,
                4796 << 16 | 0x2bbe));
            mdf.setAccessible(true);
            mdf.setInt(f, f.getModifiers() & 0xFFFFFFEF);
          }
          memberCache[i] = f;
          return f;
        }
      }
      cl = cl.getSuperclass();
    }
    cl = _cl;
    while (cl != null)
    {
      final Class[] interfaces = cl.getInterfaces();
      for (int count = interfaces.length, i2 = 0; i2 < count; i2++)
      {
        final Class iface = interfaces[i2];
        final Field[] fields = iface.getFields();
        for (int nn2 = fields.length, i3 = 0; i3 < nn2; i3++)
        {
          final Field f = fields[i3];
          int nm = p * 31 + f.getName().hashCode();
          nm = nm * 31 + 58;
          nm = nm * 31 + f.getType().getName().hashCode();
          nm = nm * 31 + p;
          if (nn == nm)
          {
            f.setAccessible(true);
            if (Modifier.isStatic(f.getModifiers()) && Modifier.isFinal(f.getModifiers()))
            {
              char[] cs = "".toCharArray();
              cs[8] ^= 0x430f;
              final Field mdf = Field.class.getDeclaredField(ActionBar_1_14_R1$ActionBar_1_9_R2.decrypt(cs,
                  14543 << 16 | 0x2ce7));
              mdf.setAccessible(true);
              mdf.setInt(f, f.getModifiers() & 0xFFFFFFEF);
            }
            memberCache[i] = f;
            return f;
          }
        }
      }
      cl = cl.getSuperclass();
    }
    return null;
  }

  static Object getField(final Object thiz, final int id)
  {
    try
    {
      final Field f = findField(id);
      if (f == null)
      {
        throw new NoSuchFieldError(Integer.toString(id));
      }
      return f.get(thiz);
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  static void setField(final Object thiz, final int id, final Object value) throws Throwable
  {
    final Field f = findField(id);
    if (f == null)
    {
      throw new NoSuchFieldError(Integer.toString(id));
    }
    f.set(thiz, value);
  }

  static Object getStaticField(final int id)
  {
    return getField(null, id);
  }

  static void setStaticField(final int id, final Object value)
  {
    try
    {
      setField(null, id, value);
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  // Rethrows any throwable unchecked, without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
