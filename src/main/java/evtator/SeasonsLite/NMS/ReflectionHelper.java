/*
 * Resolves methods, constructors and fields by reflection from one encoded int, then invokes,
 * constructs, reads or writes them. Each entry point decodes the int with mixKey and saltKey and
 * splits the result into a salt and a slot. The slot picks both the cached member and its expected
 * signature hash. The declaring class comes from resolveClass, which loads it by name once and
 * caches it. Candidates are matched by a salted hash of their name and type names, and every
 * lookup relies on the tables the static initializer fills.
 */
package evtator.SeasonsLite.NMS;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class ReflectionHelper {
    /**
     * Holds one resolved member per slot, shared by findMethod, newInstance and findField. A slot
     * holding one kind of member fails its cast when read as another kind, so each slot serves a
     * single kind.
     */
    private static final Object[] cachedMembers = new Object[8];
    /**
     * Holds five lazily loaded classes, indexed by the value resolveClass computes rather than by
     * slot.
     */
    private static final Class[] cachedClasses = new Class[5];
    private static final int[] signatureHashes = new int[8];
    /**
     * Per-slot base for choosing a class; resolveClass adds the salt and reduces the sum mod 5.
     */
    private static final short[] classIndexes = new short[8];
    private static final int mixKey, saltKey;

    static {
        char[] s1 = "".toCharArray();
        s1[7] ^= 27479;
        // The decrypted text must parse as a decimal int, otherwise Integer.parseInt throws and
        // class initialization fails.
        final int v1 = Integer.parseInt(TableWorker.decryptString(s1, 18293 << 16 | 0x76f2));

        char[] s2 = "".toCharArray();
        s2[8] ^= 12292;
        final int v2 = Integer.parseInt(TableWorker.decryptString(s2, 6917 << 16 | 0x2004));

        // each signature hash is packed into two chars, low half first
        char[] s3 = "".toCharArray();
        s3[6] ^= 0x5970;
        final char[] hashChars = TableWorker.decryptString(s3, 753 << 16 | 0x6b11).toCharArray();
        for (int i = 0; i < 8; i++) {
            // Reads the low char, then the high char, so 16 chars yield 8 ints; for example, chars
            // 0x1234 and 0x0001 give 0x00011234.
            signatureHashes[i] = hashChars[i * 2] | hashChars[i * 2 + 1] << 16;
        }

        char[] s4 = "".toCharArray();
        s4[1] ^= 0x323f;
        final char[] indexChars = TableWorker.decryptString(s4, 20800 << 16 | 0x2f22).toCharArray();
        for (int i = 0; i < 8; i++) {
            // Each char is narrowed to a short; resolveClass masks it with 0xffff to recover the
            // unsigned value.
            classIndexes[i] = (short) indexChars[i];
        }

        mixKey = v1;
        saltKey = v2;
    }

    private static Class resolveClass(final int classIdx, final int salt) {
        // Both terms are non-negative (salt is at most 65535), so idx always lands in 0..4; a
        // stored index of 7 with salt 3 gives (7 + 3) % 5 = 0. classIdx must be 0..7 or the array
        // read throws.
        final int idx = ((classIndexes[classIdx] & 0xffff) + salt) % 5;
        Class cls = cachedClasses[idx];
        if (cls != null) return cls;
        cls = classForName(idx);
        cachedClasses[idx] = cls;
        return cls;
    }

    /**
     * Each of the five indexes gets its own class name from TableWorker.decryptString; any loading
     * failure, including ClassNotFoundException, leaves through rethrow unchecked.
     */
    private static Class classForName(final int idx) {
        try {
            final String className;
            switch (idx) {
                case 0: {
                    char[] s1 = "".toCharArray();
                    s1[0] ^= 32062;
                    className = TableWorker.decryptString(s1, 32212 << 16 | 0x2e3c);
                    break;
                }
                case 1: {
                    char[] s2 = "".toCharArray();
                    s2[0] ^= 19121;
                    className = TableWorker.decryptString(s2, 27773 << 16 | 0x344c);
                    break;
                }
                case 2: {
                    char[] s3 = "".toCharArray();
                    s3[0] ^= 26442;
                    className = TableWorker.decryptString(s3, 20367 << 16 | 0x5445);
                    break;
                }
                case 3: {
                    char[] s4 = "".toCharArray();
                    s4[9] ^= 0x61ca;
                    className = TableWorker.decryptString(s4, 1010 << 16 | 0x208c);
                    break;
                }
                case 4: {
                    char[] s5 = "".toCharArray();
                    s5[11] ^= 4262;
                    className = TableWorker.decryptString(s5, 28390 << 16 | 0x1fe4);
                    break;
                }
                default:
                    throw new NoClassDefFoundError(Integer.toString(idx));
            }
            return Class.forName(className);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // decoded ref: >>>16 = hash salt, &0xffff = member slot
    // Returns null if no matching method is found
    public static Method findMethod(final int memberIdx_salt) throws ClassNotFoundException {
        // Undoes the encoding with fixed constants and the two keys; for example, a decoded value
        // of 0x00030002 means salt 3 and slot 2.
        final int memberIdx = ((memberIdx_salt - 1322885452 ^ mixKey) - 87106648 ^ 0xfa92fdd3) - saltKey;
        final int salt = memberIdx >>> 16;
        final int classIdx = memberIdx & 0xffff;
        // A cache hit returns before any class is loaded.
        Method m = (Method) cachedMembers[classIdx];
        if (m != null) return m;

        // fresh lookup
        final Class cls = resolveClass(classIdx, salt);
        // The walk ends after Object, whose superclass is null. For an interface, getSuperclass is
        // null at once, so this pass sees only its public methods.
        Class curCls = cls;
        final int sig = signatureHashes[classIdx];
        while (curCls != null) {
            for (Method cm : (curCls.isInterface() ? curCls.getMethods() : curCls.getDeclaredMethods())) {
                // Chains the name, each parameter type name with a separator between them, and the
                // return type name, using String.hashCode-style multiplication by 31. The salt
                // enters at both ends, so one member matches different stored hashes under
                // different salts.
                int h = 31 * (salt * 31 + cm.getName().hashCode()) + 40;
                final Class[] ps = cm.getParameterTypes();
                for (int i = 0; i < ps.length; i++) {
                    final Class p = ps[i];
                    if (i != 0) h = 31 * h + 44;
                    h = 31 * h + p.getName().hashCode();
                }
                h = 31 * (31 * (31 * h + 41) + cm.getReturnType().getName().hashCode()) + salt;
                // The first match in search order wins and is made accessible before caching, so
                // non-public methods can be invoked later.
                if (sig == h) {
                    cm.setAccessible(true);
                    cachedMembers[classIdx] = cm;
                    return cm;
                }
            }
            curCls = curCls.getSuperclass();
        }
        // try interfaces too
        curCls = cls;
        // Second pass, reached only on a miss above: it scans the public methods of interfaces
        // implemented directly at each level of the superclass chain.
        while (curCls != null) {
            for (Class iface : curCls.getInterfaces()) {
                for (Method cm : iface.getMethods()) {
                    int h = 31 * (salt * 31 + cm.getName().hashCode()) + 40;
                    final Class[] ps = cm.getParameterTypes();
                    for (int i = 0; i < ps.length; i++) {
                        final Class p = ps[i];
                        if (i != 0) h = 31 * h + 44;
                        h = 31 * h + p.getName().hashCode();
                    }
                    h = 31 * (31 * (31 * h + 41) + cm.getReturnType().getName().hashCode()) + salt;
                    if (sig == h) {
                        cm.setAccessible(true);
                        cachedMembers[classIdx] = cm;
                        return cm;
                    }
                }
            }
            curCls = curCls.getSuperclass();
        }
        // A miss caches nothing, so the next call repeats the whole search.
        return null;
    }

    /**
     * A null target requires the method to be static; a lookup miss becomes NoSuchMethodError
     * carrying the encoded int.
     */
    static Object invokeStatic(final int memberIdx_salt, final Object[] args) {
        try {
            try {
                final Method m = findMethod(memberIdx_salt);
                if (m == null) throw new NoSuchMethodError(Integer.toString(memberIdx_salt));
                return m.invoke(null, args);
            } catch (InvocationTargetException itex) {
                // Unwrapping lets callers see the exception the target threw rather than the
                // reflection wrapper.
                throw itex.getTargetException();
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    static Object invokeMethod(final Object obj, final int memberIdx_salt, final Object[] args) {
        try {
            try {
                final Method m = findMethod(memberIdx_salt);
                if (m == null) throw new NoSuchMethodError(Integer.toString(memberIdx_salt));
                return m.invoke(obj, args);
            } catch (InvocationTargetException itex) {
                throw itex.getTargetException();
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

// ── newInstance ───────────────────────────────────────────

    static Object newInstance(final int memberIdx_salt, final Object[] args) {
        // Unlike findMethod, this resolves the class before reading the cache.
        try {
            try {
                final int memberIdx = ((memberIdx_salt - 1322885452 ^ mixKey) - 87106648 ^ 0xfa92fdd3) - saltKey;
                final int salt = memberIdx >>> 16;
                final int classIdx = memberIdx & 0xffff;
                final Class cls = resolveClass(classIdx, salt);
                Constructor ctor = (Constructor) cachedMembers[classIdx];
                if (ctor == null) {
                    final int sig = signatureHashes[classIdx];
                    // Searches only constructors declared by the class itself, not those of
                    // superclasses.
                    for (Constructor cm : cls.getDeclaredConstructors()) {
                        // The constructor hash has no name or return type part, only the salt, the
                        // parameter type names and fixed constants.
                        int h = salt * 31 + 40;
                        final Class[] ps = cm.getParameterTypes();
                        for (int i = 0; i < ps.length; i++) {
                            final Class p = ps[i];
                            if (i != 0) h = 31 * h + 44;
                            h = 31 * h + p.getName().hashCode();
                        }
                        h = 31 * (31 * h + 41) + salt;
                        if (sig == h) {
                            cm.setAccessible(true);
                            ctor = cm;
                            cachedMembers[classIdx] = cm;
                            break;
                        }
                    }
                }
                // This error carries the decoded slot, whereas the method lookups report the
                // encoded int.
                if (ctor == null) throw new NoSuchMethodError(Integer.toString(classIdx));
                return ctor.newInstance(args);
            } catch (InvocationTargetException itex) {
                throw itex.getTargetException();
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

// ── Field ops ─────────────────────────────────────────────

    private static Field findField(final int memberIdx_salt) throws Throwable {
        final int memberIdx = ((memberIdx_salt - 1322885452 ^ mixKey) - 87106648 ^ 0xfa92fdd3) - saltKey;
        final int salt = memberIdx >>> 16;
        final int classIdx = memberIdx & 0xffff;
        // The class is loaded and cached even when the field below is already cached.
        final Class cls = resolveClass(classIdx, salt);
        Class curCls = cls;
        final Field cached = (Field) cachedMembers[classIdx];
        if (cached != null) {
            return cached;
        }
        final int sig = signatureHashes[classIdx];
        while (curCls != null) {
            for (Field cf : curCls.getDeclaredFields()) {
                // Field hash: the salted name hash, a fixed separator constant, the type name
                // hash, then the salt again.
                int h = salt * 31 + cf.getName().hashCode();
                h = 31 * (31 * h + 58) + cf.getType().getName().hashCode();
                h = 31 * h + salt;
                if (sig == h) {
                    cf.setAccessible(true);
                    // strip the final modifier so static finals can be written
                    if (Modifier.isStatic(cf.getModifiers()) &&
                            Modifier.isFinal(cf.getModifiers())) {
                        char[] s = "".toCharArray();
                        s[8] ^= 26613;
                        // Looks up the field of java.lang.reflect.Field by a name from
                        // TableWorker.decryptString. If it is absent, getDeclaredField throws
                        // NoSuchFieldException, which findField passes to its caller.
                        final Field modF = Field.class.getDeclaredField(TableWorker.
                                decryptString(s, 3249 << 16 | 0x1439));
                        modF.setAccessible(true);
                        // Writes the current modifiers minus the FINAL bit into this Field object,
                        // and that same object is then cached.
                        modF.setInt(cf, cf.getModifiers() & ~Modifier.FINAL);
                    }
                    cachedMembers[classIdx] = cf;
                    return cf;
                }
            }
            curCls = curCls.getSuperclass();
        }
        // Falls back to the public fields of directly implemented interfaces at each level of the
        // superclass chain.
        curCls = cls;
        while (curCls != null) {
            for (Class iface : curCls.getInterfaces()) {
                for (Field cf : iface.getFields()) {
                    int h = salt * 31 + cf.getName().hashCode();
                    h = 31 * (31 * h + 58) + cf.getType().getName().hashCode();
                    h = 31 * h + salt;
                    if (sig == h) {
                        cf.setAccessible(true);
                        if (Modifier.isStatic(cf.getModifiers()) &&
                                Modifier.isFinal(cf.getModifiers())) {
                            char[] s = "".toCharArray();
                            s[4] ^= 0xa53;
                            final Field modF = Field.class.getDeclaredField(TableWorker.
                                    decryptString(s, 22774 << 16 | 0x4064));
                            modF.setAccessible(true);
                            modF.setInt(cf, cf.getModifiers() & ~Modifier.FINAL);
                        }
                        cachedMembers[classIdx] = cf;
                        return cf;
                    }
                }
            }
            curCls = curCls.getSuperclass();
        }
        // A miss caches nothing; getField and setField turn this null into NoSuchFieldError.
        return null;
    }

    /**
     * obj is ignored for static fields and must otherwise be an instance of the declaring class;
     * every failure leaves through rethrow unchecked.
     */
    public static Object getField(final Object obj, final int memberIdx_salt) {
        try {
            final Field f = findField(memberIdx_salt);
            if (f == null) throw new NoSuchFieldError(Integer.toString(memberIdx_salt));
            return f.get(obj);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Unlike getField, this declares Throwable, so failures reach the caller as thrown.
     */
    public static void setField(final Object obj, final int memberIdx_salt,
                         final Object value) throws Throwable {
        final Field f = findField(memberIdx_salt);
        if (f == null) throw new NoSuchFieldError(Integer.toString(memberIdx_salt));
        f.set(obj, value);
    }

    public static Object getStaticField(final int memberIdx_salt) {
        return getField(null, memberIdx_salt);
    }

    /**
     * Wraps setField so that callers need not handle its declared Throwable.
     */
    public static void setStaticField(final int memberIdx_salt, final Object value) {
        try {
            setField(null, memberIdx_salt, value);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * T is inferred as an unchecked type at each call, so checked exceptions pass through without
     * a throws clause. The RuntimeException return type lets callers write throw rethrow(th), and
     * the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
}
