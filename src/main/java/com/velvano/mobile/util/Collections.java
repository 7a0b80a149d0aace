/*
 * Sorts a Vector by copying it into an array, sorting that with the abstract array sort of the
 * last constructed subclass, and copying the result back; a subclass instance must exist before
 * any call. The default comparator uses whichever operand is Comparable, negating the result when
 * only the second is, and returns 0 otherwise.
 */
package com.velvano.mobile.util;

import java.util.Vector;

public abstract class Collections {
	static protected Collections _instance;
	static protected Collections instance() {
		return _instance;
	}
	
	protected Collections() {
		_instance = this;
	}
	
	static private Comparator defaultComparator = new Comparator() {
		@SuppressWarnings("unchecked")
        public int compare(Object o1, Object o2) {
			try {
				if (o1 instanceof Comparable) {
					return ((Comparable)o1).compareTo(o2);
				}
			} catch (ClassCastException e) {
			}

			try {
				if (o2 instanceof Comparable) {
					return -((Comparable)o2).compareTo(o1);
				}
			} catch (ClassCastException e) {
			}
			
			return 0;
		}
	};
	
	public static void sort(Vector v) {
		sort(v, defaultComparator);
	}
	
	public static void sort(Vector v, Comparator c) {
		Object[] elements = new Object[v.size()];
		v.copyInto(elements);
		instance().sort(elements, 0, elements.length, c);
		for (int i=0; i<elements.length; i++) {
			v.setElementAt(elements[i], i);
		}
	}
	
	public abstract void sort(Object[] array, int fromIndex, int toIndex, Comparator c);
}
