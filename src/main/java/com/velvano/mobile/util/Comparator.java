/*
 * Two-object ordering contract accepted by Collections.sort instead of the default.
 */
package com.velvano.mobile.util;

public interface Comparator {
    public boolean equals(Object obj);
    public int compare(Object o1, Object o2);
}
