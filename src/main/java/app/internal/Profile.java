/*
 * Message holding a presence bit field, an active flag, a name and a repeated list of Item
 * messages; only the name has a getter. dispatch answers numbered requests with new instances,
 * builders, schema info naming Item.class, the default instance or a lazily created parser. The
 * static block registers the default instance that builders start from.
 */
package app.internal;

public final class Profile extends GeneratedMessage<
    Profile, Profile.ProfileBuilder> implements MessageLiteOrBuilder {
  private int bitField0_;
  private boolean active_;
  private String name_;
  private ProtobufList<Item> item_;
  private static final Profile DEFAULT_INSTANCE;
  private static volatile Parser<Profile> PARSER;

  public Profile() {
    name_ = "";
    // Starts on the shared empty list, cast through the raw type to fit the element type.
    item_ = (ProtobufList<Item>) (ProtobufList) ArrayBackedList.EMPTY;
  }

  public String getName() {
    return this.name_;
  }

  public static Profile getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  public final Object dispatch(int method) {
    switch (MethodSwitch.cases[method - 1]) {
      case 1:
        return new Profile();
      case 2:
        return new ProfileBuilder();
      case 3:
        Object[] objects={"","","",Item.class,""};
        String info="";
        return new SchemaInfo(DEFAULT_INSTANCE, info, objects);
      case 4:
        return DEFAULT_INSTANCE;
      case 5:
        // Double-checked under the class lock so only one parser is built; PARSER is volatile for
        // visibility.
        Parser<Profile> parser = PARSER;
        if (parser == null) {
          synchronized (Profile.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new GeneratedMessage.ParserImpl<>();
              PARSER = parser;
            }
          }
        }
        return parser;
      case 6:
        return Byte.valueOf((byte) 1);
      case 7:
        return null;
    }
    throw new UnsupportedOperationException();
  }

  static {
    Profile profile = new Profile();
    DEFAULT_INSTANCE = profile;
    GeneratedMessage.registerDefaultInstance(Profile.class, profile);
  }

  public static final class ProfileBuilder extends GeneratedMessage.MessageBuilder<
      Profile, ProfileBuilder> implements MessageLiteOrBuilder {
    public ProfileBuilder() {
      super(Profile.getDefaultInstance());
    }
  }

}
