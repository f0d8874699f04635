/*
 * Adds no behaviour to ArrayList<Object>; it exists only as a type of its own.
 */
package games.my.mrgs;

import java.util.ArrayList;

/**
 * ArrayList that MRGSMap gives back in place of a stored ArrayList value.
 */
public class MRGSList extends ArrayList<Object> {
    /**
     * Kept fixed so that serialized lists stay readable when the class changes.
     */
    private static final long serialVersionUID = 1L;

    public MRGSList() {
    }
}
