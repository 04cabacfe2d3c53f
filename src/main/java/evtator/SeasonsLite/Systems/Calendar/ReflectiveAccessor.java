package evtator.SeasonsLite.Systems.Calendar;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

final class ReflectiveAccessor {
    private static final Object[] resolvedMembers;
    private static final Class[] classCache;
    private static final int[] memberHashes;
    private static final short[] classIndexes;
    private static final int keyMask;
    private static final int keyOffset;

    static {
        final char[] chars = "".toCharArray();
        chars[5] ^= 7697;
        keyMask = Integer.parseInt(CipherWorker.decrypt(chars, 13658 << 16 | 1169));
        char[] offsetChars = "".toCharArray();
        offsetChars[0] ^= 31776;
        keyOffset = Integer.parseInt(CipherWorker.decrypt(offsetChars, 15820 << 16 | 28329));
        resolvedMembers = new Object[45];
        classCache = new Class[12];
        memberHashes = new int[45];
        char[] hashChars = "".toCharArray();
        hashChars[78] ^= 590;
        char[] dataString = CipherWorker.decrypt(hashChars, 20816 << 16 | 30398).toCharArray();

        for(int i = 0; i < 45; ++i) {
            memberHashes[i] = dataString[i * 2] | dataString[i * 2 + 1] << 16;
        }

        classIndexes = new short[45];
        char[] classIdChars = "".toCharArray();
        classIdChars[12] ^= 25869;
        char[] classIdString = CipherWorker.decrypt(classIdChars, 16228 << 16 | 28451).toCharArray();

        for(int i = 0; i < 45; ++i) {
            classIndexes[i] = (short)classIdString[i];
        }
    }

    private static Class resolveClass(int index, int mix) {
        int seeded;
        Class resolved = classCache[(seeded = (classIndexes[index] & '\uffff') + mix) % 12];
        if (resolved != null) {
            return resolved;
        } else {
            Class cls = loadClassByIndex(seeded % 12);
            classCache[seeded % 12] = cls;
            return cls;
        }
    }

    private static Class loadClassByIndex(int index) {
        try {
            return Class.forName(
                    switch(index) {
                        case 0 -> {
                            char[] chars = "".toCharArray();
                            chars[14] ^= 14210;
                            yield CipherWorker.decrypt(chars, 23531 << 16 | 17726);
                        }
                        case 1 -> {
                            char[] chars = "".toCharArray();
                            chars[5] ^= 16124;
                            yield CipherWorker.decrypt(chars, 3482 << 16 | 19286);
                        }
                        case 2 -> {
                            char[] chars = "".toCharArray();
                            chars[12] ^= 12646;
                            yield CipherWorker.decrypt(chars, 6299 << 16 | 3908);
                        }
                        case 3 -> {
                            char[] chars = "".toCharArray();
                            chars[10] ^= 27314;
                            yield CipherWorker.decrypt(chars, 10318 << 16 | 15377);
                        }
                        case 4 -> {
                            char[] chars = "".toCharArray();
                            chars[8] ^= 3962;
                            yield CipherWorker.decrypt(chars, 27759 << 16 | 23272);
                        }
                        case 5 -> {
                            char[] chars = "".toCharArray();
                            chars[33] ^= 30718;
                            yield CipherWorker.decrypt(chars, 14076 << 16 | 15217);
                        }
                        case 6 -> {
                            char[] chars = "".toCharArray();
                            chars[14] ^= 8185;
                            yield CipherWorker.decrypt(chars, 7045 << 16 | 19905);
                        }
                        case 7 -> {
                            char[] chars = "".toCharArray();
                            chars[12] ^= 27674;
                            yield CipherWorker.decrypt(chars, 32328 << 16 | 31879);
                        }
                        case 8 -> {
                            char[] chars = "".toCharArray();
                            chars[34] ^= 23640;
                            yield CipherWorker.decrypt(chars, 27772 << 16 | 30140);
                        }
                        case 9 -> {
                            char[] chars = "".toCharArray();
                            chars[9] ^= 2648;
                            yield CipherWorker.decrypt(chars, 31128 << 16 | 6016);
                        }
                        case 10 -> {
                            char[] chars = "".toCharArray();
                            chars[7] ^= 28390;
                            yield CipherWorker.decrypt(chars, 18248 << 16 | 14496);
                        }
                        case 11 -> {
                            char[] chars = "".toCharArray();
                            chars[9] ^= 26472;
                            yield CipherWorker.decrypt(chars, 2021 << 16 | 7739);
                        }
                        default -> throw new NoClassDefFoundError(Integer.toString(index));
                    }
            );
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    static Method findMethod(int obfuscated) {
        // high 16 bits seed the class lookup, low 16 bits select the cache slot
        int hash = ((obfuscated - 1936036575 ^ keyMask) + 1003917611 ^ 0xa78b2d48) + keyOffset;
        int mix = hash >>> 16;
        int index = hash & '\uffff';
        Method cached = (Method)resolvedMembers[index];
        if (cached != null) {
            return cached;
        } else {
            Class cls = resolveClass(index, mix);
            Class origCls = cls;
            int targetHash = memberHashes[index];

            while(cls != null) {
                Method[] methods = cls.isInterface() ? cls.getMethods() : cls.getDeclaredMethods();

                for(Method m : methods) {
                    int h = mix * 31 + m.getName().hashCode();
                    h = 31 * h + 40;

                    for(int i = 0; i < m.getParameterTypes().length; ++i) {
                        Class<?> t = (Class<?>)m.getParameterTypes()[i];
                        if (i != 0) {
                            h = 31 * h + 44;
                        }

                        h = 31 * h + t.getName().hashCode();
                    }
                    h = 31 * h + 41;
                    h = 31 * h + m.getReturnType().getName().hashCode();

                    if (targetHash == 31 * h + mix) {
                        m.setAccessible(true);
                        resolvedMembers[index] = m;
                        return m;
                    }
                }

                cls = cls.getSuperclass();
            }
            cls = origCls;

            while(cls != null) {
                Class[] ifaces = cls.getInterfaces();
                int length = ifaces.length;

                for(int j = 0; j < length; ++j) {
                    Class<?> iface = (Class<?>)ifaces[j];

                    for(Method m : iface.getMethods()) {
                        int h = mix * 31 + m.getName().hashCode();
                        h = 31 * h + 40;

                        for(int i = 0; i < m.getParameterTypes().length; ++i) {
                            Class<?> t = (Class<?>)m.getParameterTypes()[i];
                            if (i != 0) {
                                h = 31 * h + 44;
                            }

                            h = 31 * h + t.getName().hashCode();
                        }

                        h = 31 * h + 41;
                        h = 31 * h + m.getReturnType().getName().hashCode();
                        if (targetHash == 31 * h + mix) {
                            m.setAccessible(true);
                            resolvedMembers[index] = m;
                            return m;
                        }
                    }
                }

                cls = cls.getSuperclass();
            }

            return null;
        }
    }

    static Object invokeStatic(int obfuscated, Object[] args) {
        try {
            Method target = findMethod(obfuscated);
            if (target == null) {
                throw new NoSuchMethodError(Integer.toString(obfuscated));
            } else {
                return target.invoke(null, args);
            }
        } catch (InvocationTargetException e) {
            throw rethrow(e.getTargetException());
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    static Object invokeVirtual(Object instance, int obfuscated, Object[] args) {
        try {
            Method target = findMethod(obfuscated);
            if (target == null) {
                throw new NoSuchMethodError(Integer.toString(obfuscated));
            } else {
                return target.invoke(instance, args);
            }
        } catch (InvocationTargetException e) {
            throw rethrow(e.getTargetException());
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    static Object newInstance(int obfuscated, Object[] args) {
        try {
            int resolved = ((obfuscated - 1936036575 ^ keyMask) + 1003917611 ^ 0xa78b2d48) + keyOffset;
            int rate = resolved >>> 16;
            int rateIdx = resolved & '\uffff';
            Class<?> cls = resolveClass(rateIdx, rate);
            Constructor<?> ctor = (Constructor)resolvedMembers[rateIdx];
            if (ctor == null) {
                for(Constructor<?> ctor1 : cls.getDeclaredConstructors()) {
                    int h = rate * 31;
                    h += 40;

                    for(int i = 0; i < ctor1.getParameterTypes().length; ++i) {
                        Class<?> t = (Class<?>)ctor1.getParameterTypes()[i];
                        if (i != 0) {
                            h = 31 * h + 44;
                        }

                        h = 31 * h + t.getName().hashCode();
                    }

                    h = 31 * h + 41;
                    if (memberHashes[rateIdx] == 31 * h + rate) {
                        ctor1.setAccessible(true);
                        ctor = (Constructor)(resolvedMembers[rateIdx] = ctor1);
                        break;
                    }
                }
            }

            if (ctor == null) {
                throw new NoSuchMethodError(Integer.toString(rateIdx));
            } else {
                return ctor.newInstance(args);
            }
        } catch (InvocationTargetException e) {
            throw rethrow(e.getTargetException());
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static Field findField(int obfuscated) throws Throwable {
        int hash = ((obfuscated - 1936036575 ^ keyMask) + 1003917611 ^ 0xa78b2d48) + keyOffset;
        int mix = hash >>> 16;
        int index = hash & '\uffff';
        Class<?> cls = resolveClass(index, mix);
        Class<?> origCls = cls;
        Field cached = (Field)resolvedMembers[index];
        if (cached != null) {
            return cached;
        } else {
            int targetHash = memberHashes[index];

            while(cls != null) {
                Field[] fields = cls.getDeclaredFields();

                for(Field f : fields) {
                    int h = mix * 31 + f.getName().hashCode();
                    h = 31 * h + 58;
                    h = 31 * h + f.getType().getName().hashCode();
                    if (targetHash == 31 * h + mix) {
                        f.setAccessible(true);
                        if (Modifier.isStatic(f.getModifiers()) && Modifier.isFinal(f.getModifiers())) {
                            char[] nameChars = "".toCharArray();
                            nameChars[6] ^= 20674;
                            Field modifiersField = Field.class.getDeclaredField(CipherTableWorker.decryptString(nameChars, 24496 << 16 | 31471));
                            modifiersField.setAccessible(true);
                            modifiersField.setInt(f, f.getModifiers() & -17);
                        }

                        resolvedMembers[index] = f;
                        return f;
                    }
                }
                cls = cls.getSuperclass();
            }
            cls = origCls;

            while(cls != null) {
                Class<?>[] ifaces = cls.getInterfaces();
                int length = ifaces.length;

                for(int j = 0; j < length; ++j) {
                    Class<?> iface = (Class<?>)ifaces[j];

                    for(Field f : iface.getFields()) {
                        int h = mix * 31 + f.getName().hashCode();
                        h = 31 * h + 58;
                        h = 31 * h + f.getType().getName().hashCode();
                        if (targetHash == 31 * h + mix) {
                            f.setAccessible(true);
                            if (Modifier.isStatic(f.getModifiers()) && Modifier.isFinal(f.getModifiers())) {
                                char[] nameChars = "".toCharArray();
                                nameChars[1] ^= 23021;
                                Field modifiersField = Field.class.getDeclaredField(CipherTableWorker.decryptString(nameChars, 18579 << 16 | 31035));
                                modifiersField.setAccessible(true);
                                modifiersField.setInt(f, f.getModifiers() & -17);
                            }

                            resolvedMembers[index] = f;
                            return f;
                        }
                    }
                }

                cls = cls.getSuperclass();
            }

            return null;
        }
    }

    static Object getFieldValue(Object instance, int obfuscated) {
        try {
            Field target = findField(obfuscated);
            if (target == null) {
                throw new NoSuchFieldError(Integer.toString(obfuscated));
            } else {
                return target.get(instance);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    static void setFieldValue(Object instance, int obfuscated, Object value) throws Throwable {
        Field target = findField(obfuscated);
        if (target == null) {
            throw new NoSuchFieldError(Integer.toString(obfuscated));
        } else {
            target.set(instance, value);
        }
    }

    static Object getStaticField(int obfuscated) {
        return getFieldValue(null, obfuscated);
    }

    static void setStaticField(int obfuscated, Object value) {
        try {
            setFieldValue(null, obfuscated, value);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }
}
