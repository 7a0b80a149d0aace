/*
 * Ordering contract that the default comparator in Collections checks operands for.
 */
package com.velvano.mobile.util;

public interface Comparable {
    public int compareTo(Object obj);
}
