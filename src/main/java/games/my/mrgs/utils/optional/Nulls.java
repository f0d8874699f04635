package games.my.mrgs.utils.optional;

/**
 * Provides utilities for {@code null} operations
 */
public class Nulls {

  private Nulls()
  {
  }

  /**
   * Check the given values for {@link Object#equals(Object)}
   * but handles {@code null} cases
   * 
   * @param a first value
   * @param b second value
   * @return Whether the given values are equal.
   */
  public static <T> boolean equals(T a, T b)
  {
    // Two nulls count as equal. Otherwise the equals method of a decides, so an asymmetric equals
    // can give a result that depends on argument order.
    return a == null ? b == null : a.equals(b);
  }

  /**
   * Requires a non-{@code null} value and returns it
   * 
   * @param value value to check
   * @return value itself
   * @throws IllegalArgumentException if the {@code value} is {@code null}
   */
  public static <T> T validate(T value) throws IllegalArgumentException
  {
    // Passing no name selects the generic message "The value is null".
    return validate(value, null);
  }

  /**
   * Requires a non-{@code null} value and returns it
   * 
   * @param value value to check
   * @param valueName Name of the value to present it in error message
   * @return value itself
   * @throws IllegalArgumentException if the {@code value} is {@code null}
   */
  public static <T> T validate(T value, String valueName) throws IllegalArgumentException
  {
    if (value == null) {
      if (valueName == null) {
        throw new IllegalArgumentException("The value is null");
      } else {
        // The name is quoted as given, e.g. "'config' is null".
        throw new IllegalArgumentException("'" + valueName + "' is null");
      }
    } else {
      return value;
    }
  }

  /**
   * Gets the first non {@code null} value either from {@code a} or {@code b}
   *
   * @param  <T> the type of the argument and return the value
   * @param  a   the object to check for null
   * @param  b   the object defaulted to if {@code a} is null
   * @return {@code a} if not {@code null} otherwise {@code b}
   */
  public static <T> T complement(T a, T b)
  {
    // Only a is tested; b is returned as is, even when b is also null.
    return a == null ? b : a;
  }

}
