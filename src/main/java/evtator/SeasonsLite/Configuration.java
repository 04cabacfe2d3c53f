/*
 * Configuration holds one plugin's settings and message texts, built from the plugin passed to the
 * constructor. The constructor loads a FileConfiguration, then initMessages fills the public
 * message fields by numeric id through ReflectionHelper.setField. getDays, getMonths and getYears
 * reload their config on every call, and the season checks and getActionBarMessage build on those
 * values and on per-player values from playerDataManager. Every outside call goes through a
 * private static helper that links a ConstantCallSite on first use and caches it, or the
 * LinkageError it raised, in its own slot of a shared 43-cell array. The constructor's order
 * matters: seasonsLite and fileConfiguration must be set before initMessages runs.
 */
package evtator.SeasonsLite;

import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.atomic.AtomicReferenceArray;

import evtator.SeasonsLite.Managers.PlayerDataManager;
import evtator.SeasonsLite.NMS.ReflectionHelper;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * The instance state is the plugin reference, one FileConfiguration loaded at construction, a
 * PlayerDataManager and 29 public String message fields. Apart from the constructor, getString is
 * the only method here that uses the stored FileConfiguration; the day, month and year getters
 * load their own configuration each time.
 */
public class Configuration {

    /**
     * This plugin is passed as the only argument to loadMessagesConfig, loadDaysConfig,
     * loadMonthsConfig and loadYearsConfig, so it must be assigned before initMessages or any
     * getter runs.
     */
    private final SeasonsLite seasonsLite;

    /**
     * Java runs the playerDataManager field initializer before these statements, so that manager
     * already exists when initMessages runs.
     */
    public Configuration(SeasonsLite seasonsLite) {
        this.seasonsLite = seasonsLite;
        // The loaded configuration goes into a final field, so it is read once per instance; later
        // edits to the file are not seen by getString.
        this.fileConfiguration = loadConfig(seasonsLite);
        // This must stay last: initMessages reads fileConfiguration through getString and
        // seasonsLite through the config loaders, and either one unset would make those calls
        // fail.
        initMessages();
    }

    /**
     * Each Configuration creates its own manager, and getActionBarMessage queries it by player
     * name. The field is public and not final, so other code can replace it after construction.
     */
    public PlayerDataManager playerDataManager = new PlayerDataManager();

    /**
     * Only getString reads this field, and it is assigned once in the constructor.
     */
    private final FileConfiguration fileConfiguration;

    // Message fields are assigned through ReflectionDispatcher by numeric field id.
    private void initMessages() {
        // Every step runs inside one try block, so the first failure stops the rest and leaves
        // later message fields unassigned. sneakyThrow then rethrows that Throwable unchanged and
        // unchecked to the constructor's caller.
        try {
            // Each key is built from a char array and a packed int argument. Because << binds
            // tighter than |, 32568 << 16 | 0x7fc0 evaluates as (32568 << 16) | 0x7fc0.
            char[] chars = "".toCharArray();
            chars[6] ^= 0x293f;
            // getActionBarMessage reads this template back with getField and the same id
            // 1240951635, so the two ids must stay equal. The stored text has already passed
            // through getString, so its colour codes are translated before any placeholder is
            // replaced.
            ReflectionHelper.setField(this, 1240951635, getString(Configuration$Initialization.decryptString(chars, 32568 << 16 | 0x7fc0)));
            chars = "".toCharArray();
            chars[15] ^= 0x5c33;
            // Each setField call stores one translated config string under its own id. A field
            // filled here is only visible through whatever code reads the same id, so changing an
            // id means changing every matching getField as well.
            ReflectionHelper.setField(this, 1310223186, getString(Configuration$Initialization.decryptString(chars, 12671 << 16 | 0xed7)));
            chars = "".toCharArray();
            chars[16] ^= 0x509;
            // Negative ids such as this one are passed to setField as they are; the sign is part
            // of the id.
            ReflectionHelper.setField(this, -1680250015, getString(Configuration$Initialization.decryptString(chars, 31749 << 16 | 0x3882)));
            chars = "".toCharArray();
            chars[17] ^= 0x3124;
            ReflectionHelper.setField(this, 1500474208, getString(Configuration$Initialization.decryptString(chars, 14499 << 16 | 0xcda)));
            chars = "".toCharArray();
            chars[12] ^= 0x624c;
            ReflectionHelper.setField(this, 1843489631, getString(Configuration$Initialization.decryptString(chars, 9757 << 16 | 0x737b)));
            chars = "".toCharArray();
            chars[5] ^= 0x1aae;
            ReflectionHelper.setField(this, 226585438, getString(Configuration$Initialization.decryptString(chars, 2648 << 16 | 0x7279)));
            chars = "".toCharArray();
            chars[4] ^= 0x2dca;
            ReflectionHelper.setField(this, 1138518877, getString(Configuration$Initialization.decryptString(chars, 19072 << 16 | 0x4e61)));
            chars = "".toCharArray();
            chars[22] ^= 0x4b92;
            ReflectionHelper.setField(this, 865954652, getString(Configuration$Initialization.decryptString(chars, 10064 << 16 | 0x7997)));
            chars = "".toCharArray();
            chars[0] ^= 0xbdc;
            ReflectionHelper.setField(this, -1049859237, getString(Configuration$Initialization.decryptString(chars, 19511 << 16 | 0x76e7)));
            chars = "".toCharArray();
            chars[6] ^= 0x1880;
            ReflectionHelper.setField(this, 75524954, getString(Configuration$Initialization.decryptString(chars, 3644 << 16 | 0x20f4)));
            chars = "".toCharArray();
            chars[9] ^= 0xe4c;
            ReflectionHelper.setField(this, 1731488617, getString(Configuration$Initialization.decryptString(chars, 10740 << 16 | 0x1d4d)));
            chars = "".toCharArray();
            chars[8] ^= 0x470;
            ReflectionHelper.setField(this, -361927832, getString(Configuration$Initialization.decryptString(chars, 30476 << 16 | 0x1841)));
            chars = "".toCharArray();
            chars[6] ^= 0x3877;
            ReflectionHelper.setField(this, -1847825561, getString(Configuration$Initialization.decryptString(chars, 28198 << 16 | 0x709f)));
            chars = "".toCharArray();
            chars[11] ^= 0x3cb8;
            ReflectionHelper.setField(this, 1377266534, getString(Configuration$Initialization.decryptString(chars, 28065 << 16 | 0x621c)));
            chars = "".toCharArray();
            chars[11] ^= 0x202;
            ReflectionHelper.setField(this, 844262309, getString(Configuration$Initialization.decryptString(chars, 15815 << 16 | 0x14d0)));
            chars = "".toCharArray();
            chars[5] ^= 0x6c03;
            ReflectionHelper.setField(this, 384723876, getString(Configuration$Initialization.decryptString(chars, 9139 << 16 | 0x1e73)));
            chars = "".toCharArray();
            chars[12] ^= 0x7e5f;
            ReflectionHelper.setField(this, 1119513507, getString(Configuration$Initialization.decryptString(chars, 1732 << 16 | 0x2f9a)));
            chars = "".toCharArray();
            chars[2] ^= 0x36b5;
            ReflectionHelper.setField(this, 1352625058, getString(Configuration$Initialization.decryptString(chars, 17253 << 16 | 0x6568)));
            chars = "".toCharArray();
            chars[12] ^= 0x2e8;
            ReflectionHelper.setField(this, 1348758449, getString(Configuration$Initialization.decryptString(chars, 18674 << 16 | 0x56b9)));
            chars = "".toCharArray();
            chars[13] ^= 0x19bd;
            ReflectionHelper.setField(this, -1101173840, getString(Configuration$Initialization.decryptString(chars, 16386 << 16 | 0x42eb)));
            chars = "".toCharArray();
            chars[7] ^= 0x1ecf;
            ReflectionHelper.setField(this, -894211153, getString(Configuration$Initialization.decryptString(chars, 7729 << 16 | 0x4c65)));
            chars = "".toCharArray();
            chars[18] ^= 0x2398;
            ReflectionHelper.setField(this, 51735470, getString(Configuration$Initialization.decryptString(chars, 2516 << 16 | 0x2746)));
            chars = "".toCharArray();
            chars[6] ^= 0x69c;
            ReflectionHelper.setField(this, -707957843, getString(Configuration$Initialization.decryptString(chars, 9076 << 16 | 0x7aed)));
            chars = "".toCharArray();
            chars[10] ^= 0x6d1b;
            // This message is read through getString, so colour codes are translated before
            // placeholders are replaced. It is not stored until all three replacements at 113, 117
            // and 120 are done.
            String message = getString(Configuration$Initialization.decryptString(chars, 10107 << 16 | 0x3d0));
            chars = "".toCharArray();
            chars[5] ^= 0x31e3;
            // The placeholder is not passed through getString, so it is used as raw search text
            // rather than as a config path.
            String placeholder = Configuration$Initialization.decryptString(chars, 5740 << 16 | 0x23d8);
            // This second configuration is loaded separately from fileConfiguration, and its only
            // use here is the integer read at 113.
            FileConfiguration configuration = loadMessagesConfig(seasonsLite);
            chars = "".toCharArray();
            chars[2] ^= 0x4664;
            // The integer read from the messages configuration is turned into text by intToText
            // before it replaces the placeholder. The result then feeds the months replacement, so
            // the order of the three replacements is fixed.
            String replaced = replaceConfigValue(message, placeholder,
                    intToText(readConfigInt(configuration, Configuration$Initialization.decryptString(chars, 17290 << 16 | 0x20ba))));
            chars = "".toCharArray();
            chars[5] ^= 0x2d4f;
            // getMonths reloads the months configuration here, and again at 130 for the second
            // message, so the two messages can disagree if the file changes between the calls.
            replaced = replaceMonths(replaced, Configuration$Initialization.decryptString(chars, 28020 << 16 | 0x2b7d), monthsToText(getMonths()));
            chars = "".toCharArray();
            chars[0] ^= 0x3ae7;
            // The text with all three replacements applied is stored under id -424514633. If the
            // previous steps throw, this field stays unassigned.
            ReflectionHelper.setField(this, -424514633,
                    replaceYears(replaced, Configuration$Initialization.decryptString(chars, 32090 << 16 | 0x7bb5), yearsToText(getYears())));
            chars = "".toCharArray();
            chars[11] ^= 0x5a27;
            // The second message is built independently of the first, from a fresh getString read:
            // days, then month display, then year display are replaced in turn.
            String dateMessage = getString(Configuration$Initialization.decryptString(chars, 32099 << 16 | 0xb94));
            chars = "".toCharArray();
            chars[0] ^= 0x764e;
            // getDays loads its own configuration on each call, so the day value comes from the
            // file as it stands at this moment.
            dateMessage = replaceDays(dateMessage, Configuration$Initialization.decryptString(chars, 22087 << 16 | 0x111d), daysToText(getDays()));
            chars = "".toCharArray();
            chars[5] ^= 0x5ae2;
            dateMessage = replaceMonthsDisplay(dateMessage, Configuration$Initialization.decryptString(chars, 7867 << 16 | 0x7a0a), monthsToDisplay(getMonths()));
            chars = "".toCharArray();
            chars[1] ^= 0x157f;
            // The fully replaced date text is stored under id 77032374. This is the last step of
            // initMessages.
            ReflectionHelper.setField(this, 77032374,
                    replaceYearsDisplay(dateMessage, Configuration$Initialization.decryptString(chars, 28681 << 16 | 0x47a4), yearsToDisplay(getYears())));
        } catch (Throwable thrown) {
            // sneakyThrow never returns. Writing throw in front of it only tells the compiler the
            // block ends here, so no return value is needed.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * None of these fields is assigned by name in this class; initMessages fills them through
     * numeric ids. Any field whose step never ran keeps null.
     */
    public String ACTION_BAR_MESSAGE;
    public String TITLE_WINTER_SWIM;
    public String SUBTITLE_WINTER_SWIM;
    public String TITLE_JOIN;
    public String SUBTITLE_JOIN;
    public String TITLE_PULSE_HIGH2;
    public String SUBTITLE_PULSE_HIGH2;
    public String TITLE_PULSE_HIGH;
    public String SUBTITLE_PULSE_HIGH;
    public String TITLE_PULSE_LOW2;
    public String SUBTITLE_PULSE_LOW2;
    public String TITLE_PULSE_LOW;
    public String SUBTITLE_PULSE_LOW;
    public String TITLE_TEMP_HIGH2;
    public String SUBTITLE_TEMP_HIGH2;
    public String TITLE_TEMP_HIGH;
    public String SUBTITLE_TEMP_HIGH;
    public String TITLE_TEMP_LOW2;
    public String SUBTITLE_TEMP_LOW2;
    public String TITLE_TEMP_LOW;
    public String SUBTITLE_TEMP_LOW;
    public String TITLE_NEW_MONTH;
    public String SUBTITLE_NEW_MONTH;
    public String TITLE_NEXT_DAY;
    public String SUBTITLE_NEXT_DAY;
    public String TITLE_COLD_ARMOR;
    public String SUBTITLE_COLD_ARMOR;
    /**
     * Like the fields above, these are public and mutable, so any holder of this Configuration can
     * read or overwrite them directly.
     */
    public String DIED_HIGH_PULSE;
    public String DIED_LOW_PULSE;

    /**
     * The path is looked up in the configuration loaded at construction. The value then passes
     * through translateColors with '&' as the alternate colour character, so every message field
     * built from getString carries translated codes.
     */
    public String getString(String path) {
        return translateColors('&', getConfigString(this.fileConfiguration, path));
    }

    //////////////////////////////////////////////////
    ////////////////// Current time //////////////////
    //////////////////////////////////////////////////
    public int getDays() {
        // The days configuration is loaded again on every call, so each caller gets the current
        // file value at the cost of one load per call.
        FileConfiguration seasonsLiteConfiguration = loadDaysConfig(seasonsLite);
        char[] chars = "".toCharArray();
        chars[1] ^= 0x4967;
        // The key comes from decryptString and is read from the freshly loaded configuration
        // through the readDays call site in cell 19.
        return readDays(seasonsLiteConfiguration, Configuration$Initialization.decryptString(chars, 20193 << 16 | 0x71b5));
    }

    public int getMonths() {
        // Like getDays, this reloads on every call. Each season check calls it up to three times,
        // so one check can trigger three loads.
        FileConfiguration seasonsLiteConfiguration = loadMonthsConfig(seasonsLite);
        char[] chars = "".toCharArray();
        chars[10] ^= 0x13c7;
        // The int is read through the call site in cell 21, separate from the day and year
        // readers.
        return readMonths(seasonsLiteConfiguration, Configuration$Initialization.decryptString(chars, 30322 << 16 | 0x5ecc));
    }

    public int getYears() {
        // The years configuration is reloaded for every call, just as in getDays and getMonths.
        FileConfiguration seasonsLiteConfiguration = loadYearsConfig(seasonsLite);
        char[] chars = "".toCharArray();
        chars[5] ^= 0x184c;
        // The value is read through the readYears call site in cell 23.
        return readYears(seasonsLiteConfiguration, Configuration$Initialization.decryptString(chars, 16380 << 16 | 0x369b));
    }

    //////////////////////////////////////////////////
    ////////////////////// Season ////////////////////
    //////////////////////////////////////////////////
    public Boolean isSpring() {
        // Each comparison calls getMonths anew, and || stops at the first match. For month 3 that
        // is one load; for months 5 or 7, three loads before a branch is chosen. A month outside 1
        // to 12, such as 0, makes all four season checks take their else branch.
        if (getMonths() == 3 || getMonths() == 4 || getMonths() == 5) {
            // The Boolean is produced through the springTrue call site rather than by autoboxing,
            // so a linking failure in cell 25 surfaces here.
            return springTrue(true);
        } else {
            // Even a negative answer goes through a linked call site (cell 24), so a failed link
            // there makes isSpring throw instead of returning false.
            return springFalse(false);
        }
    }

    public Boolean isSummer() {
        // Months 6, 7 and 8 count as summer. As in isSpring, every comparison reloads the months
        // configuration.
        if (getMonths() == 6 || getMonths() == 7 || getMonths() == 8) {
            return summerTrue(true);
        } else {
            return summerFalse(false);
        }
    }

    /**
     * Months 9, 10 and 11 count as autumn. Each season has its own pair of call sites, so one
     * season's link failure does not affect the others.
     */
    public Boolean isAutumn() {
        if (getMonths() == 9 || getMonths() == 10 || getMonths() == 11) {
            return autumnTrue(true);
        } else {
            return autumnFalse(false);
        }
    }

    public Boolean isWinter() {
        // Winter wraps the year boundary and is tested as 12, 1 or 2. Together with the other
        // three checks, every month from 1 to 12 belongs to exactly one season.
        if (getMonths() == 12 || getMonths() == 1 || getMonths() == 2) {
            return winterTrue(true);
        } else {
            return winterFalse(false);
        }
    }

    /**
     * The value is converted to BigDecimal, rescaled to the given number of places and converted
     * back, each step through its own call site. For example, round(1.5, -1) throws at the guard
     * before any call site is linked.
     */
    public double round(double value, int places) {
        if (places < 0) {
            throw new IllegalArgumentException();
        }
        BigDecimal bd = doubleToBigDecimal(value);
        // The rounding mode is not fixed in this method; it is fetched on every call from a static
        // field looked up by id 612068288. The rounding behaviour therefore depends on that field.
        bd = scaleDecimal(bd, places, (RoundingMode) ReflectionHelper.getStaticField(612068288));
        return bigDecimalToDouble(bd);
    }

    public String getActionBarMessage(Player p) {
        // The first per-player value is fetched by the player's name, unboxed, rounded to 0 places
        // and formatted. Each step goes through a separate call site (cells 37, 36 and 35).
        String temperature = formatFirstValue(round(unboxFirstValue(getFirstPlayerValue(playerDataManager, p.getName())), 0));
        // The second value follows the same path but is rounded to 1 place, using cells 40, 39 and
        // 38.
        String DatapackHeatStroke = formatSecondValue(round(unboxSecondValue(getSecondPlayerValue(playerDataManager, p.getName())), 1));
        // The template is read by the same id that initMessages used when storing it. If
        // initMessages failed before that step, the template is null.
        String playerActionBar = (String) ReflectionHelper.getField(this, 1240951635);
        char[] chars = "".toCharArray();
        chars[3] ^= 0x4a85;
        // The first placeholder is replaced with the formatted first value, and the second
        // replacement at 251 runs on this result. Swapping the two calls would change the outcome
        // if the inserted text contained the other placeholder.
        playerActionBar = replaceFirstPlaceholder(playerActionBar, Configuration$Initialization.decryptString(chars, 11559 << 16 | 0xc0), temperature);
        chars = "".toCharArray();
        chars[2] ^= 0x44ae;
        return replaceSecondPlaceholder(playerActionBar, Configuration$Initialization.decryptString(chars, 28966 << 16 | 0x311f), DatapackHeatStroke);
    }

    /**
     * At a call site, T is inferred as RuntimeException, so checked exceptions pass without being
     * declared. The cast to T is erased and never fails at run time.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    // Caches each linked call site (or the linkage error to rethrow) by cell index.
    private static final class CallSiteCache {
        /**
         * Each private helper below owns exactly one index: 0 for loadConfig, 1 for
         * bootstrapHandle, and 2 to 42 for the rest. A new helper needs both a fresh index and a
         * larger array.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(43);

        /**
         * On success this holds the linked CallSite (or, in cell 1, the bootstrap MethodHandle);
         * it is null when error is set.
         */
        final Object value;
        /**
         * When this is set, every later get on this cell rethrows the same error, so a failed link
         * is never retried.
         */
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            // compareAndSet only fills an empty cell. If two threads link at once, both build an
            // entry, only the first is stored, and both return that stored entry, so every caller
            // shares one call site per cell.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        Object get() {
            // The cached error object itself is thrown each time, not a new one.
            if (error != null) throw error;
            return value;
        }

        /**
         * The bootstrap handle is invoked with lookup, name and type, and the result must be a
         * CallSite whose target type equals the requested type.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
                // Each helper calls invokeExact with a fixed type, so a target type mismatch is
                // caught once here rather than on every call.
                if (!((java.lang.invoke.CallSite) site).getTarget().type().equals(args[2])) throw new java.lang.invoke.WrongMethodTypeException();
                return site;
            } catch (Error e) {
                // Errors, including LinkageErrors, pass through unchanged. Checked and runtime
                // exceptions are wrapped in BootstrapMethodError, which is itself a LinkageError,
                // so the helpers' catch blocks can cache it.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * The bootstrap must take a MethodHandles.Lookup first and at least two parameters. Its
         * result is then passed through an identity handle for the class in args[2], which casts
         * it to that class or fails with an exception that is wrapped below.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A reflective failure becomes a LinkageError. An existing LinkageError cause is returned
         * as is; otherwise each later if overrides the default. For example, a
         * NoSuchMethodException without a cause becomes a NoSuchMethodError whose cause is that
         * exception.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError out = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) out = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) out = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) out = new NoSuchFieldError(e.getMessage());
            // The error was just created with only a message constructor, so no cause is set yet
            // and this single initCause call is allowed.
            out.initCause(e.getCause() == null ? e : e.getCause());
            return out;
        }

        /**
         * This uses the same unchecked rethrow as sneakyThrow, so exceptions thrown by a linked
         * target reach the helper's caller unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    // Bootstrap: links a call site to the method resolved from a base-32 id.
    private static Object createCallSite(Object lookup, Object targetName, Object type) {
        // targetName is parsed as a base-32 integer (for example "10" gives 32), and the resulting
        // method is unreflected with the supplied lookup and adapted to the requested type. A
        // ConstantCallSite is used, so its target never changes after linking.
        try {
            // keeps the ClassNotFoundException catch compilable
            if (false) {
                // The condition is constant false, so this statement never runs.
                throw (ClassNotFoundException) null;
            }
            // Other failures, such as a NumberFormatException from the id or a
            // WrongMethodTypeException from asType, are not caught here; CallSiteCache.site wraps
            // them in BootstrapMethodError.
            return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(ReflectionHelper.findMethod(Integer.valueOf((String) targetName, 32))).asType((MethodType) type));
        } catch (ClassNotFoundException | IllegalAccessException e) {
            // Only the two checked exceptions named in the catch are wrapped here, before
            // CallSiteCache.site sees them.
            throw new BootstrapMethodError(e);
        }
    }

    private static FileConfiguration loadConfig(Object plugin) {
        // Cell 0 is read first, and linking happens only while the cell is empty. Every helper
        // below follows this same lazy link, cache and invoke sequence with its own cell and
        // method type.
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                // The lookup passed to the bootstrap is this class's own, so the linked method is
                // resolved with Configuration's access rights.
                cache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", fileConfigType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the exact static type (Object)FileConfiguration. Changing the
            // parameter's declared type or dropping the cast would throw WrongMethodTypeException
            // at run time.
            return (FileConfiguration) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(plugin);
        } catch (Throwable $escape) {
            // Whatever the target throws, checked or not, leaves through pass unchanged, so
            // callers see the original exception.
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * The bootstrap handle is resolved once into cell 1. Helpers only call this while their own
     * cell is empty, so after all of them are linked it is not called again.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                // findStatic searches this class for a static method of bootstrapType, the same
                // (Object, Object, Object)Object shape that createCallSite has.
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(Configuration.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException notFound) {
                // A ReflectiveOperationException is not a LinkageError, so failure converts it
                // first; otherwise the cell could not cache it.
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(notFound));
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * The bootstrap takes three Objects, namely lookup, name and type, which is the order
     * CallSiteCache.site passes them.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[] {Object.class, Object.class, Object.class});
    }

    /**
     * This type is shared by the five configuration loaders in cells 0, 2, 18, 20 and 22.
     */
    private static MethodType fileConfigType() {
        return MethodType.methodType(FileConfiguration.class, new Class<?>[] {Object.class});
    }

    /**
     * This loader has the same shape as loadConfig but its own cell (2), so it is linked
     * separately and may resolve to a different target.
     */
    private static FileConfiguration loadMessagesConfig(Object plugin) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", fileConfigType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            // The result is cast to FileConfiguration to match fileConfigType exactly;
            // initMessages reads one integer from it.
            return (FileConfiguration) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(plugin);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 3. All three parameters are declared Object on purpose: invokeExact below must see
     * (Object, Object, Object)String, whatever the callers pass.
     */
    private static String replaceConfigValue(Object message, Object placeholder, Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                // The type used here is the one shared with the other replacement helpers in cells
                // 6, 8, 10, 12, 14, 41 and 42.
                cache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", threeObjectsStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(message, placeholder, value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Every three-argument replacement helper links with this type, so their parameter lists must
     * stay all Object.
     */
    private static MethodType threeObjectsStringType() {
        return MethodType.methodType(String.class, new Class<?>[] {Object.class, Object.class, Object.class});
    }

    /**
     * Cell 4 takes a primitive int; passing an Integer into invokeExact instead would not match
     * intToStringType.
     */
    private static String intToText(int value) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", intToStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * This type is shared by the int-to-text helpers in cells 4, 7, 9, 11, 13 and 15.
     */
    private static MethodType intToStringType() {
        return MethodType.methodType(String.class, new Class<?>[] {int.class});
    }

    /**
     * Cell 5 returns a primitive int, and the (int) cast at the invocation is what gives
     * invokeExact its int return type.
     */
    private static int readConfigInt(Object configuration, Object path) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsIntType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (int) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(configuration, path);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * This type is used by the four integer readers in cells 5, 19, 21 and 23.
     */
    private static MethodType twoObjectsIntType() {
        return MethodType.methodType(int.class, new Class<?>[] {Object.class, Object.class});
    }

    /**
     * Cell 6 is used once per construction, to insert the month text into the first composite
     * message.
     */
    private static String replaceMonths(Object message, Object placeholder, Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", threeObjectsStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(message, placeholder, value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 7 turns the month number into the text used by replaceMonths; cell 13 is linked
     * separately for the display form.
     */
    private static String monthsToText(int months) {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", intToStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(months);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 8 applies the last replacement to the first composite message before it is stored.
     */
    private static String replaceYears(Object message, Object placeholder, Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(8);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", threeObjectsStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(message, placeholder, value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 9 converts the year from getYears for the first message; cell 15 handles the display
     * form used by the second.
     */
    private static String yearsToText(int years) {
        CallSiteCache cache = CallSiteCache.cells.get(9);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", intToStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(years);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 10 is the first of the three replacements on the second, date-style message.
     */
    private static String replaceDays(Object message, Object placeholder, Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(10);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", threeObjectsStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(message, placeholder, value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 11 is the only path by which the day number reaches a message.
     */
    private static String daysToText(int days) {
        CallSiteCache cache = CallSiteCache.cells.get(11);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", intToStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(days);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 12 replaces the month placeholder in the date message, taking its value from
     * monthsToDisplay rather than monthsToText.
     */
    private static String replaceMonthsDisplay(Object message, Object placeholder, Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(12);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", threeObjectsStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(message, placeholder, value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 13 receives the same month number as cell 7 but is linked separately, so the two can
     * produce different text.
     */
    private static String monthsToDisplay(int months) {
        CallSiteCache cache = CallSiteCache.cells.get(13);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", intToStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(13, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(months);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 14 produces the value that initMessages stores under id 77032374.
     */
    private static String replaceYearsDisplay(Object message, Object placeholder, Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(14);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", threeObjectsStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(14, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(message, placeholder, value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 15 is the last call site used during construction.
     */
    private static String yearsToDisplay(int years) {
        CallSiteCache cache = CallSiteCache.cells.get(15);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", intToStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(15, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(years);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 16 takes a primitive char first. The '&' argument in getString is passed as char,
     * matching charObjectStringType exactly.
     */
    private static String translateColors(char altColorChar, Object text) {
        CallSiteCache cache = CallSiteCache.cells.get(16);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", charObjectStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(16, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(altColorChar, text);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Only translateColors uses this type.
     */
    private static MethodType charObjectStringType() {
        return MethodType.methodType(String.class, new Class<?>[] {char.class, Object.class});
    }

    /**
     * Cell 17 reads a string by path. Its result goes straight into translateColors, so whatever
     * it returns for a missing path is what the colour step receives.
     */
    private static String getConfigString(Object configuration, Object path) {
        CallSiteCache cache = CallSiteCache.cells.get(17);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(17, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(configuration, path);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Only getConfigString uses this two-Object-to-String shape.
     */
    private static MethodType twoObjectsStringType() {
        return MethodType.methodType(String.class, new Class<?>[] {Object.class, Object.class});
    }

    /**
     * Cell 18 is invoked on every getDays call, so after warm-up each call is one cached
     * invokeExact plus the load itself.
     */
    private static FileConfiguration loadDaysConfig(Object plugin) {
        CallSiteCache cache = CallSiteCache.cells.get(18);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", fileConfigType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(18, null, error);
            }
        }
        try {
            return (FileConfiguration) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(plugin);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 19 has the same shape as readConfigInt but a separate link, so it may resolve
     * elsewhere.
     */
    private static int readDays(Object configuration, Object path) {
        CallSiteCache cache = CallSiteCache.cells.get(19);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsIntType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(19, null, error);
            }
        }
        try {
            return (int) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(configuration, path);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 20 is invoked up to three times per season check, once for each getMonths call.
     */
    private static FileConfiguration loadMonthsConfig(Object plugin) {
        CallSiteCache cache = CallSiteCache.cells.get(20);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(20, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", fileConfigType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(20, null, error);
            }
        }
        try {
            return (FileConfiguration) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(plugin);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 21 supplies the month number that every season check compares against.
     */
    private static int readMonths(Object configuration, Object path) {
        CallSiteCache cache = CallSiteCache.cells.get(21);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsIntType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(21, null, error);
            }
        }
        try {
            return (int) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(configuration, path);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 22 loads the year configuration for getYears.
     */
    private static FileConfiguration loadYearsConfig(Object plugin) {
        CallSiteCache cache = CallSiteCache.cells.get(22);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(22, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", fileConfigType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(22, null, error);
            }
        }
        try {
            return (FileConfiguration) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(plugin);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 23 is the last of the four integer readers.
     */
    private static int readYears(Object configuration, Object path) {
        CallSiteCache cache = CallSiteCache.cells.get(23);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(23, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsIntType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(23, null, error);
            }
        }
        try {
            return (int) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(configuration, path);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 24 maps a primitive boolean to a boxed Boolean. isSpring always passes false here.
     */
    private static Boolean springFalse(boolean value) {
        CallSiteCache cache = CallSiteCache.cells.get(24);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(24, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(24, null, error);
            }
        }
        try {
            return (Boolean) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * All eight season result helpers, cells 24 to 31, share this boolean-to-Boolean type.
     */
    private static MethodType booleanType() {
        return MethodType.methodType(Boolean.class, new Class<?>[] {boolean.class});
    }

    /**
     * Cell 25 is reached only when the month is 3, 4 or 5.
     */
    private static Boolean springTrue(boolean value) {
        CallSiteCache cache = CallSiteCache.cells.get(25);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(25, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(25, null, error);
            }
        }
        try {
            return (Boolean) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 26 gives isSummer's result for any month outside 6 to 8.
     */
    private static Boolean summerFalse(boolean value) {
        CallSiteCache cache = CallSiteCache.cells.get(26);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(26, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(26, null, error);
            }
        }
        try {
            return (Boolean) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 27 gives isSummer's result for months 6 to 8.
     */
    private static Boolean summerTrue(boolean value) {
        CallSiteCache cache = CallSiteCache.cells.get(27);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(27, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(27, null, error);
            }
        }
        try {
            return (Boolean) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 28 is isAutumn's negative path.
     */
    private static Boolean autumnFalse(boolean value) {
        CallSiteCache cache = CallSiteCache.cells.get(28);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(28, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(28, null, error);
            }
        }
        try {
            return (Boolean) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 29 is reached for months 9, 10 and 11.
     */
    private static Boolean autumnTrue(boolean value) {
        CallSiteCache cache = CallSiteCache.cells.get(29);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(29, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(29, null, error);
            }
        }
        try {
            return (Boolean) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 30 covers every month that is not 12, 1 or 2, including values outside 1 to 12.
     */
    private static Boolean winterFalse(boolean value) {
        CallSiteCache cache = CallSiteCache.cells.get(30);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(30, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(30, null, error);
            }
        }
        try {
            return (Boolean) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 31 is winter's positive path and the last season cell.
     */
    private static Boolean winterTrue(boolean value) {
        CallSiteCache cache = CallSiteCache.cells.get(31);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(31, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(31, null, error);
            }
        }
        try {
            return (Boolean) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 32 is the final step of round. Its parameter is Object, so the BigDecimal from
     * scaleDecimal is passed through that declared type.
     */
    private static double bigDecimalToDouble(Object decimal) {
        CallSiteCache cache = CallSiteCache.cells.get(32);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(32, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToDoubleType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(32, null, error);
            }
        }
        try {
            return (double) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(decimal);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * This type is shared by cells 32, 36 and 39, each taking an Object and returning a primitive
     * double.
     */
    private static MethodType objectToDoubleType() {
        return MethodType.methodType(double.class, new Class<?>[] {Object.class});
    }

    /**
     * Cell 33 takes the rounding mode as Object and places as a primitive int, in the order
     * bigDecimalScaleType declares.
     */
    private static BigDecimal scaleDecimal(Object decimal, int places, Object roundingMode) {
        CallSiteCache cache = CallSiteCache.cells.get(33);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(33, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", bigDecimalScaleType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(33, null, error);
            }
        }
        try {
            // Argument order must be decimal, places, mode; reordering them here would break the
            // exact type match.
            return (BigDecimal) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(decimal, places, roundingMode);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    private static MethodType bigDecimalScaleType() {
        return MethodType.methodType(BigDecimal.class, new Class<?>[] {Object.class, int.class, Object.class});
    }

    /**
     * Cell 34 is the first step of round, taking the raw double.
     */
    private static BigDecimal doubleToBigDecimal(double value) {
        CallSiteCache cache = CallSiteCache.cells.get(34);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(34, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleToBigDecimalType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(34, null, error);
            }
        }
        try {
            return (BigDecimal) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    private static MethodType doubleToBigDecimalType() {
        return MethodType.methodType(BigDecimal.class, new Class<?>[] {double.class});
    }

    /**
     * Cell 35 formats the value that replaces the first action bar placeholder.
     */
    private static String formatFirstValue(double value) {
        CallSiteCache cache = CallSiteCache.cells.get(35);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(35, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleToStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(35, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * This type is used only by the two formatters in cells 35 and 38.
     */
    private static MethodType doubleToStringType() {
        return MethodType.methodType(String.class, new Class<?>[] {double.class});
    }

    /**
     * Cell 36 unboxes the Double from cell 37 into the primitive that round expects.
     */
    private static double unboxFirstValue(Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(36);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(36, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToDoubleType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(36, null, error);
            }
        }
        try {
            return (double) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 37 returns a boxed Double, so any null it yields reaches unboxFirstValue as is.
     */
    private static Double getFirstPlayerValue(Object playerDataManager, Object playerName) {
        CallSiteCache cache = CallSiteCache.cells.get(37);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(37, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsDoubleType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(37, null, error);
            }
        }
        try {
            return (Double) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(playerDataManager, playerName);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Used by the two per-player lookups in cells 37 and 40.
     */
    private static MethodType twoObjectsDoubleType() {
        return MethodType.methodType(Double.class, new Class<?>[] {Object.class, Object.class});
    }

    /**
     * Cell 38 formats the second value after it is rounded to one place.
     */
    private static String formatSecondValue(double value) {
        CallSiteCache cache = CallSiteCache.cells.get(38);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(38, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleToStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(38, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 39 is the second value's counterpart to cell 36.
     */
    private static double unboxSecondValue(Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(39);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(39, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToDoubleType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(39, null, error);
            }
        }
        try {
            return (double) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 40 queries the same manager and player name as cell 37, through a separate link.
     */
    private static Double getSecondPlayerValue(Object playerDataManager, Object playerName) {
        CallSiteCache cache = CallSiteCache.cells.get(40);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(40, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsDoubleType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(40, null, error);
            }
        }
        try {
            return (Double) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(playerDataManager, playerName);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 41 performs the first of the two substitutions in getActionBarMessage.
     */
    private static String replaceFirstPlaceholder(Object message, Object placeholder, Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(41);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(41, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", threeObjectsStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(41, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(message, placeholder, value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }

    /**
     * Cell 42 is the highest index the 43-cell array allows, and it produces the final action bar
     * string.
     */
    private static String replaceSecondPlaceholder(Object message, Object placeholder, Object value) {
        CallSiteCache cache = CallSiteCache.cells.get(42);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(42, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", threeObjectsStringType()), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(42, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) cache.get()).getTarget().invokeExact(message, placeholder, value);
        } catch (Throwable $escape) {
            throw CallSiteCache.pass($escape);
        }
    }
}
