/*
 * Zero-pads a number to the length of the format string by writing the lowest digits from right to
 * left and dropping higher ones. With "00", 7 becomes "07" and 123 becomes "23".
 */
package com.velvano.mobile.util;

public class DecimalFormat {
	protected String _format;

	public DecimalFormat(String format) {
		_format = format;
	}
	
	public String format(long value) {
		StringBuffer buffer = new StringBuffer();
		return format(value, buffer).toString();
	}

	public StringBuffer format(long value, StringBuffer buffer) {
		buffer.append(_format);
		int l = buffer.length();
		for (int i=0; i<_format.length(); i++) {
			char d = (char)((value%10) + '0');
			value /= 10;
			buffer.setCharAt(l-i-1, d);
		}
		return buffer;
	}
}
