/*
 * Circular buffer of 16-bit samples shared between a producer and a consumer, with read, write and
 * the counters synchronized on the instance. The two counters, available to read and available to
 * write, always sum to the capacity and move together after each transfer. Transfers are clamped
 * to what is available, so neither read nor write blocks. The no-argument constructor leaves the
 * storage unset until Init is called.
 */
package com.zentatra.anvoice;

public class Fifo
{
	private static final String TAG=						"Voice Engine Service - FIFO";
	private static final boolean boolPowerOfTwoSize=		false;
    
    private short []            intSpace;
    private int                 intSizeInSamples;
    private int                 intWriteIndex;
    private int                 intReadIndex;
    private int                 intNAvailableToWrite;
    private int                 intNAvailableToRead;
    private int                 intMask;
	final int 					intMaxFIFOSize = 32 * 1024;
	private String				strName = 								"";
	private boolean				boolLogEnable = 						false;

    public Fifo()
    {
    }

    public Fifo(int sizeInSamples, String Name)
    {
        strName = Name;
    	Init(sizeInSamples);
    }

    public void Init(int sizeInSamples)
    {
        // One slot more than requested is allocated. The counters, not the gap between indexes,
        // decide fullness, so the usable capacity is exactly sizeInSamples.
        intSizeInSamples = sizeInSamples + 1;
        intSpace = new short[intSizeInSamples];
        intMask = intSizeInSamples - 1;
        intWriteIndex = 0;
        intReadIndex = 0;
        intNAvailableToRead = 0;
        intNAvailableToWrite = intSizeInSamples-1;
     }
    
    public synchronized void reInit(){
    	// intSizeInSamples holds one extra slot, so pass the usable capacity
    	Init(intSizeInSamples - 1);
    }

    public synchronized int getNSamplesAvailableToRead()
	{
		return intNAvailableToRead;
	}

    public synchronized int getNSamplesAvailableToWrite()
    {
    	return intNAvailableToWrite;
    }        

    public synchronized int read(short myBuffer[], int NSamples)
    {
        int x;
        // x becomes the smaller of the request and the number of samples queued.
        if(NSamples < intNAvailableToRead){
        	x = NSamples;
        } else {
            x = intNAvailableToRead;
        }
        for(int i=0; i<x; i++)
        {
        	myBuffer[i]=intSpace[intReadIndex];                //Read the next short from the FIFO into myBuffer
        	intReadIndex++;
            if(intReadIndex == intSizeInSamples)
            {
                intReadIndex = 0;
            }
        }
        // Asking for 100 samples with 60 queued copies 60, zeros the other 40 and returns 60, so
        // myBuffer must hold at least NSamples.
        for(int i=x; i<NSamples; i++){
        	myBuffer[i] = 0;
        }
        intNAvailableToRead -= x;
        intNAvailableToWrite += x;
    	if(boolLogEnable) AppLog.i(TAG, strName + "RD: " + x);
        return x;
    }
// Write to the FIFO
    public synchronized int write(short myBuffer[], int NSamples)
    {
    	int x;
        // Samples beyond the free space are dropped; the return value tells the caller how many
        // were taken.
        if(NSamples < intNAvailableToWrite){
        	x = NSamples;
        } else {
            x = intNAvailableToWrite;
        }
        for(int i=0; i<x; i++)
        {
        	intSpace[intWriteIndex] = myBuffer[i];
        	intWriteIndex++;
            if(intWriteIndex == intSizeInSamples)
            {
            	intWriteIndex = 0;
            }
        }
    	if(boolLogEnable) AppLog.i(TAG, strName + "WR: " + x);
        intNAvailableToWrite -= x;
        intNAvailableToRead += x;
        return x;
    }     
    
    public void enableLog(boolean enable){
    	boolLogEnable=enable;
    }
    
    /**
     * Writes one sample per call until no free space is left. It holds the lock throughout, so
     * reads wait until the buffer is full.
     */
    public synchronized void fill(short Value){
    	short [] Array = new short[1];
    	Array[0] = Value;
    	while(intNAvailableToWrite>0)
    		write(Array,1);
    }
}
