/*
 * Keeps an ordered list of dial-plan entries, each pairing a leading dial character with one of
 * the NP_ action codes. Callers fill it with reset then add, read entries back by index, and ask
 * isTrunkAccessCode whether a character maps to a trunk-style access.
 */
package com.velvano.mobile.model.bean;

import java.util.Vector;

public class NumberPlanTable {
	private Vector mNumberPlan = new Vector();
	
	public static final int NP_EXT_EXT_CALL = 0;
	public static final int NP_TRUNK_ACCESS = 1;
	public static final int NP_SYS_FEAT_ACCESS = 2;
	public static final int NP_SYS_OPERATOR = 3;
	public static final int NP_SYS_INVALID = 4;
	public static final int NP_IP_TRUNK_ACCESS = 5;
	public static final int NP_OCR_ACCESS = 6;
	
	private class NumberPlanEntry {
		public char digit ;
		public int actionCode; // one of the NP_ constants
		
		public NumberPlanEntry(char digit, int actionCode) {
			this.digit = digit;
			this.actionCode = actionCode;
		}
	}
	
	public void reset() {
		mNumberPlan.removeAllElements();
	}
	
	/**
	 * The byte is cast straight to char, so an ASCII byte such as 0x39 becomes '9'; duplicates are
	 * kept in insertion order.
	 */
	public void add(byte digit, int actionCode) {
		mNumberPlan.addElement(new NumberPlanEntry((char)digit, actionCode));
	}
	
	public int getCount() {
		return mNumberPlan.size();
	}
	
	/**
	 * An out-of-range index returns '&' instead of throwing.
	 */
	public char getDigit(int index) {
		if (index < 0 || index >= mNumberPlan.size())
			return '&';
		NumberPlanEntry numPlan = (NumberPlanEntry)mNumberPlan.elementAt(index);
		return numPlan.digit;
	}
	
	/**
	 * An out-of-range index yields NP_SYS_INVALID.
	 */
	public int getActionCode(int index) {
		if (index < 0 || index >= mNumberPlan.size())
			return NP_SYS_INVALID;
		NumberPlanEntry numPlan = (NumberPlanEntry)mNumberPlan.elementAt(index);
		return numPlan.actionCode;
	}
	
	/**
	 * Checks every entry, so a character listed more than once is accepted if any of its entries
	 * is trunk, IP trunk or OCR access; for example, '9' added with NP_TRUNK_ACCESS returns true.
	 */
	public boolean isTrunkAccessCode(char code) {
		for (int i=0; i<mNumberPlan.size(); i++) {
			NumberPlanEntry numPlan = (NumberPlanEntry)mNumberPlan.elementAt(i);
			if (code == numPlan.digit) {
				switch (numPlan.actionCode) {
				case NumberPlanTable.NP_TRUNK_ACCESS:
				case NumberPlanTable.NP_IP_TRUNK_ACCESS:
				case NumberPlanTable.NP_OCR_ACCESS:
					return true;
				default:
					break;
				}
			}
		}
		return false;
	}
}
