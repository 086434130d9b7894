/*
 * Defines two protobuf enum types, error_code and system_event, that convert between the integer
 * numbers carried in messages and named constants, and it builds the file descriptor that gives
 * these enums reflective type information. forNumber turns a number into a constant and returns
 * null for numbers not listed, and getNumber goes the other way. The value maps expose forNumber
 * to the protobuf runtime. Descriptor-based lookups need the static block at the end to have built
 * the file descriptor, and they find each enum type by position: error_code first, system_event
 * second.
 */
package services.singularity.singularitysmartlocksdk.internal.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;

public final class ProtoErrorCodeType {
  /**
   * Never instantiated; the class only holds static members and nested enums.
   */
  private ProtoErrorCodeType() {}
  /**
   * Delegates to the lite overload, since ExtensionRegistry is a subclass of
   * ExtensionRegistryLite.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }

  /**
   * The body is empty, so registering adds nothing to the registry.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
  /**
   * The order of the constants matters: getValueDescriptor and valueOf(descriptor) match them to
   * descriptor entries by ordinal. NONE is 0, and the other numbers run from 150 to 255 with gaps.
   */
  public enum error_code
      implements Internal.EnumLite {
    NONE(0),
    UNDEFINED(255),
    ESP_UNAVAILABLE(254),
    TRANSPORT_BUFFER_OVERFLOW(250),
    TRANSPORT_SLIP_FAIL(249),
    TRANSPORT_BUSY(248),
    BLE_REMOTE_BASEUNLOCKKEY_INVALID(240),
    BLE_REMOTE_INACTIVE(239),
    OAC_LENGTH_FAIL(225),
    OAC_INVALID(224),
    OAC_TIME_EXPIRED(223),
    OAC_FORCE_EXPIRED(222),
    RFID_INVALID(210),
    RFID_INACTIVE(209),
    COMMAND_TOKEN_GENERATE_FAIL(200),
    COMMAND_TOKEN_MISMATCH(199),
    COMMAND_DECODING_FAIL(198),
    COMMAND_INVALID_PARAMETER(197),
    COMMAND_FAIL(196),
    LOCK_GOAD_TIMEOUT(180),
    LOCK_ESWD_TIMEOUT(179),
    LOCK_INVALID_KEY(178),
    LOCK_PROXIMITY_FAIL(177),
    LOCK_TEMPERATURE_HIGH(176),
    LOCK_TEMPERATURE_FAIL(175),
    KEYPAD_PASSWORD_TIMEOUT(150),
    ;

    static {
      // Enum static initializers run after all constants exist, so the map and the VALUES snapshot
      // can be built here. The map delegates to forNumber and so returns null for unknown numbers.
      internalValueMap = new Internal.EnumLiteMap<error_code>() {
        @Override
        public error_code findValueByNumber(int number) {
          return error_code.forNumber(number);
        }
      };
      VALUES = values();
    }

    /**
     * The numbers again as compile-time int constants, which can serve as switch case labels where
     * the enum cannot.
     */
    public static final int NONE_VALUE = 0;
    public static final int UNDEFINED_VALUE = 255;
    public static final int ESP_UNAVAILABLE_VALUE = 254;
    public static final int TRANSPORT_BUFFER_OVERFLOW_VALUE = 250;
    public static final int TRANSPORT_SLIP_FAIL_VALUE = 249;
    public static final int TRANSPORT_BUSY_VALUE = 248;
    public static final int BLE_REMOTE_BASEUNLOCKKEY_INVALID_VALUE = 240;
    public static final int BLE_REMOTE_INACTIVE_VALUE = 239;
    public static final int OAC_LENGTH_FAIL_VALUE = 225;
    public static final int OAC_INVALID_VALUE = 224;
    public static final int OAC_TIME_EXPIRED_VALUE = 223;
    public static final int OAC_FORCE_EXPIRED_VALUE = 222;
    public static final int RFID_INVALID_VALUE = 210;
    public static final int RFID_INACTIVE_VALUE = 209;
    public static final int COMMAND_TOKEN_GENERATE_FAIL_VALUE = 200;
    public static final int COMMAND_TOKEN_MISMATCH_VALUE = 199;
    public static final int COMMAND_DECODING_FAIL_VALUE = 198;
    public static final int COMMAND_INVALID_PARAMETER_VALUE = 197;
    public static final int COMMAND_FAIL_VALUE = 196;
    public static final int LOCK_GOAD_TIMEOUT_VALUE = 180;
    public static final int LOCK_ESWD_TIMEOUT_VALUE = 179;
    public static final int LOCK_INVALID_KEY_VALUE = 178;
    public static final int LOCK_PROXIMITY_FAIL_VALUE = 177;
    public static final int LOCK_TEMPERATURE_HIGH_VALUE = 176;
    public static final int LOCK_TEMPERATURE_FAIL_VALUE = 175;
    public static final int KEYPAD_PASSWORD_TIMEOUT_VALUE = 150;


    @Override
    public final int getNumber() {
      return value;
    }

    @java.lang.Deprecated
    public static error_code valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Maps a number to its constant, so 178 gives LOCK_INVALID_KEY. Any number not listed, such as
     * 1 or 151, gives null rather than an exception, and callers must handle that.
     */
    public static error_code forNumber(int value) {
      switch (value) {
        case 0: return NONE;
        case 255: return UNDEFINED;
        case 254: return ESP_UNAVAILABLE;
        case 250: return TRANSPORT_BUFFER_OVERFLOW;
        case 249: return TRANSPORT_SLIP_FAIL;
        case 248: return TRANSPORT_BUSY;
        case 240: return BLE_REMOTE_BASEUNLOCKKEY_INVALID;
        case 239: return BLE_REMOTE_INACTIVE;
        case 225: return OAC_LENGTH_FAIL;
        case 224: return OAC_INVALID;
        case 223: return OAC_TIME_EXPIRED;
        case 222: return OAC_FORCE_EXPIRED;
        case 210: return RFID_INVALID;
        case 209: return RFID_INACTIVE;
        case 200: return COMMAND_TOKEN_GENERATE_FAIL;
        case 199: return COMMAND_TOKEN_MISMATCH;
        case 198: return COMMAND_DECODING_FAIL;
        case 197: return COMMAND_INVALID_PARAMETER;
        case 196: return COMMAND_FAIL;
        case 180: return LOCK_GOAD_TIMEOUT;
        case 179: return LOCK_ESWD_TIMEOUT;
        case 178: return LOCK_INVALID_KEY;
        case 177: return LOCK_PROXIMITY_FAIL;
        case 176: return LOCK_TEMPERATURE_HIGH;
        case 175: return LOCK_TEMPERATURE_FAIL;
        case 150: return KEYPAD_PASSWORD_TIMEOUT;
        default: return null;
      }
    }

    public static Internal.EnumLiteMap<error_code>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final Internal.EnumLiteMap<
        error_code> internalValueMap;
    public final Descriptors.EnumValueDescriptor getValueDescriptor() {
      // Depends on the ordinal equalling the value's position in the descriptor. Reordering the
      // constants without matching the descriptor data would return the wrong descriptor.
      return getDescriptor().getValues().get(ordinal());
    }
    public final Descriptors.EnumDescriptor getDescriptorForType() {
      return getDescriptor();
    }
    public static final Descriptors.EnumDescriptor getDescriptor() {
      // Index 0, because error_code is the first enum type in the file descriptor.
      return ProtoErrorCodeType.getDescriptor().getEnumTypes().get(0);
    }

    private static final error_code[] VALUES;

    /**
     * Rejects descriptors that belong to any other enum type, then indexes the values() snapshot
     * by the descriptor's position, which relies on the same ordering as getValueDescriptor.
     */
    public static error_code valueOf(
        Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      return VALUES[desc.getIndex()];
    }

    /**
     * The wire number, fixed at construction.
     */
    private final int value;

    private error_code(int value) {
      this.value = value;
    }
  }

  /**
   * Same structure as error_code. Its numbers run from 199 to 255, and no constant has the number
   * 0.
   */
  public enum system_event
      implements Internal.EnumLite {
    EVENT_UNDEFINED(255),
    ENTRY_BLE(250),
    ENTRY_REMOTE(249),
    ENTRY_OAC(248),
    ENTRY_RFID(247),
    ENTRY_NOAUTH(246),
    ENTRY_MASTERPASSWORD(245),
    EXIT_BLE(240),
    EXIT_REMOTE(239),
    EXIT_BUTTON(238),
    DOOR_OPEN(230),
    DOOR_CLOSE(229),
    NRF_START(220),
    NRF_STOP(219),
    NRF_HANDSHAKE_OK(218),
    ESP_START(210),
    ESP_STOP(209),
    BUS_LOCK(200),
    BUS_UNLOCK(199),
    ;

    static {
      internalValueMap = new Internal.EnumLiteMap<system_event>() {
        @Override
        public system_event findValueByNumber(int number) {
          return system_event.forNumber(number);
        }
      };
      VALUES = values();
    }

    public static final int EVENT_UNDEFINED_VALUE = 255;
    public static final int ENTRY_BLE_VALUE = 250;
    public static final int ENTRY_REMOTE_VALUE = 249;
    public static final int ENTRY_OAC_VALUE = 248;
    public static final int ENTRY_RFID_VALUE = 247;
    public static final int ENTRY_NOAUTH_VALUE = 246;
    public static final int ENTRY_MASTERPASSWORD_VALUE = 245;
    public static final int EXIT_BLE_VALUE = 240;
    public static final int EXIT_REMOTE_VALUE = 239;
    public static final int EXIT_BUTTON_VALUE = 238;
    public static final int DOOR_OPEN_VALUE = 230;
    public static final int DOOR_CLOSE_VALUE = 229;
    public static final int NRF_START_VALUE = 220;
    public static final int NRF_STOP_VALUE = 219;
    public static final int NRF_HANDSHAKE_OK_VALUE = 218;
    public static final int ESP_START_VALUE = 210;
    public static final int ESP_STOP_VALUE = 209;
    public static final int BUS_LOCK_VALUE = 200;
    public static final int BUS_UNLOCK_VALUE = 199;


    @Override
    public final int getNumber() {
      return value;
    }

    @java.lang.Deprecated
    public static system_event valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Maps a number to its constant, so 229 gives DOOR_CLOSE. Unlisted numbers such as 0 or 231
     * give null.
     */
    public static system_event forNumber(int value) {
      switch (value) {
        case 255: return EVENT_UNDEFINED;
        case 250: return ENTRY_BLE;
        case 249: return ENTRY_REMOTE;
        case 248: return ENTRY_OAC;
        case 247: return ENTRY_RFID;
        case 246: return ENTRY_NOAUTH;
        case 245: return ENTRY_MASTERPASSWORD;
        case 240: return EXIT_BLE;
        case 239: return EXIT_REMOTE;
        case 238: return EXIT_BUTTON;
        case 230: return DOOR_OPEN;
        case 229: return DOOR_CLOSE;
        case 220: return NRF_START;
        case 219: return NRF_STOP;
        case 218: return NRF_HANDSHAKE_OK;
        case 210: return ESP_START;
        case 209: return ESP_STOP;
        case 200: return BUS_LOCK;
        case 199: return BUS_UNLOCK;
        default: return null;
      }
    }

    public static Internal.EnumLiteMap<system_event>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final Internal.EnumLiteMap<
        system_event> internalValueMap;
    public final Descriptors.EnumValueDescriptor getValueDescriptor() {
      // Matches constants to descriptor entries by ordinal, so the declaration order must follow
      // the descriptor data.
      return getDescriptor().getValues().get(ordinal());
    }
    public final Descriptors.EnumDescriptor getDescriptorForType() {
      return getDescriptor();
    }
    public static final Descriptors.EnumDescriptor getDescriptor() {
      // Index 1, because system_event is the second enum type in the file descriptor.
      return ProtoErrorCodeType.getDescriptor().getEnumTypes().get(1);
    }

    private static final system_event[] VALUES;

    /**
     * Throws for descriptors of other enum types, then returns the constant at the descriptor's
     * index in the values() snapshot.
     */
    public static system_event valueOf(
        Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      return VALUES[desc.getIndex()];
    }

    private final int value;

    /**
     * Stores the number that getNumber returns.
     */
    private system_event(int value) {
      this.value = value;
    }
  }

  public static Descriptors.FileDescriptor getDescriptor() {
    // Returns the descriptor built in the static block below. Class initialization runs that block
    // before any static method can be called.
    return descriptor;
  }

  /**
   * Assigned once, in the static block.
   */
  private static Descriptors.FileDescriptor descriptor;
  static {
    // Serialized descriptor data split across concatenated string literals. It has to agree with
    // the enum declarations above, because descriptor lookups index into it by position.
    String[] descriptorData = {
      "\n\030ProtoErrorCodeType.proto\022\tlockproto*\217\005" +
      "\n\nerror_code\022\010\n\004NONE\020\000\022\016\n\tUNDEFINED\020\377\001\022\024" +
      "\n\017ESP_UNAVAILABLE\020\376\001\022\036\n\031TRANSPORT_BUFFER" +
      "_OVERFLOW\020\372\001\022\030\n\023TRANSPORT_SLIP_FAIL\020\371\001\022\023" +
      "\n\016TRANSPORT_BUSY\020\370\001\022%\n BLE_REMOTE_BASEUN" +
      "LOCKKEY_INVALID\020\360\001\022\030\n\023BLE_REMOTE_INACTIV" +
      "E\020\357\001\022\024\n\017OAC_LENGTH_FAIL\020\341\001\022\020\n\013OAC_INVALI" +
      "D\020\340\001\022\025\n\020OAC_TIME_EXPIRED\020\337\001\022\026\n\021OAC_FORCE" +
      "_EXPIRED\020\336\001\022\021\n\014RFID_INVALID\020\322\001\022\022\n\rRFID_I" +
      "NACTIVE\020\321\001\022 \n\033COMMAND_TOKEN_GENERATE_FAI" +
      "L\020\310\001\022\033\n\026COMMAND_TOKEN_MISMATCH\020\307\001\022\032\n\025COM" +
      "MAND_DECODING_FAIL\020\306\001\022\036\n\031COMMAND_INVALID" +
      "_PARAMETER\020\305\001\022\021\n\014COMMAND_FAIL\020\304\001\022\026\n\021LOCK" +
      "_GOAD_TIMEOUT\020\264\001\022\026\n\021LOCK_ESWD_TIMEOUT\020\263\001" +
      "\022\025\n\020LOCK_INVALID_KEY\020\262\001\022\030\n\023LOCK_PROXIMIT" +
      "Y_FAIL\020\261\001\022\032\n\025LOCK_TEMPERATURE_HIGH\020\260\001\022\032\n" +
      "\025LOCK_TEMPERATURE_FAIL\020\257\001\022\034\n\027KEYPAD_PASS" +
      "WORD_TIMEOUT\020\226\001*\337\002\n\014system_event\022\024\n\017EVEN" +
      "T_UNDEFINED\020\377\001\022\016\n\tENTRY_BLE\020\372\001\022\021\n\014ENTRY_" +
      "REMOTE\020\371\001\022\016\n\tENTRY_OAC\020\370\001\022\017\n\nENTRY_RFID\020" +
      "\367\001\022\021\n\014ENTRY_NOAUTH\020\366\001\022\031\n\024ENTRY_MASTERPAS" +
      "SWORD\020\365\001\022\r\n\010EXIT_BLE\020\360\001\022\020\n\013EXIT_REMOTE\020\357" +
      "\001\022\020\n\013EXIT_BUTTON\020\356\001\022\016\n\tDOOR_OPEN\020\346\001\022\017\n\nD" +
      "OOR_CLOSE\020\345\001\022\016\n\tNRF_START\020\334\001\022\r\n\010NRF_STOP" +
      "\020\333\001\022\025\n\020NRF_HANDSHAKE_OK\020\332\001\022\016\n\tESP_START\020" +
      "\322\001\022\r\n\010ESP_STOP\020\321\001\022\r\n\010BUS_LOCK\020\310\001\022\017\n\nBUS_" +
      "UNLOCK\020\307\001BQ\n;services.singularity.singul" +
      "aritysmartlocksdk.internal.protoB\022ProtoE" +
      "rrorCodeType"
    };
    // Built with an empty dependency array, so the descriptor refers to no other proto file.
    descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] { });
  }
}
