/*
 * Message holding four repeated lists (rules, routes, tags and rule overrides) and an optional
 * enabled flag whose presence is bit 0 of bitField0_. The nested Rule, Route and Tag2 messages
 * share its shape: fields with a presence word, read-only getters, a dispatch method that answers
 * numbered requests, and a static block that creates and registers the default instance their
 * builders start from. Rule and Route pass stored ints through a helper and report a zero result
 * as 1, and Rule maps its mode by a fixed table.
 */
package app.internal;

import java.util.List;

public final class Settings extends GeneratedMessage<
    Settings, Settings.SettingsBuilder> implements MessageLiteOrBuilder {
  /**
   * Bit 0 marks enabled as set, so hasEnabled tells an explicit false from the default.
   */
  private int bitField0_;
  private ProtobufList<Rule> rule_;
  private ProtobufList<Route> route_;
  private ProtobufList<Tag2> tag_;
  private ProtobufList<Rule> ruleOverride_;
  private boolean enabled_;
  private static final Settings DEFAULT_INSTANCE;
  private static volatile Parser<Settings> PARSER;

  public Settings() {
    // All four lists start as the same shared empty list; each cast goes through the raw type
    // because the element types differ.
    rule_ = (ProtobufList<Rule>) (ProtobufList) ArrayBackedList.EMPTY;
    route_ = (ProtobufList<Route>) (ProtobufList) rule_;
    tag_ = (ProtobufList<Tag2>) (ProtobufList) route_;
    ruleOverride_ = (ProtobufList<Rule>) (ProtobufList) tag_;
  }

  public List<Tag2> getTagList() {
    return this.tag_;
  }

  public List<Rule> getRuleList() {
    return this.rule_;
  }

  public List<Route> getRouteList() {
    return this.route_;
  }

  public List<Rule> getRuleOverrideList() {
    return this.ruleOverride_;
  }

  public boolean hasEnabled() {
    return (this.bitField0_ & 1) != 0;
  }

  public boolean isEnabled() {
    return this.enabled_;
  }

  public static Settings getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Returns the same object as getDefaultInstance, so either name may be used.
   */
  public static Settings defaultInstance() {
    return DEFAULT_INSTANCE;
  }

  // The argument is a one-based method code, translated through the switch table.
  @Override
  public final Object dispatch(int method) {
    // For example, method 1 reads cases[0] and, if that holds 1, yields a new Settings.
    switch (MethodSwitch.cases[method - 1]) {
      case 1:
        return new Settings();
      case 2:
        return new SettingsBuilder();
      case 3:
        // The class entries Rule, Route, Tag2 and Rule follow the order of the four list fields.
        Object[] objects={"","",Rule.class,"",Route.class,"",Tag2.class,"","",Rule.class};
        String info="";
        return new SchemaInfo(DEFAULT_INSTANCE, info, objects);
      case 4:
        return DEFAULT_INSTANCE;
      case 5:
        // Checked before and inside the lock so concurrent first calls share one parser.
        Parser<Settings> parser = PARSER;
        if (parser == null) {
          synchronized (Settings.class) {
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
    // Codes that the table maps to no case end here.
    throw new UnsupportedOperationException();
  }

  static {
    // Built at class load, before any builder can ask for it.
    Settings settings = new Settings();
    DEFAULT_INSTANCE = settings;
    GeneratedMessage.registerDefaultInstance(Settings.class, settings);
  }

  public static final class SettingsBuilder extends GeneratedMessage.MessageBuilder<
      Settings, SettingsBuilder> implements MessageLiteOrBuilder {
    /**
     * Every builder starts from the shared default instance.
     */
    public SettingsBuilder() {
      super(Settings.getDefaultInstance());
    }
  }

  /**
   * Rule holds weight and mode ints, read through getters that never return 0.
   */
  public static final class Rule extends GeneratedMessage<
      Rule, Rule.RuleBuilder> implements MessageLiteOrBuilder {
    private int bitField0_;
    private int weight_;
    private int mode_;
    private static final Rule DEFAULT_INSTANCE;
    private static volatile Parser<Rule> PARSER;

    public Rule() {
    }

    public int getWeight() {
      // A zero result from the helper is reported as 1, so callers never see 0.
      int value = androidx.appcompat.widget.d_2.a(this.weight_);
      return value == 0 ? 1 : value;
    }

    // Stored values 0, 1 and 2 map to 1, 2 and 3; anything else falls back to 1.
    public int getMode() {
      int value;
      switch (this.mode_) {
        case 0:
          value = 1;
          break;
        case 1:
          value = 2;
          break;
        case 2:
          value = 3;
          break;
        default:
          value = 0;
      }
      if (value == 0) {
        value = 1;
      }
      return value;
    }

    public static Rule getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dispatch(int method) {
      // Uses the same one-based lookup through the shared MethodSwitch table as the outer message.
      switch (MethodSwitch.cases[method - 1]) {
        case 1:
          return new Rule();
        case 2:
          return new RuleBuilder();
        case 3:
          // Two verifiers, an enum one and a field one, sit among the schema entries.
          Object[] objects={"","",EnumVerifier.INSTANCE,"",FieldVerifier.INSTANCE};
          String info="";
          return new SchemaInfo(DEFAULT_INSTANCE, info, objects);
        case 4:
          return DEFAULT_INSTANCE;
        case 5:
          // Built lazily under Rule's own class lock, separate from the Settings parser.
          Parser<Rule> parser = PARSER;
          if (parser == null) {
            synchronized (Rule.class) {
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
      // Registered at class load so the builder constructor finds a default instance.
      Rule rule = new Rule();
      DEFAULT_INSTANCE = rule;
      GeneratedMessage.registerDefaultInstance(Rule.class, rule);
    }

    public static final class RuleBuilder extends GeneratedMessage.MessageBuilder<
        Rule, RuleBuilder> implements MessageLiteOrBuilder {
      public RuleBuilder() {
        super(Rule.getDefaultInstance());
      }
    }

  }

  /**
   * Route holds lower and upper ints, each read through the helper with a zero result reported as
   * 1.
   */
  public static final class Route extends GeneratedMessage<
      Route, Route.RouteBuilder> implements MessageLiteOrBuilder {
    private int bitField0_;
    private int lower_;
    private int upper_;
    private static final Route DEFAULT_INSTANCE;
    private static volatile Parser<Route> PARSER;

    public Route() {
    }

    public int getLower() {
      // For example, a helper result of 0 reads as 1, while 5 reads as 5.
      int value = androidx.appcompat.widget.d_2.a(this.lower_);
      return value == 0 ? 1 : value;
    }

    public int getUpper() {
      int value = androidx.appcompat.widget.d_2.a(this.upper_);
      return value == 0 ? 1 : value;
    }

    public static Route getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dispatch(int method) {
      switch (MethodSwitch.cases[method - 1]) {
        case 1:
          return new Route();
        case 2:
          return new RouteBuilder();
        case 3:
          // Unlike Rule, both verifier entries here are enum verifiers.
          Object[] objects={"","",EnumVerifier.INSTANCE,"",EnumVerifier.INSTANCE};
          String info="";
          return new SchemaInfo(DEFAULT_INSTANCE, info, objects);
        case 4:
          return DEFAULT_INSTANCE;
        case 5:
          // Same double-checked lazy creation, locked on Route.class.
          Parser<Route> parser = PARSER;
          if (parser == null) {
            synchronized (Route.class) {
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
      // Created and registered when Route loads, for RouteBuilder to start from.
      Route route = new Route();
      DEFAULT_INSTANCE = route;
      GeneratedMessage.registerDefaultInstance(Route.class, route);
    }

    public static final class RouteBuilder extends GeneratedMessage.MessageBuilder<
        Route, RouteBuilder> implements MessageLiteOrBuilder {
      public RouteBuilder() {
        super(Route.getDefaultInstance());
      }
    }

  }

  /**
   * Tag2 holds key and value strings, both set at construction; only the key has a getter.
   */
  public static final class Tag2 extends GeneratedMessage<
      Tag2, Tag2.TagBuilder> implements MessageLiteOrBuilder {
    private int bitField0_;
    private String key_;
    private String value_;
    private static final Tag2 DEFAULT_INSTANCE;
    private static volatile Parser<Tag2> PARSER;

    public Tag2() {
      // Set here, so getKey on a new tag returns an empty string rather than null.
      key_ = "";
      value_ = "";
    }

    public String getKey() {
      return this.key_;
    }

    public static Tag2 getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dispatch(int method) {
      // Codes are translated through the same shared table as the other messages here.
      switch (MethodSwitch.cases[method - 1]) {
        case 1:
          return new Tag2();
        case 2:
          return new TagBuilder();
        case 3:
          Object[] objects={"","",""};
          String info="";
          return new SchemaInfo(DEFAULT_INSTANCE, info, objects);
        case 4:
          return DEFAULT_INSTANCE;
        case 5:
          // Created lazily, only once, under the Tag2 class lock.
          Parser<Tag2> parser = PARSER;
          if (parser == null) {
            synchronized (Tag2.class) {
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
      // Default instance registered at class load and used by TagBuilder.
      Tag2 tag2 = new Tag2();
      DEFAULT_INSTANCE = tag2;
      GeneratedMessage.registerDefaultInstance(Tag2.class, tag2);
    }

    /**
     * TagBuilder is named without the 2 but builds Tag2.
     */
    public static final class TagBuilder extends GeneratedMessage.MessageBuilder<
        Tag2, TagBuilder> implements MessageLiteOrBuilder {
      public TagBuilder() {
        super(Tag2.getDefaultInstance());
      }
    }

  }

}
