/*
 * Sorts a range of an array with the project's own Comparator by wrapping it in a
 * java.util.Comparator and delegating to Arrays.sort.
 */
package com.velvano.mobile.android.util;

import com.velvano.mobile.util.Collections;
import com.velvano.mobile.util.Comparator;

import java.util.Arrays;

public class ACollections extends Collections {
	public void sort(Object[] list, int fromIndex, int toIndex, final Comparator c) {
        Arrays.sort(list, fromIndex, toIndex, new java.util.Comparator() {
			public int compare(Object o1, Object o2) {
				return c.compare(o1, o2);
			}
		});
	}

}
