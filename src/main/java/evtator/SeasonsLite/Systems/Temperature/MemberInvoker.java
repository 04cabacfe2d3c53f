package evtator.SeasonsLite.Systems.Temperature;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import evtator.SeasonsLite.Systems.Calculator.AesTableWorker;

/**
 * Resolves methods, constructors and fields from a hashed member id and caches them.
 */
public final class MemberInvoker {

    private static final Object[] memberCache;

    private static final Class<?>[] classCache;

    private static final int[] descriptorCache;

    private static final short[] nameCache;

    private static final int indexOffset;
    private static final int indexXor;

    static {
        final char[] encodedOffset = "".toCharArray();
        encodedOffset[1] ^= 0x15dc;
        indexOffset = Integer.parseInt(AesTableWorker.decodeString(encodedOffset, 25722 << 16 | 0x4B8A));
        final char[] encodedXor = "".toCharArray();
        encodedXor[6] ^= 0x117c;
        indexXor = Integer.parseInt(AesTableWorker.decodeString(encodedXor, 13112 << 16 | 0x5EAB));
        memberCache = new Object[33];
        classCache = new Class[13];
        descriptorCache = new int[33];
        final char[] encodedDescriptorData = new char[] {};
        encodedDescriptorData[35] ^= 0x1c7e;
        final char[] descriptors = AesTableWorker.decodeString(encodedDescriptorData,
                                                              9362 << 16 | 0x3948).toCharArray();
        // Each descriptor hash is stored as two 16-bit halves
        for (int i = 0; i < 33; i++) {
            descriptorCache[i] = (((int) descriptors[i * 2])
                    | (((int) descriptors[i * 2 + 1]) << 16));
        }
        nameCache = new short[33];
        final char[] encodedNames = "".toCharArray();
        encodedNames[27] ^= 0x1a1e;
        final char[] names = AesTableWorker.decodeString(
                                          encodedNames,
                                          7037 << 16 | 0x6129).toCharArray();
        for (int i = 0; i < 33; i++) {
            nameCache[i] = (short) names[i];
        }
    }

    private static Class loadClass(final int index, final int classHash) {
        final int classIndex = ((nameCache[index] & 0xffff) + classHash) % 13;
        Class loadedClass = classCache[classIndex];
        if (loadedClass == null) {
            loadedClass = loadClassByIndex(classIndex);
            classCache[classIndex] = loadedClass;
        }
        return loadedClass;
    }

    private static Class loadClassByIndex(final int classIndex) {
        try {
            String string;
            switch (classIndex) {
                case 0: {
                    final char[] encoded = "".toCharArray();
                    encoded[19] ^= 0x22bf;
                    string = AesTableWorker.decodeString(encoded, 29003 << 16 | 0x58b1);
                    break;
                }
                case 1: {
                    final char[] encoded = "".toCharArray();
                    encoded[13] ^= 0x3bef;
                    string = AesTableWorker.decodeString(encoded, 27728 << 16 | 0x5afe);
                    break;
                }
                case 2: {
                    final char[] encoded = "".toCharArray();
                    encoded[21] ^= 0x417b;
                    string = AesTableWorker.decodeString(encoded, 1492 << 16 | 0x70ee);
                    break;
                }
                case 3: {
                    final char[] encoded = "".toCharArray();
                    encoded[5] ^= 0x266e;
                    string = AesTableWorker.decodeString(encoded, 27147 << 16 | 0x2ab4);
                    break;
                }
                case 4: {
                    final char[] encoded = "".toCharArray();
                    encoded[29] ^= 0x13b9;
                    string = AesTableWorker.decodeString(encoded, 4079 << 16 | 0x7234);
                    break;
                }
                case 5: {
                    final char[] encoded = "".toCharArray();
                    encoded[16] ^= 0x5b3;
                    string = AesTableWorker.decodeString(encoded, 4410 << 16 | 0x5f74);
                    break;
                }
                case 6: {
                    final char[] encoded = "".toCharArray();
                    encoded[33] ^= 0x300f;
                    string = AesTableWorker.decodeString(encoded, 28228 << 16 | 0xb60);
                    break;
                }
                case 7: {
                    final char[] encoded = "".toCharArray();
                    encoded[1] ^= 0x37c7;
                    string = AesTableWorker.decodeString(encoded, 5594 << 16 | 0x3d56);
                    break;
                }
                case 8: {
                    final char[] encoded = "".toCharArray();
                    encoded[7] ^= 0x6cfc;
                    string = AesTableWorker.decodeString(encoded, 10138 << 16 | 0x56c7);
                    break;
                }
                case 9: {
                    final char[] encoded = "".toCharArray();
                    encoded[8] ^= 0x1863;
                    string = AesTableWorker.decodeString(encoded, 31594 << 16 | 0x3eec);
                    break;
                }
                case 10: {
                    final char[] encoded = "".toCharArray();
                    encoded[12] ^= 0x5c7b;
                    string = AesTableWorker.decodeString(encoded, 25572 << 16 | 0x72a1);
                    break;
                }
                case 11: {
                    final char[] encoded = "".toCharArray();
                    encoded[6] ^= 0x4ce9;
                    string = AesTableWorker.decodeString(encoded, 29565 << 16 | 0x434f);
                    break;
                }
                case 12: {
                    final char[] encoded = "".toCharArray();
                    encoded[11] ^= 0x34c4;
                    string = AesTableWorker.decodeString(encoded, 2234 << 16 | 0x6313);
                    break;
                }
                default:
                    throw new NoClassDefFoundError(Integer.toString(classIndex));
            }
            return Class.forName(string);
        } catch (final Throwable t) {
            throw sneak(t);
        }
    }

    public static Method findMethod(final int weakHash) throws ClassNotFoundException {
        // Upper 16 bits: class hash salt, lower 16 bits: cache index
        final int paramPartialHash = ((weakHash - 156735846
                ^ indexOffset) - -1539607979
                ^ 0xba9f586c) - indexXor;
        final int classHash = paramPartialHash >>> 16;
        final int index = paramPartialHash & '\uffff';
        Method method = (Method) memberCache[index];
        if (method != null) {
            return method;
        }
        final Class methodClass = loadClass(index, classHash);
        Class currentClass = methodClass;
        final int variableDescriptorHash = descriptorCache[index];
        while (currentClass != null) {
            Method[] declaredMethods;
            if (currentClass.isInterface()) {
                declaredMethods = currentClass.getMethods();
            } else {
                declaredMethods = currentClass.getDeclaredMethods();
            }
            for (final Method m : declaredMethods) {
                int calculatedHash = classHash * 31 + m.getName().hashCode();
                calculatedHash *= 31;
                calculatedHash += 40;
                final Class[] parameterTypes = m.getParameterTypes();
                for (int j = 0; j < parameterTypes.length; j++) {
                    final Class parameterType = parameterTypes[j];
                    if (j != 0) {
                        calculatedHash *= 31;
                        calculatedHash += 44;
                    }
                    calculatedHash *= 31;
                    calculatedHash += parameterType.getName().hashCode();
                }
                calculatedHash *= 31;
                calculatedHash += 41;
                calculatedHash *= 31;
                calculatedHash += m.getReturnType().getName().hashCode();
                calculatedHash *= 31;
                calculatedHash += classHash;
                if (variableDescriptorHash == calculatedHash) {
                    m.setAccessible(true);
                    memberCache[index] = m;
                    return m;
                }
            }
            currentClass = currentClass.getSuperclass();
        }
        currentClass = methodClass;
        while (currentClass != null) {
            final Class[] interfaces = currentClass.getInterfaces();
            for (int length = interfaces.length, k = 0; k < length; ++k) {
                final Class interfaceClass = interfaces[k];
                for (final Method interfaceMethod : interfaceClass.getMethods()) {
                    int calculatedHash2 = classHash * 31 + interfaceMethod.getName().hashCode();
                    calculatedHash2 *= 31;
                    calculatedHash2 += 40;
                    final Class[] parameterTypes2 = interfaceMethod.getParameterTypes();
                    for (int l = 0; l < parameterTypes2.length; ++l) {
                        final Class parameterType = parameterTypes2[l];
                        if (l != 0) {
                            calculatedHash2 *= 31;
                            calculatedHash2 += 44;
                        }
                        calculatedHash2 *= 31;
                        calculatedHash2 += parameterType.getName().hashCode();
                    }
                    calculatedHash2 *= 31;
                    calculatedHash2 += 41;
                    calculatedHash2 *= 31;
                    calculatedHash2 += interfaceMethod.getReturnType().getName().hashCode();
                    calculatedHash2 *= 31;
                    calculatedHash2 += classHash;
                    if (variableDescriptorHash == calculatedHash2) {
                        interfaceMethod.setAccessible(true);
                        memberCache[index] = interfaceMethod;
                        return interfaceMethod;
                    }
                }
            }
            currentClass = currentClass.getSuperclass();
        }
        return null;
    }

    static Object invokeStatic(final int weakHash,
                               final Object[] args) {
        try {
            try {
                final Method m = findMethod(weakHash);
                if (m == null) {
                    throw new NoSuchMethodError(Integer.toString(weakHash));
                }
                return m.invoke(null, args);
            } catch (final InvocationTargetException ex) {
                throw ex.getTargetException();
            }
        } catch (final Throwable t) {
            throw sneak(t);
        }
    }

    static Object invokeInstance(final Object obj,
                                 final int weakHash,
                                 final Object[] args) {
        try {
            try {
                final Method m = findMethod(weakHash);
                if (m == null) {
                    throw new NoSuchMethodError(Integer.toString(weakHash));
                }
                return m.invoke(obj, args);
            } catch (final InvocationTargetException ex) {
                throw ex.getTargetException();
            }
        } catch (final Throwable t) {
            throw sneak(t);
        }
    }

    static Object construct(final int weakHash, final Object[] args) {
        try {
            try {
                final int paramPartialHash = ((weakHash - 156735846
                        ^ indexOffset) - -1539607979
                        ^ 0xba9f586c) - indexXor;
                final int classHash = paramPartialHash >>> 16;
                final int index = paramPartialHash & '\uffff';
                final Class ctorClass = loadClass(index, classHash);
                Constructor ctor = (Constructor) memberCache[index];
                if (ctor == null) {
                    final int variableDescriptorHash = descriptorCache[index];
                    for (final Constructor candidateCtor : ctorClass.getDeclaredConstructors()) {
                        int calculatedHash = classHash * 31;
                        calculatedHash += 40;
                        final Class[] parameterTypes = candidateCtor.getParameterTypes();
                        for (int i = 0; i < parameterTypes.length; i++) {
                            final Class parameterType = parameterTypes[i];
                            if (i != 0) {
                                calculatedHash *= 31;
                                calculatedHash += 44;
                            }
                            calculatedHash *= 31;
                            calculatedHash += parameterType.getName().hashCode();
                        }
                        calculatedHash *= 31;
                        calculatedHash += 41;
                        calculatedHash *= 31;
                        calculatedHash += classHash;
                        if (variableDescriptorHash == calculatedHash) {
                            candidateCtor.setAccessible(true);
                            memberCache[index] = candidateCtor;
                            ctor = candidateCtor;
                            break;
                        }
                    }
                }
                if (ctor == null) {
                    throw new NoSuchMethodError(Integer.toString(index));
                }
                return ctor.newInstance(args);
            } catch (final InvocationTargetException ex) {
                throw ex.getTargetException();
            }
        } catch (final Throwable t) {
            throw sneak(t);
        }
    }

    private static Field findField(final int weakHash) throws Throwable {
        final int paramPartialHash = ((weakHash - 156735846
                ^ indexOffset) - -1539607979
                ^ 0xba9f586c) - indexXor;
        final int classHash = paramPartialHash >>> 16;
        final int index = paramPartialHash & '\uffff';
        final Class fieldClass = loadClass(index, classHash);
        Class currentClass = fieldClass;
        Field field = (Field) memberCache[index];
        if (field != null) {
            return field;
        }
        final int variableDescriptorHash = descriptorCache[index];
        while (currentClass != null) {
            final Field[] declaredFields = currentClass.getDeclaredFields();
            for (final Field f : declaredFields) {
                int calculatedHash = classHash * 31 + f.getName().hashCode();
                calculatedHash *= 31;
                calculatedHash += 58;
                calculatedHash *= 31;
                calculatedHash += f.getType().getName().hashCode();
                calculatedHash *= 31;
                calculatedHash += classHash;
                if (variableDescriptorHash == calculatedHash) {
                    f.setAccessible(true);
                    if (Modifier.isStatic(f.getModifiers()) && Modifier.isFinal(f.getModifiers())) {
                        final char[] encodedName = "".toCharArray();
                        encodedName[0] ^= 0x16e2;
                        final Field modifiersField = Field.class.getDeclaredField(
                                TableBuilder.decryptString(encodedName, 496 << 16 | 0x78ab));
                        modifiersField.setAccessible(true);
                        modifiersField.setInt(f,
                                              f.getModifiers() & -17);
                    }
                    memberCache[index] = f;
                    return f;
                }
            }
            currentClass = currentClass.getSuperclass();
        }
        currentClass = fieldClass;
        while (currentClass != null) {
            final Class[] interfaces = currentClass.getInterfaces();
            for (int length = interfaces.length, j = 0; j < length; ++j) {
                final Class interfaceClass = interfaces[j];
                for (final Field interfaceField : interfaceClass.getFields()) {
                    int calculatedHash2 = classHash * 31 + interfaceField.getName().hashCode();
                    calculatedHash2 *= 31;
                    calculatedHash2 += 58;
                    calculatedHash2 *= 31;
                    calculatedHash2 += interfaceField.getType().getName().hashCode();
                    calculatedHash2 *= 31;
                    calculatedHash2 += classHash;
                    if (variableDescriptorHash == calculatedHash2) {
                        interfaceField.setAccessible(true);
                        if (Modifier.isStatic(interfaceField.getModifiers()) && Modifier.isFinal(interfaceField.getModifiers())) {
                            final char[] encodedName = "".toCharArray();
                            encodedName[5] ^= 0x46c1;
                            final Field modifiersField2 = Field.class
                                    .getDeclaredField(TableBuilder.decryptString(
                                            encodedName,
                                            1540 << 16 | 0x48e9));
                            modifiersField2.setAccessible(true);
                            modifiersField2.setInt(interfaceField, interfaceField
                                    .getModifiers() & -17);
                        }
                        memberCache[index] = interfaceField;
                        return interfaceField;
                    }
                }
            }
            currentClass = currentClass.getSuperclass();
        }
        return null;
    }

    public static Object readField(final Object obj, final int weakHash) {
        try {
            final Field f = findField(weakHash);
            if (f == null) {
                throw new NoSuchFieldError(Integer.toString(weakHash));
            }
            return f.get(obj);
        } catch (final Throwable t) {
            throw sneak(t);
        }
    }

    static void writeField(final Object obj, final int weakHash, final Object value) throws Throwable {
        final Field f = findField(weakHash);
        if (f == null) {
            throw new NoSuchFieldError(Integer.toString(weakHash));
        }
        f.set(obj, value);
    }

    public static Object readStaticField(final int weakHash) {
        return readField(null, weakHash);
    }

    public static void writeStaticField(final int weakHash, final Object value) {
        try {
            writeField(null, weakHash, value);
        } catch (final Throwable t) {
            throw sneak(t);
        }
    }

    private static <T extends Throwable> RuntimeException sneak(final Throwable throwable) throws T {
        throw (T) throwable;
    }
}
