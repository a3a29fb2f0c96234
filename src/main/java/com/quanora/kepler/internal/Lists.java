/*
 * Creates an empty ArrayList with the element type inferred from the call site.
 */
package com.quanora.kepler.internal;

import java.util.ArrayList;

public final class Lists {
    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }
}
