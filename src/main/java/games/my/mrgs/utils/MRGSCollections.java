package games.my.mrgs.utils;

import games.my.mrgs.utils.optional.Optional;

import java.util.Collection;

public final class MRGSCollections {
    private MRGSCollections() {
    }

    /**
     * Gives the first element that matches the parameter, or an empty Optional when none does or
     * the collection is null.
     */
    public static <T, P> Optional<T> find(Collection<T> collection, P parameter, Predicate<T, P> predicate) {
        if (collection != null) {
            for (T element : collection) {
                if (predicate.match(element, parameter)) {
                    return Optional.ofNullable(element);
                }
            }
        }
        return Optional.empty();
    }

    public interface Predicate<T, P> {
        boolean match(T element, P parameter);
    }
}
