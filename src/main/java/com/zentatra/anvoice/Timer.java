/*
 * Measures elapsed time with System.nanoTime and truncates it to the requested unit.
 */
package com.zentatra.anvoice;

public class Timer {

    public final static int REPORT_NONE = 0;
    public final static int REPORT_MICROSECONDS = 1;
    public final static int REPORT_MILLISECONDS = 2;
    public final static int REPORT_SECONDS = 3;
	
	int intReportType;
	long intPrevTime;

	public void StartTimer(int reportType){
		intReportType = reportType;
		intPrevTime = System.nanoTime();
	}
	
	/**
	 * Uses its own reportType argument, not the one StartTimer stored, and restarts timing from
	 * now, so repeated calls give successive laps. REPORT_NONE or an unknown type returns 0. For
	 * example, 1,999,999 ns reported in milliseconds gives 1.
	 */
	public long StopTimer(int reportType){
		long Time = System.nanoTime();
		long ElapsedTime = Time - intPrevTime;
		intPrevTime = Time;
		long ElapsedTimeFormatted = 0;
		switch(reportType){
			case REPORT_MICROSECONDS:
				ElapsedTimeFormatted = ElapsedTime/1000;
				break;
			case REPORT_MILLISECONDS:
				ElapsedTimeFormatted = ElapsedTime/1000000;
				break;
			case REPORT_SECONDS:
				ElapsedTimeFormatted = ElapsedTime/1000000000;
				break;
		}
		return ElapsedTimeFormatted;
	}
	
}
