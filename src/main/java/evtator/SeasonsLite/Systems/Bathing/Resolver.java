package evtator.SeasonsLite.Systems.Bathing;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** Reflection helper: classes, methods, constructors and fields are looked up by
 *  an encoded id, matched against a hash of their names and types, and cached. */
public final class Resolver {

    private static final Object[] cache;
    private static final Class[] classes;
    private static final int[] hashes;
    private static final short[] classIds;
    private static final int seedA;
    private static final int seedB;

    static {
        char[] seedAChars = "".toCharArray();
        seedAChars[7] ^= 0x20e;
        seedA = Integer.parseInt(OutsideSwimmingChecker$BathingSystem.decrypt(seedAChars, 28786 << 16 | 0x59cd));
        char[] seedBChars = "".toCharArray();
        seedBChars[7] ^= 0x321f;
        seedB = Integer.parseInt(OutsideSwimmingChecker$BathingSystem.decrypt(seedBChars, 15973 << 16 | 0x646e));
        cache = new Object[45];
        classes = new Class[18];
        hashes = new int[45];
        char[] hashChars = ""
                .toCharArray();
        hashChars[73] ^= 0x5f6b;
        char[] decodedHashes = OutsideSwimmingChecker$BathingSystem.decrypt(hashChars, 27524 << 16 | 0x38f).toCharArray();
        // each hash is packed into two chars: low half first, then high half
        for (int i = 0; i < 45; i++) {
            hashes[i] = decodedHashes[i * 2] | decodedHashes[i * 2 + 1] << 16;
        }
        classIds = new short[45];
        char[] idChars = ""
                .toCharArray();
        idChars[18] ^= 0x6798;
        char[] decodedIds = OutsideSwimmingChecker$BathingSystem.decrypt(idChars, 23799 << 16 | 0x5d81).toCharArray();
        for (int i = 0; i < 45; i++) {
            classIds[i] = (short) decodedIds[i];
        }
    }

    private static Class classAt(int index, int offset) {
        int slot = ((classIds[index] & 0xffff) + offset) % 18;
        Class clazz = classes[slot];
        if (clazz != null) {
            return clazz;
        }
        Class loaded = loadClass(slot);
        classes[slot] = loaded;
        return loaded;
    }

    private static Class loadClass(int variant) {
        try {
            String name;
            switch (variant) {
                case 0:
                    {
                        char[] chars = ""
                                .toCharArray();
                        chars[16] ^= 0x72e6;
                        name = OutsideSwimmingChecker$BathingSystem.decrypt(chars, 23136 << 16 | 0x4567);
                        break;
                    }
                case 1:
                    {
                        char[] chars = ""
                                .toCharArray();
                        chars[25] ^= 0x73e8;
                        name = OutsideSwimmingChecker$BathingSystem.decrypt(chars, 16731 << 16 | 0x264e);
                        break;
                    }
                case 2:
                    {
                        char[] chars = ""
                                .toCharArray();
                        chars[20] ^= 0x389f;
                        name = OutsideSwimmingChecker$BathingSystem.decrypt(chars, 1109 << 16 | 0x5646);
                        break;
                    }
                case 3:
                    {
                        char[] chars = ""
                                .toCharArray();
                        chars[0] ^= 0x6c56;
                        name = OutsideSwimmingChecker$BathingSystem.decrypt(chars, 4619 << 16 | 0x786d);
                        break;
                    }
                case 4:
                    {
                        char[] chars = ""
                                .toCharArray();
                        chars[34] ^= 0x5f40;
                        name = OutsideSwimmingChecker$BathingSystem.decrypt(chars, 20282 << 16 | 0xb62);
                        break;
                    }
                case 5:
                    {
                        char[] chars = ""
                                .toCharArray();
                        chars[8] ^= 0x5261;
                        name = OutsideSwimmingChecker$BathingSystem.decrypt(chars, 10216 << 16 | 0x2195);
                        break;
                    }
                case 6:
                    {
                        char[] chars = ""
                                .toCharArray();
                        chars[11] ^= 0x74ee;
                        name = OutsideSwimmingChecker$BathingSystem.decrypt(chars, 4744 << 16 | 0x7fd5);
                        break;
                    }
                case 7:
                    {
                        char[] chars = ""
                                .toCharArray();
                        chars[8] ^= 0x5f59;
                        name = OutsideSwimmingChecker$BathingSystem.decrypt(chars, 31293 << 16 | 0x2de9);
                        break;
                    }
                case 8:
                    {
                        char[] chars = ""
                                .toCharArray();
                        chars[3] ^= 0x6ece;
                        name = OutsideSwimmingChecker$BathingSystem.decrypt(chars, 13281 << 16 | 0x732b);
                        break;
                    }
                case 9:
                    {
                        char[] chars = ""
                                .toCharArray();
                        chars[1] ^= 0x5c27;
                        name = OutsideSwimmingChecker$BathingSystem.decrypt(chars, 23010 << 16 | 0x21c7);
                        break;
                    }
                case 10:
                    {
                        char[] chars = ""
                                .toCharArray();
                        chars[43] ^= 0x1d21;
                        name = OutsideSwimmingChecker$BathingSystem.decrypt(chars, 23062 << 16 | 0x6dfa);
                        break;
                    }
                case 11:
                    {
                        char[] chars = ""
                                .toCharArray();
                        chars[9] ^= 0x5c61;
                        name = OutsideSwimmingChecker$BathingSystem.decrypt(chars, 9761 << 16 | 0x7001);
                        break;
                    }
                case 12:
                    {
                        char[] chars = ""
                                .toCharArray();
                        chars[22] ^= 0x31b1;
                        name = OutsideSwimmingChecker$BathingSystem.decrypt(chars, 21800 << 16 | 0x50d1);
                        break;
                    }
                case 13:
                    {
                        char[] chars = ""
                                .toCharArray();
                        chars[49] ^= 0x2981;
                        name = OutsideSwimmingChecker$BathingSystem.decrypt(chars, 20088 << 16 | 0x4460);
                        break;
                    }
                case 14:
                    {
                        char[] chars = ""
                                .toCharArray();
                        chars[1] ^= 0x2878;
                        name = OutsideSwimmingChecker$BathingSystem.decrypt(chars, 6850 << 16 | 0x57f8);
                        break;
                    }
                case 15:
                    {
                        char[] chars = ""
                                .toCharArray();
                        chars[30] ^= 0x63e4;
                        name = OutsideSwimmingChecker$BathingSystem.decrypt(chars, 31840 << 16 | 0x56c9);
                        break;
                    }
                case 16:
                    {
                        char[] chars = ""
                                .toCharArray();
                        chars[48] ^= 0x6f4f;
                        name = OutsideSwimmingChecker$BathingSystem.decrypt(chars, 14382 << 16 | 0x5784);
                        break;
                    }
                case 17:
                    {
                        char[] chars = ""
                                .toCharArray();
                        chars[2] ^= 0x396b;
                        name = OutsideSwimmingChecker$BathingSystem.decrypt(chars, 21267 << 16 | 0x1854);
                        break;
                    }
                default:
                    throw new NoClassDefFoundError(Integer.toString(variant));
            }
            return Class.forName(name);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static Method findMethod(int id) {
        int key = ((id - 1571371188 ^ seedA) + 1722019150 ^ 0x94b6627e) - seedB;
        int mask = key >>> 16;
        int obfIndex = key & 0xffff;
        Method cached = (Method) cache[obfIndex];
        if (cached != null) {
            return cached;
        }
        Class clazz = classAt(obfIndex, mask);
        Class startClass = clazz;
        int wantedHash = hashes[obfIndex];
        for (; clazz != null; clazz = clazz.getSuperclass()) {
            for (Method candidate : clazz.isInterface() ? clazz.getMethods() : clazz.getDeclaredMethods()) {
                int hash = 31 * (mask * 31 + candidate.getName().hashCode()) + 40;
                Class[] parameterTypes = candidate.getParameterTypes();
                for (int p = 0; p < parameterTypes.length; p++) {
                    Class parameterType = parameterTypes[p];
                    if (p != 0) {
                        hash = 31 * hash + 44;
                    }
                    hash = 31 * hash + parameterType.getName().hashCode();
                }
                if (wantedHash == 31 * (31 * (31 * hash + 41) + candidate.getReturnType().getName().hashCode()) + mask) {
                    candidate.setAccessible(true);
                    cache[obfIndex] = candidate;
                    return candidate;
                }
            }
        }
        for (Class current = startClass; current != null; current = current.getSuperclass()) {
            Class[] interfaces = current.getInterfaces();
            int length = interfaces.length;
            for (int k = 0; k < length; k++) {
                for (Method candidate : interfaces[k].getMethods()) {
                    int hash = 31 * (mask * 31 + candidate.getName().hashCode()) + 40;
                    Class[] parameterTypes = candidate.getParameterTypes();
                    for (int p = 0; p < parameterTypes.length; p++) {
                        Class parameterType = parameterTypes[p];
                        if (p != 0) {
                            hash = 31 * hash + 44;
                        }
                        hash = 31 * hash + parameterType.getName().hashCode();
                    }
                    if (wantedHash == 31 * (31 * (31 * hash + 41) + candidate.getReturnType().getName().hashCode()) + mask) {
                        candidate.setAccessible(true);
                        cache[obfIndex] = candidate;
                        return candidate;
                    }
                }
            }
        }
        return null;
    }

    static Object invokeStatic(int id, Object[] args) {
        try {
            try {
                Method method = findMethod(id);
                if (method == null) {
                    throw new NoSuchMethodError(Integer.toString(id));
                }
                return method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static Object invokeVirtual(Object obj, int id, Object[] args) {
        try {
            try {
                Method method = findMethod(id);
                if (method == null) {
                    throw new NoSuchMethodError(Integer.toString(id));
                }
                return method.invoke(obj, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static Object newInstance(int id, Object[] args) {
        try {
            try {
                int key = ((id - 1571371188 ^ seedA) + 1722019150 ^ 0x94b6627e) - seedB;
                int mask = key >>> 16;
                int obfIndex = key & 0xffff;
                Class clazz = classAt(obfIndex, mask);
                Constructor constructor = (Constructor) cache[obfIndex];
                if (constructor == null) {
                    int wantedHash = hashes[obfIndex];
                    for (Constructor candidate : clazz.getDeclaredConstructors()) {
                        int hash = mask * 31 + 40;
                        Class[] parameterTypes = candidate.getParameterTypes();
                        for (int p = 0; p < parameterTypes.length; p++) {
                            Class parameterType = parameterTypes[p];
                            if (p != 0) {
                                hash = 31 * hash + 44;
                            }
                            hash = 31 * hash + parameterType.getName().hashCode();
                        }
                        if (wantedHash == 31 * (31 * hash + 41) + mask) {
                            candidate.setAccessible(true);
                            cache[obfIndex] = candidate;
                            constructor = candidate;
                            break;
                        }
                    }
                }
                if (constructor == null) {
                    throw new NoSuchMethodError(Integer.toString(obfIndex));
                }
                return constructor.newInstance(args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static Field findField(int id) throws Throwable {
        int key = ((id - 1571371188 ^ seedA) + 1722019150 ^ 0x94b6627e) - seedB;
        int mask = key >>> 16;
        int obfIndex = key & 0xffff;
        Class clazz = classAt(obfIndex, mask);
        Class startClass = clazz;
        Field cached = (Field) cache[obfIndex];
        if (cached != null) {
            return cached;
        }
        int wantedHash = hashes[obfIndex];
        for (; clazz != null; clazz = clazz.getSuperclass()) {
            for (Field candidate : clazz.getDeclaredFields()) {
                if (wantedHash == 31 * (31 * (31 * (31 * mask + candidate.getName().hashCode()) + 58)
                        + candidate.getType().getName().hashCode()) + mask) {
                    candidate.setAccessible(true);
                    // strip the final modifier so static final fields can be written
                    if (Modifier.isStatic(candidate.getModifiers()) && Modifier.isFinal(candidate.getModifiers())) {
                        char[] chars = "".toCharArray();
                        chars[4] ^= 0x4a09;
                        Field modifiersField = Field.class.getDeclaredField(OutsideSwimmingChecker$BathingSystem.decrypt(chars,
                                2132 << 16 | 0x2fa0));
                        modifiersField.setAccessible(true);
                        modifiersField.setInt(candidate, candidate.getModifiers() & -17);
                    }
                    cache[obfIndex] = candidate;
                    return candidate;
                }
            }
        }
        for (Class current = startClass; current != null; current = current.getSuperclass()) {
            Class[] interfaces = current.getInterfaces();
            int length = interfaces.length;
            for (int k = 0; k < length; k++) {
                for (Field candidate : interfaces[k].getFields()) {
                    if (wantedHash == 31 * (31 * (31 * (31 * mask + candidate.getName().hashCode()) + 58)
                            + candidate.getType().getName().hashCode()) + mask) {
                        candidate.setAccessible(true);
                        if (Modifier.isStatic(candidate.getModifiers()) && Modifier.isFinal(candidate.getModifiers())) {
                            char[] chars = "".toCharArray();
                            chars[5] ^= 0x2847;
                            Field modifiersField = Field.class.getDeclaredField(OutsideSwimmingChecker$BathingSystem.decrypt(chars,
                                    22669 << 16 | 0x4543));
                            modifiersField.setAccessible(true);
                            modifiersField.setInt(candidate, candidate.getModifiers() & -17);
                        }
                        cache[obfIndex] = candidate;
                        return candidate;
                    }
                }
            }
        }
        return null;
    }

    public static Object getField(Object obj, int id) {
        try {
            Field field = findField(id);
            if (field == null) {
                throw new NoSuchFieldError(Integer.toString(id));
            }
            return field.get(obj);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static void setField(Object obj, int id, Object value) throws Throwable {
        Field field = findField(id);
        if (field == null) {
            throw new NoSuchFieldError(Integer.toString(id));
        }
        field.set(obj, value);
    }

    public static Object getStatic(int id) {
        return getField(null, id);
    }

    static void setStatic(int id, Object value) {
        try {
            setField(null, id, value);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
