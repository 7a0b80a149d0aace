/*
 * Feeds 16-bit audio to an AudioTrack from a loop meant to run on its own thread. In the sync
 * state the loop writes chunks of silence; in the run state it copies fixed-size chunks out of a
 * Fifo. Other threads steer the loop through setSyncState, ClearSyncState, pause and end, which
 * only change the state and running flags that the loop reads on each pass. While syncing, the
 * loop keeps a running count of the silent samples written, which getNSyncSamples returns.
 */
package com.zentatra.anvoice;

import android.media.AudioTrack;

public class AudioWriter implements Runnable
{
	private static final String		TAG=							"Audio Writer";
	private static final int		STATE_SYNC =					0;
	private static final int		STATE_RUN =						1;
	private static final int		STATE_PAUSE =					2;
	private static final boolean 	debugMinDelay = 				false;
	
	private boolean 				threadRunning=					true;

	private int 					intState=						STATE_SYNC;

	private Fifo 					fifoAudioPlayer;
	private AudioTrack 				audioPlayer;
	private int 					intChunkSize;
	private int 					intChunkSizeMSec;
	private short[] 				shortAudioBuffer;
	private int 					intSleepTimeMSec=				0;
	private int						intTotalSyncSamples=			0;              // Total number of samples that have been written to the speaker in the current synchronisation process
	
	public AudioWriter(Fifo AudioPlayerFifo, AudioTrack AudioPlayer, int ChunkSizeMSec, int SamplingRate, int SleepTimeMSec)
	{
		fifoAudioPlayer = AudioPlayerFifo;
		audioPlayer = AudioPlayer;
		intChunkSizeMSec = ChunkSizeMSec;
		// Chunk length is floored at 2 ms before conversion to samples, so at 8000 Hz the smallest
		// chunk is 16 samples. A 20 ms chunk at the same rate gives 20*8000/1000 = 160 samples.
		if(intChunkSizeMSec<2) intChunkSizeMSec = 2;
		intChunkSize = (intChunkSizeMSec * SamplingRate)/1000;
        shortAudioBuffer = new short[intChunkSize];
        intSleepTimeMSec = SleepTimeMSec;
	}

	public void run(){
		int nSamples;
		intTotalSyncSamples=0;
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		AppLog.i(TAG,"Start sync");
		
		while(threadRunning){
			// Only sync and run have cases, so in the pause state each pass does nothing but
			// recheck threadRunning.
			switch (intState){
			case STATE_SYNC:
	    		// Zeroing on every pass keeps the output silent, since the run case leaves FIFO
	    		// data in the same buffer.
	    		for(int i=0; i<intChunkSize; i++) shortAudioBuffer[i] = 0;
				nSamples = audioPlayer.write(shortAudioBuffer, 0, intChunkSize);
				// Adds the AudioTrack write result, so the count reflects what the track accepted
				// rather than the chunk length.
				intTotalSyncSamples += nSamples;
				if(intSleepTimeMSec>0)
					try{
						Thread.sleep(intSleepTimeMSec);
					}
				catch(InterruptedException ie)
				{
				}
			break;
			case STATE_RUN:
				// Waiting for a whole chunk means the track is only handed full chunks; with fewer
				// samples queued, nothing is written on this pass.
				if(fifoAudioPlayer.getNSamplesAvailableToRead() >= intChunkSize){
					nSamples = fifoAudioPlayer.read(shortAudioBuffer, intChunkSize);
			        if(nSamples != intChunkSize)  AppLog.i(TAG, "Read " + nSamples + " from audio player FIFO");
			        int NShortsOutSpkr = audioPlayer.write(shortAudioBuffer, 0, intChunkSize);
			        if(NShortsOutSpkr == AudioTrack.ERROR_BAD_VALUE)
			        {
			            AppLog.e(TAG, "audioTrack.write ERROR_BAD_VALUE");
			        }
			        else if(NShortsOutSpkr == AudioTrack.ERROR_INVALID_OPERATION)
			        {
			            AppLog.e(TAG, "audioTrack.write ERROR_INVALID_OPERATION");
			        }
			        else if(NShortsOutSpkr != intChunkSize)
			        {
			            AppLog.i(TAG, "Wrote " + NShortsOutSpkr + " shorts out to the speaker");
			        }
				}
				else if(intSleepTimeMSec>0)
					try{
						Thread.sleep(1);
					}
				catch(InterruptedException ie)
				{
				}
			break;
			}
		}
	}
	
	/**
	 * Pads the track with NPlaySamples zeros from the calling thread before switching to run,
	 * which puts that much silence ahead of the FIFO data.
	 */
	public void ClearSyncState(int NPlaySamples){
		short[] Buffer = new short[NPlaySamples];
		for(int i=0; i<NPlaySamples; i++) Buffer[i] = 0;
		audioPlayer.write(Buffer, 0, NPlaySamples);
		intState = STATE_RUN;       // Reset sync state
	}
	
	public void ClearSyncState(){
		intState = STATE_RUN;       // Reset sync state
	}
	
	/**
	 * Restarting the count here lets getNSyncSamples measure only the current sync period.
	 */
	public void setSyncState(){
		intTotalSyncSamples=0;
		intState = STATE_SYNC;
	}
	
	public void pause(){
		intState = STATE_PAUSE;
	}
	
	public int getNSyncSamples(){
		return intTotalSyncSamples;
	}
	
	public void end(){
		threadRunning=false;
	}
}
