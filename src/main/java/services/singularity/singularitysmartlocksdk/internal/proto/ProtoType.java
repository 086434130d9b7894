/*
 * Defines three protocol buffer enums that map Java constants to and from wire numbers:
 * unlocktype, sysconfig and sysconfig_esp. Each enum turns an int into a constant through a switch
 * in forNumber, which returns null for numbers it does not list. A map object wraps that same
 * lookup for the protobuf runtime. The descriptor methods reach into one file descriptor that is
 * parsed from an embedded serialized string when the class loads. They pick their enum by position
 * (0, 1, 2) and pick a value by ordinal, so the declaration order here must match the order inside
 * that descriptor.
 */
package services.singularity.singularitysmartlocksdk.internal.proto;

/**
 * Holds only static members and nested enums; the outer class is never instantiated and exists to
 * carry the shared file descriptor.
 */
public final class ProtoType {
    /**
     * A private constructor blocks instantiation, since every member is static.
     */
    private ProtoType() { }

    /**
     * Nine unlock sources numbered 1 to 8 plus 255. Because 255 is not contiguous, the ordinal and
     * the wire number differ for the last constant: UNLOCK_TYPE_NONE has ordinal 8 but number 255.
     */
    public enum unlocktype implements com.google.protobuf.Internal.EnumLite {
        /**
         * The number in parentheses is the wire value stored in the value field. It is independent
         * of declaration position, which only sets the ordinal.
         */
        UNLOCK_TYPE_ENTRY_BLE(1),
        UNLOCK_TYPE_EXIT_BLE(2),
        UNLOCK_TYPE_ENTRY_REMOTE(3),
        UNLOCK_TYPE_EXIT_REMOTE(4),
        UNLOCK_TYPE_ENTRY_OAC(5),
        UNLOCK_TYPE_ENTRY_RFID(6),
        UNLOCK_TYPE_ENTRY_NOAUTH(7),
        UNLOCK_TYPE_EXIT_BUTTON(8),
        /**
         * Number 255 breaks the 1-to-8 run, so any code that assumes number equals ordinal plus
         * one fails here. forNumber lists 255 as its own case for that reason.
         */
        UNLOCK_TYPE_NONE(255),
        /**
         * The lone semicolon ends the constant list so that fields and methods can follow in the
         * enum body.
         */
        ;

        /**
         * <code>UNLOCK_TYPE_ENTRY_BLE = 1;</code>
         */
        public static final int UNLOCK_TYPE_ENTRY_BLE_VALUE = 1;
        /**
         * <code>UNLOCK_TYPE_EXIT_BLE = 2;</code>
         */
        public static final int UNLOCK_TYPE_EXIT_BLE_VALUE = 2;
        /**
         * <code>UNLOCK_TYPE_ENTRY_REMOTE = 3;</code>
         */
        public static final int UNLOCK_TYPE_ENTRY_REMOTE_VALUE = 3;
        /**
         * <code>UNLOCK_TYPE_EXIT_REMOTE = 4;</code>
         */
        public static final int UNLOCK_TYPE_EXIT_REMOTE_VALUE = 4;
        /**
         * <code>UNLOCK_TYPE_ENTRY_OAC = 5;</code>
         */
        public static final int UNLOCK_TYPE_ENTRY_OAC_VALUE = 5;
        /**
         * <code>UNLOCK_TYPE_ENTRY_RFID = 6;</code>
         */
        public static final int UNLOCK_TYPE_ENTRY_RFID_VALUE = 6;
        /**
         * <code>UNLOCK_TYPE_ENTRY_NOAUTH = 7;</code>
         */
        public static final int UNLOCK_TYPE_ENTRY_NOAUTH_VALUE = 7;
        /**
         * <code>UNLOCK_TYPE_EXIT_BUTTON = 8;</code>
         */
        public static final int UNLOCK_TYPE_EXIT_BUTTON_VALUE = 8;
        /**
         * <code>UNLOCK_TYPE_NONE = 255;</code>
         */
        public static final int UNLOCK_TYPE_NONE_VALUE = 255;


        /**
         * Returns the wire number, not the ordinal; for UNLOCK_TYPE_EXIT_BUTTON both happen to be
         * 8 and 7 respectively, so the two must not be swapped.
         */
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static unlocktype valueOf(int value) {
            // Kept only as a deprecated alias; it forwards unchanged, so it also yields null for
            // unknown numbers.
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static unlocktype forNumber(int value) {
            // Any number outside the listed cases, such as 0, 9 or 254, falls to default and
            // yields null rather than throwing. Callers decoding data from a device must therefore
            // check for null before using the result.
            switch (value) {
                case 1: return UNLOCK_TYPE_ENTRY_BLE;
                case 2: return UNLOCK_TYPE_EXIT_BLE;
                case 3: return UNLOCK_TYPE_ENTRY_REMOTE;
                case 4: return UNLOCK_TYPE_EXIT_REMOTE;
                case 5: return UNLOCK_TYPE_ENTRY_OAC;
                case 6: return UNLOCK_TYPE_ENTRY_RFID;
                case 7: return UNLOCK_TYPE_ENTRY_NOAUTH;
                case 8: return UNLOCK_TYPE_EXIT_BUTTON;
                case 255: return UNLOCK_TYPE_NONE;
                default: return null;
            }
        }

        /**
         * Hands the protobuf runtime the shared lookup object it uses to resolve numbers while
         * parsing fields of this enum type.
         */
        public static com.google.protobuf.Internal.EnumLiteMap<unlocktype>
        internalGetValueMap() {
            return internalValueMap;
        }
        /**
         * A single static instance is created once per enum class. Its only behaviour is to
         * delegate to forNumber, so unknown numbers produce null here too.
         */
        private static final com.google.protobuf.Internal.EnumLiteMap<
                unlocktype> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<unlocktype>() {
                    public unlocktype findValueByNumber(int number) {
                        return unlocktype.forNumber(number);
                    }
                };

        /**
         * Maps the constant to its descriptor entry by ordinal. For example, UNLOCK_TYPE_NONE has
         * ordinal 8 and so gets the ninth value in the descriptor list, which is correct only
         * while the Java order matches the descriptor order.
         */
        public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }
        /**
         * The instance form of getDescriptor, which lets code holding a constant reach the enum's
         * type descriptor without naming the enum class.
         */
        public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }
        /**
         * Resolves through the outer class's file descriptor, so the first call forces that
         * descriptor to be parsed if it has not been already.
         */
        public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
            // Index 0 selects the first enum type in the file descriptor; reordering the enum
            // types in the serialized data would bind this enum to the wrong descriptor.
            return ProtoType.getDescriptor().getEnumTypes().get(0);
        }

        /**
         * Caches the array once, because values() returns a fresh copy on every call and valueOf
         * below would otherwise allocate on each lookup.
         */
        private static final unlocktype[] VALUES = values();

        /**
         * Converts a descriptor entry back into a constant; unlike forNumber it throws rather than
         * returning null when given the wrong input.
         */
        public static unlocktype valueOf(
                com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
            // Uses an identity comparison, which works because each enum type has exactly one
            // descriptor object reached through the shared file descriptor; a descriptor from
            // another enum is rejected.
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            // The descriptor index is the value's position within its enum, which equals the Java
            // ordinal. For example, index 8 gives UNLOCK_TYPE_NONE even though its wire number is
            // 255.
            return VALUES[desc.getIndex()];
        }

        /**
         * The immutable wire number is set once by the constructor and returned by getNumber.
         */
        private final int value;

        /**
         * Enum constructors are implicitly private; each constant passes its wire number in here.
         */
        private unlocktype(int value) {
            this.value = value;
        }
    }

    /**
     * Forty-eight configuration keys numbered contiguously from 1 to 48, so here the ordinal is
     * always the number minus one. For example, BLE_NAME_PREFIX has ordinal 0 and number 1, and
     * MAC has ordinal 47 and number 48.
     */
    public enum sysconfig implements com.google.protobuf.Internal.EnumLite {
        /**
         * Declaration order must stay aligned with the descriptor because getValueDescriptor and
         * valueOf(desc) index by ordinal.
         */
        BLE_NAME_PREFIX(1),
        MASTER_PASSWORD(2),
        KEY_BASE_UNLOCK(3),
        KEY_AES_COMMUNICATION(4),
        KEY_AES_UNLOCK(5),
        KEY_OAC(6),
        TZ_POLARITY(7),
        TZ_HOUR(8),
        TZ_MIN(9),
        BAC(10),
        BTS(11),
        AITH(12),
        BPS(13),
        EA(14),
        GOA(15),
        GOAD(16),
        UD(17),
        UFD(18),
        TSD(19),
        TSI(20),
        TSC(21),
        PSWD(22),
        ESWD(23),
        TEMP_MIN_I(24),
        TEMP_MAX_I(25),
        TEMP_THRESHOLD_I(26),
        WDT(27),
        HARDWARE_VERSION(28),
        SOFTWARE_VERSION_MAJOR(29),
        BOOTLOADER_VERSION(30),
        COMPILE_DATE(31),
        COMPILE_TIME(32),
        GIT_HASH(33),
        SOFTWARE_VERSION_MINOR(34),
        API_VERSION(35),
        SYSCONFIG_VERSION(36),
        RFID_VERSION(37),
        OAC_VERSION(38),
        LOG_VERSION(39),
        SCANRESPONSE_VERSION(40),
        RESTART_PASSWORD(41),
        LRD(42),
        PTD(43),
        TEMP_MIN_F(44),
        TEMP_MAX_F(45),
        TEMP_THRESHOLD_F(46),
        KEY_AES_COMMUNICATION_ESP(47),
        /**
         * Last key, number 48. A new key appended after it needs a matching case in forNumber and
         * a matching entry in the descriptor data.
         */
        MAC(48),
        ;

        /**
         * <code>BLE_NAME_PREFIX = 1;</code>
         */
        public static final int BLE_NAME_PREFIX_VALUE = 1;
        /**
         * <code>MASTER_PASSWORD = 2;</code>
         */
        public static final int MASTER_PASSWORD_VALUE = 2;
        /**
         * <code>KEY_BASE_UNLOCK = 3;</code>
         */
        public static final int KEY_BASE_UNLOCK_VALUE = 3;
        /**
         * <code>KEY_AES_COMMUNICATION = 4;</code>
         */
        public static final int KEY_AES_COMMUNICATION_VALUE = 4;
        /**
         * <code>KEY_AES_UNLOCK = 5;</code>
         */
        public static final int KEY_AES_UNLOCK_VALUE = 5;
        /**
         * <code>KEY_OAC = 6;</code>
         */
        public static final int KEY_OAC_VALUE = 6;
        /**
         * <code>TZ_POLARITY = 7;</code>
         */
        public static final int TZ_POLARITY_VALUE = 7;
        /**
         * <code>TZ_HOUR = 8;</code>
         */
        public static final int TZ_HOUR_VALUE = 8;
        /**
         * <code>TZ_MIN = 9;</code>
         */
        public static final int TZ_MIN_VALUE = 9;
        /**
         * <code>BAC = 10;</code>
         */
        public static final int BAC_VALUE = 10;
        /**
         * <code>BTS = 11;</code>
         */
        public static final int BTS_VALUE = 11;
        /**
         * <code>AITH = 12;</code>
         */
        public static final int AITH_VALUE = 12;
        /**
         * <code>BPS = 13;</code>
         */
        public static final int BPS_VALUE = 13;
        /**
         * <code>EA = 14;</code>
         */
        public static final int EA_VALUE = 14;
        /**
         * <code>GOA = 15;</code>
         */
        public static final int GOA_VALUE = 15;
        /**
         * <code>GOAD = 16;</code>
         */
        public static final int GOAD_VALUE = 16;
        /**
         * <code>UD = 17;</code>
         */
        public static final int UD_VALUE = 17;
        /**
         * <code>UFD = 18;</code>
         */
        public static final int UFD_VALUE = 18;
        /**
         * <code>TSD = 19;</code>
         */
        public static final int TSD_VALUE = 19;
        /**
         * <code>TSI = 20;</code>
         */
        public static final int TSI_VALUE = 20;
        /**
         * <code>TSC = 21;</code>
         */
        public static final int TSC_VALUE = 21;
        /**
         * <code>PSWD = 22;</code>
         */
        public static final int PSWD_VALUE = 22;
        /**
         * <code>ESWD = 23;</code>
         */
        public static final int ESWD_VALUE = 23;
        /**
         * <code>TEMP_MIN_I = 24;</code>
         */
        public static final int TEMP_MIN_I_VALUE = 24;
        /**
         * <code>TEMP_MAX_I = 25;</code>
         */
        public static final int TEMP_MAX_I_VALUE = 25;
        /**
         * <code>TEMP_THRESHOLD_I = 26;</code>
         */
        public static final int TEMP_THRESHOLD_I_VALUE = 26;
        /**
         * <code>WDT = 27;</code>
         */
        public static final int WDT_VALUE = 27;
        /**
         * <code>HARDWARE_VERSION = 28;</code>
         */
        public static final int HARDWARE_VERSION_VALUE = 28;
        /**
         * <code>SOFTWARE_VERSION_MAJOR = 29;</code>
         */
        public static final int SOFTWARE_VERSION_MAJOR_VALUE = 29;
        /**
         * <code>BOOTLOADER_VERSION = 30;</code>
         */
        public static final int BOOTLOADER_VERSION_VALUE = 30;
        /**
         * <code>COMPILE_DATE = 31;</code>
         */
        public static final int COMPILE_DATE_VALUE = 31;
        /**
         * <code>COMPILE_TIME = 32;</code>
         */
        public static final int COMPILE_TIME_VALUE = 32;
        /**
         * <code>GIT_HASH = 33;</code>
         */
        public static final int GIT_HASH_VALUE = 33;
        /**
         * <code>SOFTWARE_VERSION_MINOR = 34;</code>
         */
        public static final int SOFTWARE_VERSION_MINOR_VALUE = 34;
        /**
         * <code>API_VERSION = 35;</code>
         */
        public static final int API_VERSION_VALUE = 35;
        /**
         * <code>SYSCONFIG_VERSION = 36;</code>
         */
        public static final int SYSCONFIG_VERSION_VALUE = 36;
        /**
         * <code>RFID_VERSION = 37;</code>
         */
        public static final int RFID_VERSION_VALUE = 37;
        /**
         * <code>OAC_VERSION = 38;</code>
         */
        public static final int OAC_VERSION_VALUE = 38;
        /**
         * <code>LOG_VERSION = 39;</code>
         */
        public static final int LOG_VERSION_VALUE = 39;
        /**
         * <code>SCANRESPONSE_VERSION = 40;</code>
         */
        public static final int SCANRESPONSE_VERSION_VALUE = 40;
        /**
         * <code>RESTART_PASSWORD = 41;</code>
         */
        public static final int RESTART_PASSWORD_VALUE = 41;
        /**
         * <code>LRD = 42;</code>
         */
        public static final int LRD_VALUE = 42;
        /**
         * <code>PTD = 43;</code>
         */
        public static final int PTD_VALUE = 43;
        /**
         * <code>TEMP_MIN_F = 44;</code>
         */
        public static final int TEMP_MIN_F_VALUE = 44;
        /**
         * <code>TEMP_MAX_F = 45;</code>
         */
        public static final int TEMP_MAX_F_VALUE = 45;
        /**
         * <code>TEMP_THRESHOLD_F = 46;</code>
         */
        public static final int TEMP_THRESHOLD_F_VALUE = 46;
        /**
         * <code>KEY_AES_COMMUNICATION_ESP = 47;</code>
         */
        public static final int KEY_AES_COMMUNICATION_ESP_VALUE = 47;
        /**
         * <code>MAC = 48;</code>
         */
        public static final int MAC_VALUE = 48;


        /**
         * Returns the wire number, which is one more than the ordinal for every constant in this
         * enum.
         */
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static sysconfig valueOf(int value) {
            // The deprecated alias forwards to forNumber and shares its null result for unlisted
            // numbers.
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static sysconfig forNumber(int value) {
            // Numbers 1 through 48 each map to one constant.
            switch (value) {
                case 1: return BLE_NAME_PREFIX;
                case 2: return MASTER_PASSWORD;
                case 3: return KEY_BASE_UNLOCK;
                case 4: return KEY_AES_COMMUNICATION;
                case 5: return KEY_AES_UNLOCK;
                case 6: return KEY_OAC;
                case 7: return TZ_POLARITY;
                case 8: return TZ_HOUR;
                case 9: return TZ_MIN;
                case 10: return BAC;
                case 11: return BTS;
                case 12: return AITH;
                case 13: return BPS;
                case 14: return EA;
                case 15: return GOA;
                case 16: return GOAD;
                case 17: return UD;
                case 18: return UFD;
                case 19: return TSD;
                case 20: return TSI;
                case 21: return TSC;
                case 22: return PSWD;
                case 23: return ESWD;
                case 24: return TEMP_MIN_I;
                case 25: return TEMP_MAX_I;
                case 26: return TEMP_THRESHOLD_I;
                case 27: return WDT;
                case 28: return HARDWARE_VERSION;
                case 29: return SOFTWARE_VERSION_MAJOR;
                case 30: return BOOTLOADER_VERSION;
                case 31: return COMPILE_DATE;
                case 32: return COMPILE_TIME;
                case 33: return GIT_HASH;
                case 34: return SOFTWARE_VERSION_MINOR;
                case 35: return API_VERSION;
                case 36: return SYSCONFIG_VERSION;
                case 37: return RFID_VERSION;
                case 38: return OAC_VERSION;
                case 39: return LOG_VERSION;
                case 40: return SCANRESPONSE_VERSION;
                case 41: return RESTART_PASSWORD;
                case 42: return LRD;
                case 43: return PTD;
                case 44: return TEMP_MIN_F;
                case 45: return TEMP_MAX_F;
                case 46: return TEMP_THRESHOLD_F;
                case 47: return KEY_AES_COMMUNICATION_ESP;
                case 48: return MAC;
                // Zero, negatives and anything from 49 upward give null, so a value read from a
                // newer device configuration with an unknown key is not rejected here but must be
                // handled by the caller.
                default: return null;
            }
        }

        /**
         * Returns the shared lookup the protobuf runtime uses when decoding this enum.
         */
        public static com.google.protobuf.Internal.EnumLiteMap<sysconfig>
        internalGetValueMap() {
            return internalValueMap;
        }
        /**
         * A single lazily-free static instance delegates every lookup to forNumber.
         */
        private static final com.google.protobuf.Internal.EnumLiteMap<
                sysconfig> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<sysconfig>() {
                    public sysconfig findValueByNumber(int number) {
                        return sysconfig.forNumber(number);
                    }
                };

        /**
         * Looks up the descriptor entry by ordinal; for MAC that is index 47.
         */
        public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }
        /**
         * Returns the same type descriptor as the static getDescriptor, for callers holding an
         * instance.
         */
        public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }
        /**
         * Resolves through the outer file descriptor, which is parsed at class load.
         */
        public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
            // Index 1 ties this enum to the second enum type in the file descriptor.
            return ProtoType.getDescriptor().getEnumTypes().get(1);
        }

        /**
         * Cached copy of the constants, indexed by descriptor position in valueOf below.
         */
        private static final sysconfig[] VALUES = values();

        /**
         * Reverse of getValueDescriptor; it throws for a foreign descriptor instead of returning
         * null.
         */
        public static sysconfig valueOf(
                com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
            // The identity check rejects descriptors belonging to the other two enums even when
            // their index would be in range.
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            // The descriptor index equals the ordinal, so for this enum it is the wire number
            // minus one.
            return VALUES[desc.getIndex()];
        }

        /**
         * Wire number assigned once per constant.
         */
        private final int value;

        /**
         * Called once per constant with its declared number.
         */
        private sysconfig(int value) {
            this.value = value;
        }
    }

    /**
     * Seven configuration keys numbered contiguously from 1 to 7, so the ordinal is the number
     * minus one: CONNECTION_STATUS is ordinal 0 and number 1, KEY_AES is ordinal 6 and number 7.
     */
    public enum sysconfig_esp implements com.google.protobuf.Internal.EnumLite {
        /**
         * The order must match the third enum type in the descriptor, for the same
         * ordinal-indexing reason as the other enums.
         */
        CONNECTION_STATUS(1),
        CONNECTION_RSSI(2),
        MAC_ADDRESS(3),
        IP_ADDRESS(4),
        MQTT_PING_INTERVAL(5),
        WIFI_CREDENTIAL(6),
        KEY_AES(7),
        ;

        /**
         * <code>CONNECTION_STATUS = 1;</code>
         */
        public static final int CONNECTION_STATUS_VALUE = 1;
        /**
         * <code>CONNECTION_RSSI = 2;</code>
         */
        public static final int CONNECTION_RSSI_VALUE = 2;
        /**
         * <code>MAC_ADDRESS = 3;</code>
         */
        public static final int MAC_ADDRESS_VALUE = 3;
        /**
         * <code>IP_ADDRESS = 4;</code>
         */
        public static final int IP_ADDRESS_VALUE = 4;
        /**
         * <code>MQTT_PING_INTERVAL = 5;</code>
         */
        public static final int MQTT_PING_INTERVAL_VALUE = 5;
        /**
         * <code>WIFI_CREDENTIAL = 6;</code>
         */
        public static final int WIFI_CREDENTIAL_VALUE = 6;
        /**
         * <code>KEY_AES = 7;</code>
         */
        public static final int KEY_AES_VALUE = 7;


        /**
         * Returns the wire number, not the ordinal.
         */
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static sysconfig_esp valueOf(int value) {
            // The deprecated alias delegates to forNumber.
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static sysconfig_esp forNumber(int value) {
            // Maps 1 through 7; every other number, including 0 and 8, falls to default.
            switch (value) {
                case 1: return CONNECTION_STATUS;
                case 2: return CONNECTION_RSSI;
                case 3: return MAC_ADDRESS;
                case 4: return IP_ADDRESS;
                case 5: return MQTT_PING_INTERVAL;
                case 6: return WIFI_CREDENTIAL;
                case 7: return KEY_AES;
                // A null result signals an unknown key; callers must check for it.
                default: return null;
            }
        }

        /**
         * Exposes the shared lookup for this enum to the protobuf runtime.
         */
        public static com.google.protobuf.Internal.EnumLiteMap<sysconfig_esp>
        internalGetValueMap() {
            return internalValueMap;
        }
        /**
         * Created once with the class; it only forwards to forNumber.
         */
        private static final com.google.protobuf.Internal.EnumLiteMap<
                sysconfig_esp> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<sysconfig_esp>() {
                    public sysconfig_esp findValueByNumber(int number) {
                        return sysconfig_esp.forNumber(number);
                    }
                };

        /**
         * Indexes the descriptor's value list by ordinal; KEY_AES maps to index 6.
         */
        public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }
        /**
         * The instance accessor for the type descriptor.
         */
        public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }
        /**
         * Depends on the outer file descriptor having been built.
         */
        public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
            // Index 2 selects the third enum type in the file descriptor.
            return ProtoType.getDescriptor().getEnumTypes().get(2);
        }

        /**
         * Cached array, so valueOf does not copy values() on each call.
         */
        private static final sysconfig_esp[] VALUES = values();

        /**
         * Converts a descriptor entry back to a constant after checking it belongs to this enum.
         */
        public static sysconfig_esp valueOf(
                com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
            // Identity comparison against this enum's single descriptor instance.
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            // The descriptor index is the ordinal, in range 0 to 6.
            return VALUES[desc.getIndex()];
        }

        /**
         * Wire number held by each constant.
         */
        private final int value;

        /**
         * Stores the number passed by each constant declaration.
         */
        private sysconfig_esp(int value) {
            this.value = value;
        }
    }


    /**
     * Gives every nested enum, and any other caller, the one shared file descriptor built at class
     * load.
     */
    public static com.google.protobuf.Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }
    /**
     * Built once in static initialization from the embedded serialized descriptor text, with an
     * empty dependency array because it imports no other descriptors. All descriptor methods of
     * the three enums read from this object. A parse failure here would surface as an error during
     * class initialization of ProtoType.
     */
    private static  com.google.protobuf.Descriptors.FileDescriptor
            descriptor =  com.google.protobuf.Descriptors.FileDescriptor
            .internalBuildGeneratedFileFrom(new String[] {
                    "\n\017ProtoType.proto\022\tlockproto*\205\002\n\nunlockt" +
                    "ype\022\031\n\025UNLOCK_TYPE_ENTRY_BLE\020\001\022\030\n\024UNLOCK" +
                    "_TYPE_EXIT_BLE\020\002\022\034\n\030UNLOCK_TYPE_ENTRY_RE" +
                    "MOTE\020\003\022\033\n\027UNLOCK_TYPE_EXIT_REMOTE\020\004\022\031\n\025U" +
                    "NLOCK_TYPE_ENTRY_OAC\020\005\022\032\n\026UNLOCK_TYPE_EN" +
                    "TRY_RFID\020\006\022\034\n\030UNLOCK_TYPE_ENTRY_NOAUTH\020\007" +
                    "\022\033\n\027UNLOCK_TYPE_EXIT_BUTTON\020\010\022\025\n\020UNLOCK_" +
                    "TYPE_NONE\020\377\001*\203\006\n\tsysconfig\022\023\n\017BLE_NAME_P" +
                    "REFIX\020\001\022\023\n\017MASTER_PASSWORD\020\002\022\023\n\017KEY_BASE" +
                    "_UNLOCK\020\003\022\031\n\025KEY_AES_COMMUNICATION\020\004\022\022\n\016" +
                    "KEY_AES_UNLOCK\020\005\022\013\n\007KEY_OAC\020\006\022\017\n\013TZ_POLA" +
                    "RITY\020\007\022\013\n\007TZ_HOUR\020\010\022\n\n\006TZ_MIN\020\t\022\007\n\003BAC\020\n" +
                    "\022\007\n\003BTS\020\013\022\010\n\004AITH\020\014\022\007\n\003BPS\020\r\022\006\n\002EA\020\016\022\007\n\003" +
                    "GOA\020\017\022\010\n\004GOAD\020\020\022\006\n\002UD\020\021\022\007\n\003UFD\020\022\022\007\n\003TSD\020" +
                    "\023\022\007\n\003TSI\020\024\022\007\n\003TSC\020\025\022\010\n\004PSWD\020\026\022\010\n\004ESWD\020\027\022" +
                    "\016\n\nTEMP_MIN_I\020\030\022\016\n\nTEMP_MAX_I\020\031\022\024\n\020TEMP_" +
                    "THRESHOLD_I\020\032\022\007\n\003WDT\020\033\022\024\n\020HARDWARE_VERSI" +
                    "ON\020\034\022\032\n\026SOFTWARE_VERSION_MAJOR\020\035\022\026\n\022BOOT" +
                    "LOADER_VERSION\020\036\022\020\n\014COMPILE_DATE\020\037\022\020\n\014CO" +
                    "MPILE_TIME\020 \022\014\n\010GIT_HASH\020!\022\032\n\026SOFTWARE_V" +
                    "ERSION_MINOR\020\"\022\017\n\013API_VERSION\020#\022\025\n\021SYSCO" +
                    "NFIG_VERSION\020$\022\020\n\014RFID_VERSION\020%\022\017\n\013OAC_" +
                    "VERSION\020&\022\017\n\013LOG_VERSION\020\'\022\030\n\024SCANRESPON" +
                    "SE_VERSION\020(\022\024\n\020RESTART_PASSWORD\020)\022\007\n\003LR" +
                    "D\020*\022\007\n\003PTD\020+\022\016\n\nTEMP_MIN_F\020,\022\016\n\nTEMP_MAX" +
                    "_F\020-\022\024\n\020TEMP_THRESHOLD_F\020.\022\035\n\031KEY_AES_CO" +
                    "MMUNICATION_ESP\020/\022\007\n\003MAC\0200*\226\001\n\rsysconfig" +
                    "_esp\022\025\n\021CONNECTION_STATUS\020\001\022\023\n\017CONNECTIO" +
                    "N_RSSI\020\002\022\017\n\013MAC_ADDRESS\020\003\022\016\n\nIP_ADDRESS\020" +
                    "\004\022\026\n\022MQTT_PING_INTERVAL\020\005\022\023\n\017WIFI_CREDEN" +
                    "TIAL\020\006\022\013\n\007KEY_AES\020\007BH\n;services.singular" +
                    "ity.singularitysmartlocksdk.internal.pro" +
                    "toB\tProtoType", },
                    new com.google.protobuf.Descriptors.FileDescriptor[0]);
    /**
     * The cast is needed to select the other overload. Without it, the more specific
     * ExtensionRegistry overload would be chosen again and the method would call itself without
     * end.
     */
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistry registry) {
        registerAllExtensions(
                (com.google.protobuf.ExtensionRegistryLite) registry);
    }
    /**
     * The empty body means nothing is registered; no extensions are declared alongside these
     * enums, so calling either overload has no effect.
     */
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }
}
