/*
 * Message type with version, settings, details and enabled fields. Each setter records presence in
 * a bit field, so the has-methods can tell a set field from its default. A shared default
 * instance, registered at class load, seeds builders and is returned by newMessage, which also
 * hands out a lazily built parser.
 */
package app.internal;

public final class SettingsMessage extends GeneratedMessage<SettingsMessage, SettingsMessage.Builder> implements MessageLiteOrBuilder {
    private static final SettingsMessage DEFAULT_INSTANCE;
    private static volatile Parser<SettingsMessage> parser;
    /**
     * Presence bits are 1 for version, 2 for settings, 4 for details and 8 for enabled. For
     * example, setVersion followed by setEnabled leaves the field at 9.
     */
    private int bitField;
    private boolean enabled;
    private DataMessage details;
    private DataMessage settings;
    private int version;

    static {
        SettingsMessage searchParameters = new SettingsMessage();
        DEFAULT_INSTANCE = searchParameters;
        GeneratedMessage.registerDefaultInstance(SettingsMessage.class, searchParameters);
    }

    @Override
    public final Object newMessage(int type) {
        // The type argument must be at least 1, since it is shifted down by one to index the
        // switch table.
        switch (MethodSwitchMap.indices[type - 1]) {
            case 1:
                return new SettingsMessage();
            case 2:
                return new Builder();
            case 3:
                Object[] objects = {"", "", "", "", ""};
                SettingsMessage defaultInstance = DEFAULT_INSTANCE;
                return new RawMessageInfo(defaultInstance, "", objects);
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                Parser<SettingsMessage> parser = SettingsMessage.parser;
                // Uses double-checked locking. Because the field is volatile, the unlocked read
                // sees a fully built parser, and the second check under the class lock keeps two
                // threads from each creating one.
                if (parser == null) {
                    synchronized (SettingsMessage.class) {
                        parser = SettingsMessage.parser;
                        if (parser == null) {
                            parser = new GeneratedMessage.ParserImpl<>();
                            SettingsMessage.parser = parser;
                        }
                    }
                }
                return parser;
            case 6:
                return (byte) 1;
            case 7:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Use {@link SettingsMessage#newBuilder()} to construct.
     */
    public static final class Builder extends GeneratedMessage.MessageBuilder<SettingsMessage, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(SettingsMessage.DEFAULT_INSTANCE);
        }
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static SettingsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final int getVersion() {
        return this.version;
    }

    /**
     * Setters are static and write directly into the given message.
     */
    public static void setVersion(SettingsMessage message, int value) {
        message.bitField |= 1;
        message.version = value;
    }

    public final DataMessage getSettings() {
        DataMessage settings = this.settings;
        // An unset message field reads as the DataMessage default instance, never as null.
        return settings == null ? DataMessage.getDefaultInstance() : settings;
    }

    public static void setSettings(SettingsMessage message, DataMessage value) {
        message.settings = value;
        message.bitField |= 2;
    }

    public final DataMessage getDetails() {
        DataMessage details = this.details;
        return details == null ? DataMessage.getDefaultInstance() : details;
    }

    public static void setDetails(SettingsMessage message, DataMessage value) {
        // Throws NullPointerException on a null value before any field or bit changes.
        value.getClass();
        message.details = value;
        message.bitField |= 4;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public static void setEnabled(SettingsMessage message, boolean value) {
        message.bitField |= 8;
        message.enabled = value;
    }

    /**
     * This can be true while getVersion returns 0, if 0 was set explicitly.
     */
    public final boolean hasVersion() {
        return (this.bitField & 1) != 0;
    }

    public final boolean hasEnabled() {
        return (this.bitField & 8) != 0;
    }

    public final boolean hasDetails() {
        return (this.bitField & 4) != 0;
    }
}
