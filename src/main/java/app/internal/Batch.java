/*
 * Holds a message with a list of long values and an optional int flags field whose presence is bit
 * 0 of bitField0_. Static mutators write into a given instance, and accessors read the list and
 * the flag. dispatch answers numbered requests with a new instance, a builder, schema info, the
 * shared default instance or a lazily built parser. A static block creates and registers the
 * default instance that newBuilder and every builder start from.
 */
package app.internal;

import java.util.List;

public final class Batch extends GeneratedMessage<
    Batch, Batch.BatchBuilder> implements MessageLiteOrBuilder {
  /**
   * Bit 0 records that flags was set, so a stored 0 still reads as present.
   */
  private int bitField0_;
  private int flags_;
  private LongList value_;
  private static final Batch DEFAULT_INSTANCE;
  private static volatile Parser<Batch> PARSER;

  public Batch() {
    // Starts on the shared empty list, which addAllValue copies before the first append.
    value_ = LongListImpl.EMPTY;
  }

  // Copies the list before appending when the current one is not mutable.
  public static void addAllValue(Batch batch, Iterable values) {
    LongList value = batch.value_;
    if (!((BaseProtoList) value).isMutable) {
      batch.value_ = GeneratedMessage.mutableCopy(value);
    }
    // Appends into batch.value_, re-read after the possible copy rather than the stale local.
    ProtoLists.addAll(values, batch.value_);
  }

  public static void setFlags(Batch batch, int flags) {
    batch.bitField0_ |= 1;
    batch.flags_ = flags;
  }

  public List<Long> getValueList() {
    return this.value_;
  }

  public int size() {
    return ((LongListImpl) this.value_).count;
  }

  public long getValue(int index) {
    return ((LongListImpl) this.value_).getLong(index);
  }

  public boolean hasFlags() {
    return (this.bitField0_ & 1) != 0;
  }

  public int getFlags() {
    return this.flags_;
  }

  public static BatchBuilder newBuilder() {
    return (BatchBuilder) DEFAULT_INSTANCE.toBuilder();
  }

  public static Batch getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  public final Object dispatch(int method) {
    // The one-based code indexes the table, so method 1 reads cases[0]; table values outside 1 to
    // 7 reach the throw below.
    switch (BatchMethodSwitch.cases[method - 1]) {
      case 1:
        return new Batch();
      case 2:
        return new BatchBuilder();
      case 3:
        Object[] objects={"","",""};
        String info="";
        return new SchemaInfo(DEFAULT_INSTANCE, info, objects);
      case 4:
        return DEFAULT_INSTANCE;
      case 5:
        // Checked outside and again inside the lock so concurrent first calls build one parser;
        // the volatile field makes it visible to other threads.
        Parser<Batch> parser = PARSER;
        if (parser == null) {
          synchronized (Batch.class) {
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
    Batch batch = new Batch();
    DEFAULT_INSTANCE = batch;
    GeneratedMessage.registerDefaultInstance(Batch.class, batch);
  }

  public static final class BatchBuilder extends GeneratedMessage.MessageBuilder<
      Batch, BatchBuilder> implements MessageLiteOrBuilder {
    public BatchBuilder() {
      super(Batch.getDefaultInstance());
    }
  }

}
