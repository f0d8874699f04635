package games.my.mrgs.support.internal.api;

/**
 * What the support server answered, read into its data type.
 */
public final class Response<T> {
    private final T data;

    public Response(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Response{data=" + data + '}';
    }
}
