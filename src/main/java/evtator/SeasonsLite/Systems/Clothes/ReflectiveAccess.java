package evtator.SeasonsLite.Systems.Clothes;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import evtator.SeasonsLite.NMS.TableWorker;

public final class ReflectiveAccess {
    private static final int KEY_XOR;
    private static final int KEY_OFFS;

    static {
        char[] xorData = "".toCharArray();
        xorData[7] ^= 0x124;
        KEY_XOR   = Integer.parseInt(TableWorker.decryptString(xorData, (23139 << 16) | 0x367));
        char[] offsData = "".toCharArray();
        offsData[8] ^= 0x924;
        KEY_OFFS  = Integer.parseInt(TableWorker.decryptString(offsData, (10339 << 16) | 0x1019));
    }

    private static final Object[] memberCache = new Object[35];
    private static final Class[] classCache   = new Class[13];

    // Expected signature hash of each member slot
    private static final int[] memberHashes = new int[35];
    static {
        char[] encoded = "".toCharArray();
        encoded[59] ^= 0x9c;
        char[] data = TableWorker.decryptString(encoded, (30313 << 16) | 0x25b0).toCharArray();
        for (int i = 0; i < 35; i++)
            memberHashes[i] = (int) data[i * 2] | (((int) data[i * 2 + 1]) << 16);
    }

    // Base class slot of each member slot
    private static final short[] classIndexes = new short[35];
    static {
        char[] encoded = "".toCharArray();
        encoded[2] ^= 0x1801;
        char[] data = TableWorker.decryptString(encoded, (5563 << 16) | 0x3fc2).toCharArray();
        for (int i = 0; i < 35; i++)
            classIndexes[i] = (short) data[i];
    }

    private static Class loadClass(int index, int key) {
        // Slot in the class cache
        final int slot = ((classIndexes[index] & 0xFFFF) + key) % 13;
        final Class cachedResult = classCache[slot];
        if (cachedResult != null)
            return cachedResult;

        final Class result = loadClassByIndex(slot);
        classCache[slot] = result;
        return result;
    }

    private static Class loadClassByIndex(int index) {
        // Each slot decrypts its own class name
        try {
            switch (index) {
                case 0: {
                    char[] cs = "".toCharArray();
                    cs[0] ^= 0x4058;
                    return (Class) Class.forName(AesTableWorker.decryptString(cs, (499 << 16) | 0x182c));
                }
                case 1: {
                    char[] cs = "".toCharArray();
                    cs[37] ^= 0x6412;
                    return (Class) Class.forName(AesTableWorker.decryptString(cs, (31427 << 16) | 0xdca));
                }
                case 2: {
                    char[] cs = "".toCharArray();
                    cs[6] ^= 0x24b6;
                    return (Class) Class.forName(AesTableWorker.decryptString(cs, (30056 << 16) | 0x3be3));
                }
                case 3: {
                    char[] cs = "".toCharArray();
                    cs[46] ^= 0x1b28;
                    return (Class) Class.forName(AesTableWorker.decryptString(cs, (32292 << 16) | 0x60eb));
                }
                case 4: {
                    char[] cs = "".toCharArray();
                    cs[2] ^= 0x20e8;
                    return (Class) Class.forName(AesTableWorker.decryptString(cs, (29304 << 16) | 0x55b));
                }
                case 5: {
                    char[] cs = "".toCharArray();
                    cs[47] ^= 0x470;
                    return (Class) Class.forName(AesTableWorker.decryptString(cs, (21180 << 16) | 0x959));
                }
                case 6: {
                    char[] cs = "".toCharArray();
                    cs[5] ^= 0x676b;
                    return (Class) Class.forName(AesTableWorker.decryptString(cs, (27361 << 16) | 0x1fbd));
                }
                case 7: {
                    char[] cs = "".toCharArray();
                    cs[25] ^= 0xbec;
                    return (Class) Class.forName(AesTableWorker.decryptString(cs, (17983 << 16) | 0x761));
                }
                case 8: {
                    char[] cs = "".toCharArray();
                    cs[23] ^= 0x160b;
                    return (Class) Class.forName(AesTableWorker.decryptString(cs, (25457 << 16) | 0x65a6));
                }
                case 9: {
                    char[] cs = "".toCharArray();
                    cs[17] ^= 0x4494;
                    return (Class) Class.forName(AesTableWorker.decryptString(cs, (9976 << 16) | 0x4b3e));
                }
                case 10: {
                    char[] cs = "".toCharArray();
                    cs[0] ^= 0x47af;
                    return (Class) Class.forName(AesTableWorker.decryptString(cs, (22011 << 16) | 0x510c));
                }
                case 11: {
                    char[] cs = "".toCharArray();
                    cs[1] ^= 0x7e2;
                    return (Class) Class.forName(AesTableWorker.decryptString(cs, (637 << 16) | 0x6726));
                }
                case 12: {
                    char[] cs = "".toCharArray();
                    cs[15] ^= 0x51b0;
                    return (Class) Class.forName(AesTableWorker.decryptString(cs, (18903 << 16) | 0x614c));
                }
            }
            throw new NoClassDefFoundError(Integer.toString(index));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static Method findMethod(int key) throws ClassNotFoundException {
        final int hash = key + 2134503942 ^ KEY_XOR;
        final int index = (hash - 577462527 ^ 0x0161ac1a) - KEY_OFFS;
        final int offset = index >>> 16, slotNum = index & 0xFFFF;

        final Method cachedResult = (Method) memberCache[slotNum];
        if (cachedResult != null)
            return cachedResult;

        final Class clazz = loadClass(slotNum, offset);
        Class current = clazz;
        final int expectedHash = memberHashes[slotNum];

        while (current != null) {
            for (Method m : current.isInterface() ? current.getMethods() : current.getDeclaredMethods()) {
                int h = 40 + (31 * (offset * 31 + m.getName().hashCode()));
                Class[] params = m.getParameterTypes();
                for (int i = 0; i < params.length; i++) {
                    Class param = params[i];
                    if (i != 0)
                        h = 31 * h + 44;
                    h = 31 * h + param.getName().hashCode();
                }
                h = 31 * h + 41;
                h = 31 * h + m.getReturnType().getName().hashCode();
                if (expectedHash == 31 * h + offset) {
                    m.setAccessible(true);
                    memberCache[slotNum] = m;
                    return m;
                }
            }
            current = current.getSuperclass();
        }
        current = clazz;

        while (current != null) {
            final Class[] interfaces = current.getInterfaces();
            for (int interfaceCount = interfaces.length, counter = 0; counter < interfaceCount; counter++) {
                final Class anInterface = interfaces[counter];
                for (Method m : anInterface.getMethods()) {
                    int h = 40 + (31 * (offset * 31 + m.getName().hashCode()));
                    Class[] params = m.getParameterTypes();
                    for (int i = 0; i < params.length; i++) {
                        Class param = params[i];
                        if (i != 0)
                            h = 31 * h + 44;
                        h = 31 * h + param.getName().hashCode();
                    }
                    h = 31 * h + 41;
                    h = 31 * h + m.getReturnType().getName().hashCode();
                    if (expectedHash == 31 * h + offset) {
                        m.setAccessible(true);
                        memberCache[slotNum] = m;
                        return m;
                    }
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }

    static Object invokeStatic(int key, Object[] args) {
        try {
            try {
                final Method method = findMethod(key);
                if (method == null)
                    throw new NoSuchMethodError(Integer.toString(key));
                return method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    static Object invokeVirtual(Object obj, int key, Object[] args) {
        try {
            try {
                final Method method = findMethod(key);
                if (method == null)
                    throw new NoSuchMethodError(Integer.toString(key));
                return method.invoke(obj, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    static Object newInstance(int key, Object[] args) {
        try {
            try {
                final int modifiedKey = key + 2134503942 ^ KEY_XOR;
                final int index = (modifiedKey - 577462527 ^ 0x0161ac1a) - KEY_OFFS;
                final int offset = index >>> 16, slotNum = index & 0xFFFF;
                final Class clazz = loadClass(slotNum, offset);
                Constructor ctor = (Constructor) memberCache[slotNum];

                if (ctor == null) {
                    final int expectedHash = memberHashes[slotNum];
                    nextCtor:
                    for (Constructor c : clazz.getDeclaredConstructors()) {
                        int h = 40 + (31 * offset);
                        Class[] params = c.getParameterTypes();
                        for (int i = 0; i < params.length; i++) {
                            Class param = params[i];
                            if (i != 0)
                                h = 31 * h + 44;
                            h = 31 * h + param.getName().hashCode();
                        }
                        h = 31 * h + 41;
                        if (expectedHash == 31 * h + offset) {
                            ctor = c;
                            ctor.setAccessible(true);
                            memberCache[slotNum] = ctor;
                            break nextCtor;
                        }
                    }
                }
                if (ctor == null)
                    throw new NoSuchMethodError(Integer.toString(slotNum));
                return ctor.newInstance(args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static Field findField(int key) throws Throwable {
        final int modifiedKey = key + 2134503942 ^ KEY_XOR;
        final int index = (modifiedKey - 577462527 ^ 0x0161ac1a) - KEY_OFFS;
        final int offset = index >>> 16, slotNum = index & 0xFFFF;
        final Class clazz = loadClass(slotNum, offset);
        Class current = clazz;

        final Field cachedResult = (Field) memberCache[slotNum];
        if (cachedResult != null)
            return cachedResult;

        final int expectedHash = memberHashes[slotNum];
        while (current != null) {
            for (Field f : current.getDeclaredFields()) {
                int h = 31 * offset + f.getName().hashCode();
                h = 31 * h + 58;
                h = 31 * h + f.getType().getName().hashCode();
                if (expectedHash == 31 * h + offset) {
                    f.setAccessible(true);
                    if (Modifier.isStatic(f.getModifiers()) && Modifier.isFinal(f.getModifiers())) {
                        char[] cs = "".toCharArray();
                        cs[8] ^= 0x6500;
                        final Field modField = Field.class.getDeclaredField(AesTableWorker.decryptString(cs, (15998 << 16) | 0x3eb0));
                        modField.setAccessible(true);
                        modField.setInt(f, f.getModifiers() & ~Modifier.FINAL);
                    }
                    memberCache[slotNum] = f;
                    return f;
                }
            }
            current = current.getSuperclass();
        }
        current = clazz;
        while (current != null) {
            for (Class aIf : current.getInterfaces()) {
                for (Field f : aIf.getFields()) {
                    int h = 31 * offset + f.getName().hashCode();
                    h = 31 * h + 58;
                    h = 31 * h + f.getType().getName().hashCode();
                    if (expectedHash == 31 * h + offset) {
                        f.setAccessible(true);
                        if (Modifier.isStatic(f.getModifiers()) && Modifier.isFinal(f.getModifiers())) {
                            char[] cs = "".toCharArray();
                            cs[1] ^= 0x1f9c;
                            final Field modField = Field.class.getDeclaredField(AesTableWorker.decryptString(cs, (25157 << 16) | 0x4a8d));
                            modField.setAccessible(true);
                            modField.setInt(f, f.getModifiers() & ~Modifier.FINAL);
                        }
                        memberCache[slotNum] = f;
                        return f;
                    }
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }

    public static Object getField(Object obj, int key) {
        try {
            final Field field = findField(key);
            if (field == null)
                throw new NoSuchFieldError(Integer.toString(key));
            return field.get(obj);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    static void setField(Object obj, int key, Object value) throws Throwable {
        final Field field = findField(key);
        if (field == null)
            throw new NoSuchFieldError(Integer.toString(key));
        field.set(obj, value);
    }

    public static Object getStaticField(int key) {
        return getField(null, key);
    }

    static void setStaticField(int key, Object value) {
        try {
            setField(null, key, value);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
