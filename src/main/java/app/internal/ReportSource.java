/*
 * Exposes a session, metadata and payload blobs, a count, and a listener setter.
 */
package app.internal;

public interface ReportSource extends MessageLiteOrBuilder {

  Session getSession();
  Blob getMetadata();
  int getCount();
  Blob getPayload();

  void setListener(Listener listener);
}
