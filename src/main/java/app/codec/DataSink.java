/*
 * Receives keys and string, long or char values, one call per item.
 */
package app.codec;

public interface DataSink {
    public void writeKey(String key);
    public void writeString(String value);
    public void writeLong(long value);
    public void writeChar(char value);
}
