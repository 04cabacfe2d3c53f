/*
 * Checks whether a newer release of the plugin is published by reading one line from a URL built
 * from the project id and comparing it with the plugin's own version string. Each library call the
 * class makes goes through a private static helper that, on first use, links a CallSite through a
 * bootstrap handle and caches it in one slot of LinkageCell.cells. Later calls reuse the cached
 * CallSite, and a failed link is cached too, so each later call on that slot throws the same
 * LinkageError again. The constructor must run first, because it sets project and checkURL, which
 * getResourceURL and newerVesionAvailable read.
 */
package evtator.SeasonsLite.Updater;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import evtator.SeasonsLite.Systems.Temperature.MemberInvoker;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds one plugin and one project id; the version check and the resource link are both derived
 * from that id, while the current version is read from the plugin each time.
 */
public class SpigotUpdater {

    /**
     * Set only in the constructor. If building the URL throws MalformedURLException, the exception
     * is swallowed and this stays null, and newerVesionAvailable then hands null to
     * openConnection.
     */
    private URL checkURL;
    /**
     * Starts as the value versionOf derives from the plugin's description, and is replaced by the
     * fetched line each time newerVesionAvailable gets that far; getLatestVersion only returns
     * what was last stored here.
     */
    private String newVersion = "";
    private JavaPlugin plugin;
    /**
     * Numeric id that the constructor and getResourceURL append to their base strings through
     * separate linked call slots.
     */
    private int project = 0;

    public SpigotUpdater(JavaPlugin plugin, int project) {
        this.plugin = plugin;
        this.newVersion = versionOf(descriptionOf(plugin));
        this.project = project;
        try {
            char[] chars = "".toCharArray();
            chars[8] ^= 0x7a50;
            // The decoded base text is wrapped in a StringBuilder so appendProject can add the id.
            // toUrlString then turns the builder into the String that is passed to new URL.
            this.checkURL = new URL(toUrlString(appendProject(new StringBuilder(CharDecoder.decryptString(chars, 15564 << 16 | 0x3c05)), project)));
        } catch (MalformedURLException e) {
        }
    }

    /**
     * Does no network work; it returns the cached field, which is only refreshed by
     * newerVesionAvailable.
     */
    public String getLatestVersion() {
        return newVersion;
    }

    public String getCurrentVersion() {
        // Reads through slots 6 and 5 on every call, so it reflects the plugin's description at
        // call time rather than a copy kept from construction.
        return currentVersionOf(currentDescriptionOf(plugin));
    }

    public String getResourceURL() {
        char[] chars = "".toCharArray();
        chars[27] ^= 0x5356;
        // Built fresh on each call from project, using slots 8 and 7, which are separate from the
        // constructor's slots 4 and 3 even though they link with the same method types.
        return toResourceUrl(appendResourceId(new StringBuilder(CharDecoder.decryptString(chars, 15356 << 16 | 0x4697)), project));
    }

    /**
     * Opens the connection, wraps its input stream in a reader, takes one line, stores it and
     * compares it with the plugin's version. The test is equality only, so any differing string
     * returns true and an identical one returns false.
     */
    public boolean newerVesionAvailable() throws Exception {
        try {
            URLConnection con = openConnection(checkURL);
            // newVersion is overwritten before the comparison runs, so if equalsValue throws,
            // getLatestVersion still returns the line just fetched.
            newVersion = readLine(new BufferedReader(new InputStreamReader(getInputStream(con))));
            return !equalsValue(pluginVersionOf(pluginDescriptionOf(plugin)), newVersion);
        } catch (Throwable ex) {
            // rethrow never returns. Writing it as a throw expression only satisfies the compiler,
            // and the original throwable, checked or not, reaches the caller unwrapped.
            throw rethrow(ex);
        }
    }

    // Links a call site to the method registered under the given base-32 key.
    private static Object bootstrap(Object lookup, Object sig, Object type) {
        try {
            // This dead branch makes ClassNotFoundException reachable inside the try block, which
            // the language requires before the multi-catch below may name that checked exception.
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // The signature text is parsed as a base-32 integer, so "1v" would give 1*32+31 = 63,
            // and that key selects the method that gets unreflected. asType adapts the handle to
            // the exact requested type, which the helpers' invokeExact calls need, and
            // ConstantCallSite fixes that target for good.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(MemberInvoker.findMethod(Integer.valueOf((String) sig, 32)))
                    .asType((MethodType) type));
        } catch (ClassNotFoundException | IllegalAccessException e) {
            // BootstrapMethodError is a LinkageError, so the helpers' catch blocks cache it in
            // their slot instead of letting the linking be retried.
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * The cast to T is erased at runtime, so the throwable is thrown unchanged while the compiler
     * treats the call as throwing nothing checked.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Template shared by every slot helper: look up its slot, link and store on the first call,
     * then invoke the cached target. This one uses slot 0 with type (Object)String and is called
     * only from the constructor.
     */
    private static String versionOf(final java.lang.Object r0) {
        LinkageCell linkageCell0;
        // A null slot means no thread has finished linking yet. Threads racing here may each link,
        // but store keeps only the first cell.
        if ((linkageCell0 = SpigotUpdater.LinkageCell.cells.get(0)) == null) try {
            // The bootstrap handle receives a lookup, a name and the expected MethodType as
            // untyped arguments, and linkSite checks the returned target against that type.
            linkageCell0 = SpigotUpdater.LinkageCell.store(0, SpigotUpdater.LinkageCell.linkSite(SpigotUpdater.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", SpigotUpdater.objectToStringType()), null);
        } catch (final java.lang.LinkageError linkageError0) {
            // The failure is cached, so every later call on slot 0 throws this same error without
            // trying to link again.
            linkageCell0 = SpigotUpdater.LinkageCell.store(0, null, linkageError0);
        }
        try {
            // get() throws any cached error first. invokeExact needs the call's static types to
            // match the target type exactly, which is why the result is cast to String right at
            // the call.
            return (java.lang.String) ((java.lang.invoke.CallSite) linkageCell0.get()).getTarget().invokeExact(r0);
        } catch (final java.lang.Throwable throwable) {
            // Passes the target's throwable through unwrapped, the same trick as rethrow.
            throw SpigotUpdater.LinkageCell.rethrowUnchecked(throwable);
        }
    }


    /**
     * Slot 1 holds the MethodHandle every other slot uses to link, found with findStatic on this
     * class using bootstrapType, rather than a CallSite.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        LinkageCell linkageCell0;
        if ((linkageCell0 = SpigotUpdater.LinkageCell.cells.get(1)) == null) try {
            linkageCell0 = SpigotUpdater.LinkageCell.store(1, java.lang.invoke.MethodHandles.lookup().findStatic(SpigotUpdater.class, "", SpigotUpdater.bootstrapType()), null);
        } catch (final java.lang.ReflectiveOperationException reflectiveOperationException0) {
            // findStatic reports failure with a ReflectiveOperationException, and toError converts
            // it so the cell can hold it as a LinkageError.
            linkageCell0 = SpigotUpdater.LinkageCell.store(1, null, SpigotUpdater.LinkageCell.toError(reflectiveOperationException0));
        } catch (final java.lang.LinkageError linkageError0) {
            linkageCell0 = SpigotUpdater.LinkageCell.store(1, null, linkageError0);
        }
        // Throws the cached error if the lookup failed, so each helper that links after that
        // failure gets the same error.
        return (java.lang.invoke.MethodHandle) linkageCell0.get();
    }


    private static java.lang.invoke.MethodType bootstrapType() {
        // (Object, Object, Object) returning Object, the same shape as bootstrap's declared
        // signature, which is why lookup, name and type are all passed as plain Objects.
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class, new java.lang.Class<?>[]{java.lang.Object.class, java.lang.Object.class, java.lang.Object.class});
    }


    private static java.lang.invoke.MethodType objectToStringType() {
        // Shared by slots 0, 3, 5, 7, 10 and 13. The helpers cast their results to String, so the
        // linked target's type must match this exactly.
        return java.lang.invoke.MethodType.methodType(java.lang.String.class, new java.lang.Class<?>[]{java.lang.Object.class});
    }


    /**
     * Slot 2, called only from the constructor to feed versionOf.
     */
    private static org.bukkit.plugin.PluginDescriptionFile descriptionOf(final java.lang.Object r0) {
        LinkageCell linkageCell0;
        if ((linkageCell0 = SpigotUpdater.LinkageCell.cells.get(2)) == null) try {
            linkageCell0 = SpigotUpdater.LinkageCell.store(2, SpigotUpdater.LinkageCell.linkSite(SpigotUpdater.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", SpigotUpdater.descriptionType()), null);
        } catch (final java.lang.LinkageError linkageError0) {
            linkageCell0 = SpigotUpdater.LinkageCell.store(2, null, linkageError0);
        }
        try {
            return (org.bukkit.plugin.PluginDescriptionFile) ((java.lang.invoke.CallSite) linkageCell0.get()).getTarget().invokeExact(r0);
        } catch (final java.lang.Throwable throwable) {
            throw SpigotUpdater.LinkageCell.rethrowUnchecked(throwable);
        }
    }


    private static java.lang.invoke.MethodType descriptionType() {
        // Shared by slots 2, 6 and 14.
        return java.lang.invoke.MethodType.methodType(org.bukkit.plugin.PluginDescriptionFile.class, new java.lang.Class<?>[]{java.lang.Object.class});
    }


    /**
     * Slot 3, used only when the constructor builds checkURL.
     */
    private static java.lang.String toUrlString(final java.lang.Object r0) {
        LinkageCell linkageCell0;
        if ((linkageCell0 = SpigotUpdater.LinkageCell.cells.get(3)) == null) try {
            linkageCell0 = SpigotUpdater.LinkageCell.store(3, SpigotUpdater.LinkageCell.linkSite(SpigotUpdater.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", SpigotUpdater.objectToStringType()), null);
        } catch (final java.lang.LinkageError linkageError0) {
            linkageCell0 = SpigotUpdater.LinkageCell.store(3, null, linkageError0);
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linkageCell0.get()).getTarget().invokeExact(r0);
        } catch (final java.lang.Throwable throwable) {
            throw SpigotUpdater.LinkageCell.rethrowUnchecked(throwable);
        }
    }


    /**
     * Slot 4. The id stays a primitive int so the call matches appendType's Integer.TYPE parameter
     * exactly.
     */
    private static java.lang.StringBuilder appendProject(final java.lang.Object r0, final int project) {
        LinkageCell linkageCell0;
        if ((linkageCell0 = SpigotUpdater.LinkageCell.cells.get(4)) == null) try {
            linkageCell0 = SpigotUpdater.LinkageCell.store(4, SpigotUpdater.LinkageCell.linkSite(SpigotUpdater.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", SpigotUpdater.appendType()), null);
        } catch (final java.lang.LinkageError linkageError0) {
            linkageCell0 = SpigotUpdater.LinkageCell.store(4, null, linkageError0);
        }
        try {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkageCell0.get()).getTarget().invokeExact(r0, project);
        } catch (final java.lang.Throwable throwable) {
            throw SpigotUpdater.LinkageCell.rethrowUnchecked(throwable);
        }
    }


    private static java.lang.invoke.MethodType appendType() {
        // (Object, int) returning StringBuilder, shared by slots 4 and 8. Boxing the int would
        // make linkSite's type check fail.
        return java.lang.invoke.MethodType.methodType(java.lang.StringBuilder.class, new java.lang.Class<?>[]{java.lang.Object.class, java.lang.Integer.TYPE});
    }


    /**
     * Slot 5, used only by getCurrentVersion.
     */
    private static java.lang.String currentVersionOf(final java.lang.Object r0) {
        LinkageCell linkageCell0;
        if ((linkageCell0 = SpigotUpdater.LinkageCell.cells.get(5)) == null) try {
            linkageCell0 = SpigotUpdater.LinkageCell.store(5, SpigotUpdater.LinkageCell.linkSite(SpigotUpdater.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", SpigotUpdater.objectToStringType()), null);
        } catch (final java.lang.LinkageError linkageError0) {
            linkageCell0 = SpigotUpdater.LinkageCell.store(5, null, linkageError0);
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linkageCell0.get()).getTarget().invokeExact(r0);
        } catch (final java.lang.Throwable throwable) {
            throw SpigotUpdater.LinkageCell.rethrowUnchecked(throwable);
        }
    }


    /**
     * Slot 6, used only by getCurrentVersion.
     */
    private static org.bukkit.plugin.PluginDescriptionFile currentDescriptionOf(final java.lang.Object r0) {
        LinkageCell linkageCell0;
        if ((linkageCell0 = SpigotUpdater.LinkageCell.cells.get(6)) == null) try {
            linkageCell0 = SpigotUpdater.LinkageCell.store(6, SpigotUpdater.LinkageCell.linkSite(SpigotUpdater.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", SpigotUpdater.descriptionType()), null);
        } catch (final java.lang.LinkageError linkageError0) {
            linkageCell0 = SpigotUpdater.LinkageCell.store(6, null, linkageError0);
        }
        try {
            return (org.bukkit.plugin.PluginDescriptionFile) ((java.lang.invoke.CallSite) linkageCell0.get()).getTarget().invokeExact(r0);
        } catch (final java.lang.Throwable throwable) {
            throw SpigotUpdater.LinkageCell.rethrowUnchecked(throwable);
        }
    }


    /**
     * Slot 7, used only by getResourceURL.
     */
    private static java.lang.String toResourceUrl(final java.lang.Object r0) {
        LinkageCell linkageCell0;
        if ((linkageCell0 = SpigotUpdater.LinkageCell.cells.get(7)) == null) try {
            linkageCell0 = SpigotUpdater.LinkageCell.store(7, SpigotUpdater.LinkageCell.linkSite(SpigotUpdater.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", SpigotUpdater.objectToStringType()), null);
        } catch (final java.lang.LinkageError linkageError0) {
            linkageCell0 = SpigotUpdater.LinkageCell.store(7, null, linkageError0);
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linkageCell0.get()).getTarget().invokeExact(r0);
        } catch (final java.lang.Throwable throwable) {
            throw SpigotUpdater.LinkageCell.rethrowUnchecked(throwable);
        }
    }


    /**
     * Slot 8, used only by getResourceURL, same shape as slot 4.
     */
    private static java.lang.StringBuilder appendResourceId(final java.lang.Object r0, final int project) {
        LinkageCell linkageCell0;
        if ((linkageCell0 = SpigotUpdater.LinkageCell.cells.get(8)) == null) try {
            linkageCell0 = SpigotUpdater.LinkageCell.store(8, SpigotUpdater.LinkageCell.linkSite(SpigotUpdater.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", SpigotUpdater.appendType()), null);
        } catch (final java.lang.LinkageError linkageError0) {
            linkageCell0 = SpigotUpdater.LinkageCell.store(8, null, linkageError0);
        }
        try {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkageCell0.get()).getTarget().invokeExact(r0, project);
        } catch (final java.lang.Throwable throwable) {
            throw SpigotUpdater.LinkageCell.rethrowUnchecked(throwable);
        }
    }


    /**
     * Slot 9, called with checkURL, so a null checkURL from the constructor arrives here as r0.
     */
    private static java.net.URLConnection openConnection(final java.lang.Object r0) {
        LinkageCell linkageCell0;
        if ((linkageCell0 = SpigotUpdater.LinkageCell.cells.get(9)) == null) try {
            linkageCell0 = SpigotUpdater.LinkageCell.store(9, SpigotUpdater.LinkageCell.linkSite(SpigotUpdater.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", SpigotUpdater.urlConnectionType()), null);
        } catch (final java.lang.LinkageError linkageError0) {
            linkageCell0 = SpigotUpdater.LinkageCell.store(9, null, linkageError0);
        }
        try {
            return (java.net.URLConnection) ((java.lang.invoke.CallSite) linkageCell0.get()).getTarget().invokeExact(r0);
        } catch (final java.lang.Throwable throwable) {
            throw SpigotUpdater.LinkageCell.rethrowUnchecked(throwable);
        }
    }


    private static java.lang.invoke.MethodType urlConnectionType() {
        // Used only by slot 9.
        return java.lang.invoke.MethodType.methodType(java.net.URLConnection.class, new java.lang.Class<?>[]{java.lang.Object.class});
    }


    /**
     * Slot 10. It receives the BufferedReader built in newerVesionAvailable, and its String result
     * becomes the new newVersion.
     */
    private static java.lang.String readLine(final java.lang.Object r0) {
        LinkageCell linkageCell0;
        if ((linkageCell0 = SpigotUpdater.LinkageCell.cells.get(10)) == null) try {
            linkageCell0 = SpigotUpdater.LinkageCell.store(10, SpigotUpdater.LinkageCell.linkSite(SpigotUpdater.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", SpigotUpdater.objectToStringType()), null);
        } catch (final java.lang.LinkageError linkageError0) {
            linkageCell0 = SpigotUpdater.LinkageCell.store(10, null, linkageError0);
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linkageCell0.get()).getTarget().invokeExact(r0);
        } catch (final java.lang.Throwable throwable) {
            throw SpigotUpdater.LinkageCell.rethrowUnchecked(throwable);
        }
    }


    /**
     * Slot 11. It receives the URLConnection from slot 9.
     */
    private static java.io.InputStream getInputStream(final java.lang.Object r0) {
        LinkageCell linkageCell0;
        if ((linkageCell0 = SpigotUpdater.LinkageCell.cells.get(11)) == null) try {
            linkageCell0 = SpigotUpdater.LinkageCell.store(11, SpigotUpdater.LinkageCell.linkSite(SpigotUpdater.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", SpigotUpdater.inputStreamType()), null);
        } catch (final java.lang.LinkageError linkageError0) {
            linkageCell0 = SpigotUpdater.LinkageCell.store(11, null, linkageError0);
        }
        try {
            return (java.io.InputStream) ((java.lang.invoke.CallSite) linkageCell0.get()).getTarget().invokeExact(r0);
        } catch (final java.lang.Throwable throwable) {
            throw SpigotUpdater.LinkageCell.rethrowUnchecked(throwable);
        }
    }


    private static java.lang.invoke.MethodType inputStreamType() {
        // Used only by slot 11.
        return java.lang.invoke.MethodType.methodType(java.io.InputStream.class, new java.lang.Class<?>[]{java.lang.Object.class});
    }


    /**
     * Slot 12. The (boolean) cast yields a primitive, which invokeExact needs to match
     * equalsType's Boolean.TYPE return.
     */
    private static boolean equalsValue(final java.lang.Object r0, final java.lang.Object r1) {
        LinkageCell linkageCell0;
        if ((linkageCell0 = SpigotUpdater.LinkageCell.cells.get(12)) == null) try {
            linkageCell0 = SpigotUpdater.LinkageCell.store(12, SpigotUpdater.LinkageCell.linkSite(SpigotUpdater.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", SpigotUpdater.equalsType()), null);
        } catch (final java.lang.LinkageError linkageError0) {
            linkageCell0 = SpigotUpdater.LinkageCell.store(12, null, linkageError0);
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) linkageCell0.get()).getTarget().invokeExact(r0, r1);
        } catch (final java.lang.Throwable throwable) {
            throw SpigotUpdater.LinkageCell.rethrowUnchecked(throwable);
        }
    }


    private static java.lang.invoke.MethodType equalsType() {
        // Boolean.TYPE is the primitive boolean, not the Boolean wrapper; a target returning the
        // wrapper would fail linkSite's type check with WrongMethodTypeException.
        return java.lang.invoke.MethodType.methodType(java.lang.Boolean.TYPE, new java.lang.Class<?>[]{java.lang.Object.class, java.lang.Object.class});
    }


    /**
     * Slot 13, the local side of the comparison in newerVesionAvailable.
     */
    private static java.lang.String pluginVersionOf(final java.lang.Object r0) {
        LinkageCell linkageCell0;
        if ((linkageCell0 = SpigotUpdater.LinkageCell.cells.get(13)) == null) try {
            linkageCell0 = SpigotUpdater.LinkageCell.store(13, SpigotUpdater.LinkageCell.linkSite(SpigotUpdater.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", SpigotUpdater.objectToStringType()), null);
        } catch (final java.lang.LinkageError linkageError0) {
            linkageCell0 = SpigotUpdater.LinkageCell.store(13, null, linkageError0);
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) linkageCell0.get()).getTarget().invokeExact(r0);
        } catch (final java.lang.Throwable throwable) {
            throw SpigotUpdater.LinkageCell.rethrowUnchecked(throwable);
        }
    }


    /**
     * Slot 14, called on each run of newerVesionAvailable.
     */
    private static org.bukkit.plugin.PluginDescriptionFile pluginDescriptionOf(final java.lang.Object r0) {
        LinkageCell linkageCell0;
        if ((linkageCell0 = SpigotUpdater.LinkageCell.cells.get(14)) == null) try {
            linkageCell0 = SpigotUpdater.LinkageCell.store(14, SpigotUpdater.LinkageCell.linkSite(SpigotUpdater.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", SpigotUpdater.descriptionType()), null);
        } catch (final java.lang.LinkageError linkageError0) {
            linkageCell0 = SpigotUpdater.LinkageCell.store(14, null, linkageError0);
        }
        try {
            return (org.bukkit.plugin.PluginDescriptionFile) ((java.lang.invoke.CallSite) linkageCell0.get()).getTarget().invokeExact(r0);
        } catch (final java.lang.Throwable throwable) {
            throw SpigotUpdater.LinkageCell.rethrowUnchecked(throwable);
        }
    }


    // Caches the linked call site (or the linkage error) for each call slot.
    private static final class LinkageCell {
        /**
         * Fifteen slots, indexes 0 to 14, one per helper. The atomic array lets threads that call
         * a helper for the first time at once agree on one stored cell.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<LinkageCell> cells;
        /**
         * Set together with error by the constructor. Every store call passes a value with a null
         * error, or a null value with an error.
         */
        final java.lang.Object value;
        final java.lang.LinkageError error;

        static {
            cells = new java.util.concurrent.atomic.AtomicReferenceArray<LinkageCell>(15);
        }

        LinkageCell(final java.lang.Object value, final java.lang.LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only replaces null, so the first cell stored wins. If two threads link
         * slot 4 at once, both return the winner's cell read back from the array, not necessarily
         * their own.
         */
        static LinkageCell store(final int i, final java.lang.Object value, final java.lang.LinkageError linkageError) {
            SpigotUpdater.LinkageCell.cells.compareAndSet(i, (LinkageCell) null, new LinkageCell(value, linkageError));
            return (LinkageCell) SpigotUpdater.LinkageCell.cells.get(i);
        }

        /**
         * Throws the stored error on every call, so a slot that failed once fails the same way for
         * the rest of the run.
         */
        java.lang.Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static java.lang.Object linkSite(final java.lang.invoke.MethodHandle bootstrap, final java.lang.Object... args) {
            try {
                // invokeWithArguments spreads the varargs, so the bootstrap handle sees (lookup,
                // name, type) as three separate arguments.
                final java.lang.Object ret = bootstrap.invokeWithArguments(args);
                if (!(ret instanceof java.lang.invoke.CallSite)) {
                    throw new java.lang.ClassCastException();
                }
                // args[2] is the expected MethodType. A target with any other type would make the
                // caller's invokeExact throw, so the mismatch is reported here at link time.
                if (!((java.lang.invoke.CallSite) ret).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return ret;
            }
            catch (final java.lang.Error e) {
                // Errors, LinkageError among them, pass through as they are, and everything else
                // is wrapped in BootstrapMethodError, so the helpers only ever need to catch
                // LinkageError.
                throw e;
            }
            catch (final java.lang.Throwable e) {
                throw new java.lang.BootstrapMethodError(e);
            }
        }

        /**
         * Accepts only a bootstrap handle with at least two parameters whose first is a Lookup. It
         * runs that handle and passes the result through an identity handle for the class in
         * args[2], which converts the value to that type.
         */
        static java.lang.Object linkConstant(final java.lang.invoke.MethodHandle b, final java.lang.Object... args) {
            try {
                if (b.type().parameterCount() >= 2) {
                    if (b.type().parameterType(0) == java.lang.invoke.MethodHandles.Lookup.class) {
                        return java.lang.invoke.MethodHandles.identity((Class<?>)args[2])
                                .invoke(b.invokeWithArguments(args));
                    }
                }
                throw new java.lang.BootstrapMethodError();
            }
            catch (final java.lang.Error e) {
                throw e;
            }
            catch (final java.lang.Throwable e) {
                throw new java.lang.BootstrapMethodError(e);
            }
        }

        static java.lang.LinkageError toError(final java.lang.ReflectiveOperationException cause) {
            // A reflective exception that already wraps a LinkageError is unwrapped and that error
            // is returned directly, with no new error built.
            if (cause.getCause() instanceof java.lang.LinkageError) {
                return (java.lang.LinkageError)cause.getCause();
            }
            // The default is IncompatibleClassChangeError. The exception types tested below do not
            // overlap, so at most one of them replaces it. For example, a NoSuchMethodException
            // with no cause becomes a NoSuchMethodError with the same message, whose cause is that
            // exception.
            java.lang.LinkageError ret = new java.lang.IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof java.lang.IllegalAccessException) {
                ret = new java.lang.IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof java.lang.NoSuchMethodException) {
                ret = new java.lang.NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof java.lang.NoSuchFieldException) {
                ret = new java.lang.NoSuchFieldError(cause.getMessage());
            }
            // The cause is the inner cause if there is one, otherwise the reflective exception
            // itself, so the original stack trace stays reachable.
            ret.initCause((cause.getCause() == null) ? cause : cause.getCause());
            return ret;
        }

        static <T extends java.lang.Throwable> java.lang.RuntimeException rethrowUnchecked(final java.lang.Throwable t) throws T {
            // Erasure turns the cast to T into a no-op, so t is thrown as is. The declared
            // RuntimeException return only lets callers write throw in front of the call.
            throw (T) t;
        }
    }

}
