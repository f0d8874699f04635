/*
 * read returns the kept value; save replaces it with a new one.
 */
package games.my.mrgs.billing.internal;

/**
 * A value kept in a file of the SDK.
 */
public interface Storage<T> {
    T read();

    void save(T value);
}
