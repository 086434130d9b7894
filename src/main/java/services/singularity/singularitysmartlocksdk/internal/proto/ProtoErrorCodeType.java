package services.singularity.singularitysmartlocksdk.internal.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;

public final class ProtoErrorCodeType {
  private ProtoErrorCodeType() {}
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }

  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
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
      internalValueMap = new Internal.EnumLiteMap<error_code>() {
        @Override
        public error_code findValueByNumber(int number) {
          return error_code.forNumber(number);
        }
      };
      VALUES = values();
    }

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
      return getDescriptor().q().get(ordinal());
    }
    public final Descriptors.EnumDescriptor getDescriptorForType() {
      return getDescriptor();
    }
    public static final Descriptors.EnumDescriptor getDescriptor() {
      return ProtoErrorCodeType.getDescriptor().q().get(0);
    }

    private static final error_code[] VALUES;

    public static error_code valueOf(
        Descriptors.EnumValueDescriptor desc) {
      if (desc.o() != getDescriptor()) {
        throw new IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      return VALUES[desc.l()];
    }

    private final int value;

    private error_code(int value) {
      this.value = value;
    }
  }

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
      return getDescriptor().q().get(ordinal());
    }
    public final Descriptors.EnumDescriptor getDescriptorForType() {
      return getDescriptor();
    }
    public static final Descriptors.EnumDescriptor getDescriptor() {
      return ProtoErrorCodeType.getDescriptor().q().get(1);
    }

    private static final system_event[] VALUES;

    public static system_event valueOf(
        Descriptors.EnumValueDescriptor desc) {
      if (desc.o() != getDescriptor()) {
        throw new IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      return VALUES[desc.l()];
    }

    private final int value;

    private system_event(int value) {
      this.value = value;
    }
  }

  public static Descriptors.FileDescriptor getDescriptor() {
    return descriptor;
  }

  private static Descriptors.FileDescriptor descriptor;
  static {
    String[] descriptorData = {
      ""
    };
    descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] { });
  }
}
