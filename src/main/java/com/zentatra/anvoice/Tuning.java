package com.zentatra.anvoice;

import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Runs a volume sweep that measures echo return loss and delay, then reduces the readings to
 * LossInc, the two max losses and Delay, which are stored as files in the root of external
 * storage.
 */
public class Tuning{
	
	//Behaviour Controlling Constants
	static private final int TRIAL_HISTORY_SIZE = 3;
	/**
	 * Number of delay points collected in the DELAY stage, one intDelays slot each.
	 */
	static private final int N_DELAY_TRIALS = 10;
	static private final int MAX_DELAY = 5000;
	static private final int NOISE_SOUNDER_RESULT_COUNT = 2;
	/**
	 * Indexes into the veStats array passed to update(): ERL at 0, delay at 1, and the result
	 * counter at VE_STATUS_SIZE - 1, that is 2.
	 */
	static private final int NOISE_SOUNDER_ERL = 0;
	static private final int NOISE_SOUNDER_DELAY = 1;
	static private final int MAX_TRIALS_PER_DATA_POINT = 3;
	static private final int VE_STATUS_SIZE = 3;	
	
	//Result Values
	public Integer IntLossInc = new Integer(0);
	public Integer IntHandsetMaxLoss = new Integer(0);
	public Integer IntHandsfreeMaxLoss = new Integer(0);
	public Integer IntDelay = new Integer(0);
	

	//Private Variables
	private String TAG = "Tuning";
	private int intDataPointTrialCount;
	private int intDelayTrialCount;
	private int intMeasuredDelay;
	private int intMeasuredLoss;
	private int[] intDelayHistory;
	private int[] intLossHistory;
	private int[] intDelays;
	private int[] intSpeakerphoneLosses;
	private int[] intHandsetLosses;
	public int intCurrentVolumeIndex = 0;
	public int intMaxVolumeIndex;
	public boolean boolSpeakerMode = false;
	public boolean boolTuningComplete = false;	
	private boolean boolUpdateRequest = true;
	private boolean boolFirstUpdateFlag;
	private int intPrevResultCount = 0;
	public boolean boolDidPass = false;
	private TrainingStage currentTrainingStage = TrainingStage.LOSS_DELAY; 
	//XML Constants
	static private final String XML_TAG_TUNING = "Tuning";
	static private final String XML_TAG_MANUFACTURER = "Manufacturer";
	static private final String XML_TAG_MODEL = "Model";
	static private final String XML_TAG_MANUFACTURER_NAME = "ManName";
	static private final String XML_TAG_MODEL_NAME = "ModelName";
	static private final String XML_TAG_SWVERSION = "SWVersion";
	static private final String XML_TAG_LOSS_INC = "LossInc";
	static private final String XML_TAG_HANDSET_MAX_LOSS = "HandsetMaxLoss";
	static private final String XML_TAG_HANDSFREE_MAX_LOSS = "HandsfreeMaxLoss";	
	static private final String XML_TAG_DELAY = "Delay";
	
	
	public enum UpdateResult
	{
		NULL_RESULT, //Default Value
		CHANGE_AUDIO, //Noise Sounder needs to change audio device.
		NEW_CALL, //Use these results to make a new call to start training delay
		ALL_COMPLETE //All tuning has now been completed.
	}
	
	public enum TrainingStage
	{
		LOSS_DELAY, //intermediate training stage consisting of waiting for SilentAudio Call Result written data points
		DELAY, //Training stage where delay data from set speakerphone volume is waited for.
		DONE //Data collection stage is complete
	}
	
	TrainingStage getCurrentTrainingStage()
	{
		return currentTrainingStage;
	}

	/*This function loads a document from an xml file and reports whether it could be parsed.*/
	public boolean getTuningData() {
	    boolean boolTuningDataFound = false;   	    
	    // Only parseability is checked here; no values are read from the XML.
	    Document doc = getTuningDocument();
	    if (doc != null) boolTuningDataFound = true;
	  
	    return boolTuningDataFound;
	}	
	
	/**
	 * Writes the same results twice: an XML file that getTuningData only tries to parse, and a
	 * one-value-per-line .ini that readTuningData parses. Both replace any earlier file.
	 */
	public boolean saveTuningData(){
        boolean boolTuningDataSaved = false;
		String Line;		
        File MyFile = new File(Environment.getExternalStorageDirectory(), "ve_adt_tuning.xml");		
        FileWriter MyFileWriter;
		try {
			MyFileWriter = new FileWriter(MyFile, false);
		} catch (IOException e) {
			// If the XML file cannot be opened, the .ini is not written either and false is
			// returned.
			AppLog.e(TAG,"Cannot construct file writer");	
			MyFile.delete();
			return boolTuningDataSaved;
		}		
		BufferedWriter MyBufferedWriter = new BufferedWriter(MyFileWriter);		
		PrintWriter MyPrintWriter = new PrintWriter(MyBufferedWriter);
		
		//Create Tuning, Manufacturer and Model node hierarchy		
		Line = "<" + XML_TAG_TUNING + ">";
		MyPrintWriter.println(Line);
		Line = "\t<" + XML_TAG_MANUFACTURER + ">";		
		MyPrintWriter.println(Line);
		Line = "\t\t<" + XML_TAG_MANUFACTURER_NAME + ">" + Build.MANUFACTURER + "</" + XML_TAG_MANUFACTURER_NAME + ">";
		MyPrintWriter.println(Line);
		Line = "\t\t<" + XML_TAG_MODEL + ">";		
		MyPrintWriter.println(Line);
		Line = "\t\t\t<" + XML_TAG_MODEL_NAME + ">" + Build.MODEL +"</" + XML_TAG_MODEL_NAME + ">";		
		MyPrintWriter.println(Line);
		Line = "\t\t\t<" + XML_TAG_SWVERSION + ">" + Build.VERSION.SDK_INT + "</" + XML_TAG_SWVERSION + ">";
		MyPrintWriter.println(Line);
		Line = "\t\t\t<" + XML_TAG_LOSS_INC + ">" + IntLossInc + "</" + XML_TAG_LOSS_INC + ">";
		MyPrintWriter.println(Line);
		Line = "\t\t\t<" + XML_TAG_HANDSET_MAX_LOSS + ">" + IntHandsetMaxLoss + "</" + XML_TAG_HANDSET_MAX_LOSS + ">";
		MyPrintWriter.println(Line);
		Line = "\t\t\t<" + XML_TAG_HANDSFREE_MAX_LOSS + ">" + IntHandsfreeMaxLoss + "</" + XML_TAG_HANDSFREE_MAX_LOSS + ">";
		MyPrintWriter.println(Line);
		Line = "\t\t\t<" + XML_TAG_DELAY + ">" + IntDelay + "</" + XML_TAG_DELAY + ">";		
		MyPrintWriter.println(Line);
		Line = "\t\t</" + XML_TAG_MODEL + ">";
		MyPrintWriter.println(Line);
		Line = "\t</" + XML_TAG_MANUFACTURER + ">";		
		MyPrintWriter.println(Line);
		Line = "</" + XML_TAG_TUNING + ">"; 
		MyPrintWriter.println(Line); 	
		MyPrintWriter.close();		
		
		//Also write the data to a plain .ini file, which readTuningData() reads back
		MyFile = new File(Environment.getExternalStorageDirectory(), "ve_adt_tuning.ini");		
		
		try {
			MyFileWriter = new FileWriter(MyFile, false);
		} catch (IOException e) {
			AppLog.e(TAG,"Cannot construct file writer");	
			MyFile.delete();
			return boolTuningDataSaved;
		}		
		MyBufferedWriter = new BufferedWriter(MyFileWriter);		
		MyPrintWriter = new PrintWriter(MyBufferedWriter);		
		
		// This line order is the format readTuningData expects: three identification lines, then
		// loss increment, handset max loss, handsfree max loss and delay, one integer per line.
		MyPrintWriter.println(Build.MANUFACTURER);
		MyPrintWriter.println(Build.MODEL);
		MyPrintWriter.println(Build.VERSION.SDK_INT);
		MyPrintWriter.println(IntLossInc);
		MyPrintWriter.println(IntHandsetMaxLoss);
		MyPrintWriter.println(IntHandsfreeMaxLoss);		
		MyPrintWriter.println(IntDelay);
		MyPrintWriter.close();
		// PrintWriter does not throw on write errors, so true only means both files could be
		// opened.
		boolTuningDataSaved = true;
		return boolTuningDataSaved;

	}
	

	public boolean readTuningData(){
	
	    boolean boolIsTuned = false;
        File MyFile = new File(Environment.getExternalStorageDirectory(), "ve_adt_tuning.ini");
		BufferedReader MyBufferedReader;
		try {
			MyBufferedReader = new BufferedReader(new FileReader(MyFile));
		} catch (FileNotFoundException e) {
			// A missing file just means not tuned.
			return boolIsTuned;
		}
		try {
			// The first three lines are only logged and never compared, so a file from another
			// device or SDK level is still accepted. A missing later line reaches new Integer as
			// null and throws NumberFormatException, so a short file gives false. Fields parsed
			// before the failing line keep their new values.
			String Line = MyBufferedReader.readLine(); //ManName
			AppLog.i(TAG,Line);
			Line = MyBufferedReader.readLine(); //ModelName
			AppLog.i(TAG,Line);
			Line = MyBufferedReader.readLine(); //SW Version
			AppLog.i(TAG,Line);						
			//Read Loss Inc
			IntLossInc = new Integer(MyBufferedReader.readLine());
			AppLog.i(TAG,IntLossInc.toString());
			//Read Handset Max Loss
			IntHandsetMaxLoss = new Integer(MyBufferedReader.readLine());
			AppLog.i(TAG,IntHandsetMaxLoss.toString());
			//Read Handsfree Max Loss
			IntHandsfreeMaxLoss = new Integer(MyBufferedReader.readLine());
			AppLog.i(TAG,IntHandsfreeMaxLoss.toString());
			//Read Delay
			IntDelay = new Integer(MyBufferedReader.readLine());
			AppLog.i(TAG,IntDelay.toString());		
			MyBufferedReader.close();
			boolIsTuned = true;
		} catch (NumberFormatException e) {
			AppLog.e(TAG,"Invalid tuning data file");
		} catch (IOException e) {
		
		}
		return boolIsTuned;
	}
	

	private Document getTuningDocument()
	{
	
	Document dom = null;  //Need to declare outside try block for later access
    String FileName = Environment.getExternalStorageDirectory() + "/ve_adt_tuning.xml";	
	try {
	    // instance of a DocumentBuilderFactory
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    dbf.setIgnoringComments(true);
	    dbf.setIgnoringElementContentWhitespace(true);
	    // use factory to get an instance of document builder
	    DocumentBuilder db = dbf.newDocumentBuilder();
	    // never resolve external entities from the shared storage file
	    db.setEntityResolver(new EntityResolver() {
	        public InputSource resolveEntity(String publicId, String systemId) {
	            return new InputSource(new StringReader(""));
	        }
	    });
	    // create instance of DOM
	    dom = db.parse(new File(FileName));
    }catch(Exception pce) {
        // parsing error
        AppLog.i(TAG,"Unable to open tuning data file" + FileName);
        // Any failure, including a missing file, gives null, which is what getTuningData tests
        // for.
        return null;
    }
    return dom;
	}
	
	private String getTextValue(Node n) {
	        return n.getFirstChild().getNodeValue();
	}	
	
	public boolean isTuned(){

		Integer IntLossIncLocal = 0;
		Integer IntHandsetMaxLossLocal = 0;
		Integer IntHandsfreeMaxLossLocal = 0;
		Integer IntDelayLocal = 0;

		// Reads the .ini, so a true result also loads the stored values into the public result
		// fields.
		boolean isTuned = readTuningData();
		
		return isTuned;
	}
	
	/*******************************************************************************************************/
	/* Start()                                                                                             */
	/* Call this method when you're about to start the training proces. The parameter is the maximum       */
	/* volume index on the speakerphone. The function sets flags and instantiates arrays.                  */
	/*                                                                                                     */
	/*******************************************************************************************************/
	public void start(int maxVolumeIndex){

		AppLog.i(TAG,"start");
		// Must run before update(), since it allocates every array the later steps index into.
		intMaxVolumeIndex = maxVolumeIndex;
		intCurrentVolumeIndex = 0;
		boolSpeakerMode = true;
		boolUpdateRequest = true;
		boolFirstUpdateFlag = true;

		intDelays = new int[N_DELAY_TRIALS + 1];			
		// Sized intMaxVolumeIndex + 1 because volume indexes run from 0 to intMaxVolumeIndex
		// inclusive.
		intSpeakerphoneLosses = new int[maxVolumeIndex + 1];
		intHandsetLosses = new int[maxVolumeIndex + 1];
		intLossHistory = new int[TRIAL_HISTORY_SIZE];
		intDelayHistory = new int[TRIAL_HISTORY_SIZE];			
		intDataPointTrialCount = 0;
		
		currentTrainingStage = TrainingStage.LOSS_DELAY;
		intDelayTrialCount = 0;
		// initHistory writes into the history arrays, so it has to follow their allocation above.
		initHistory();
    }	
	
	/*******************************************************************************************************/
	/* processResults                                                                                      */
	/* Call this function with the results of a SINGLE SilentAudio Call (new resultcounter). It will       */
	/* check to see if all trials of the data point are complete, and if so will return TRUE               */
	/*                                                                                                     */
	/* Note that if this function returns TRUE, the measured variables will have the new data              */
	/*******************************************************************************************************/
	
	private boolean processResults(int ERL, int Delay)
	{
	// These starting bounds only need to lie outside any real reading; the scan below replaces
	// them from the three history slots.
	int MaxDelay = 0;
	int MinDelay = 1000000;
	int MaxLoss = -1000;
	int MinLoss = 1000;
	boolean boolDoneRun = false;
	
		//Add new values to shift register
		for (int I = 0; I < TRIAL_HISTORY_SIZE - 1; I++)
		{
			// The oldest reading drops out of slot 0 and the newest goes in the last slot, so the
			// window always holds the last TRIAL_HISTORY_SIZE readings.
			intLossHistory[I] = intLossHistory[I + 1];
			intDelayHistory[I] = intDelayHistory[I + 1];
		}
		intLossHistory[TRIAL_HISTORY_SIZE - 1] = ERL;
		intDelayHistory[TRIAL_HISTORY_SIZE - 1] = Delay;
			
		for(int I = 0; I < TRIAL_HISTORY_SIZE; I++)
		{
			if (intLossHistory[I] > MaxLoss) MaxLoss = intLossHistory[I];
			if (intLossHistory[I] < MinLoss) MinLoss = intLossHistory[I];
			if (intDelayHistory[I] > MaxDelay) MaxDelay = intDelayHistory[I];
			if (intDelayHistory[I] < MinDelay) MinDelay = intDelayHistory[I];					
		}
		intDataPointTrialCount++;
    
		//Processing is as follows: Check to see if three (TRIAL_HISTORY_SIZE) ERL and
		//DELAY readings are close enough together such that we can feel confident about the result.
		//Loss must be within 2db and delay within 3ms.
		//If three trials are within these limits, we call the measurement good and return TRUE.
		//If after more than 3 trials they still aren't, the data point is ended anyway with a zero delay
		//(mostly a formality to avoid an infinite loop).
		if ((MaxDelay - MinDelay) < 3 && (MaxLoss - MinLoss) < 2 && intDataPointTrialCount >= 3)
		{ //Good Measurement
			// Reached on the third reading at the earliest. Spreads must be strictly below 3 and
			// 2, so losses 10, 11, 10 with delays 40, 42, 41 pass and give delay 40 and loss 11,
			// while delays 40, 43, 41 do not.
			boolDoneRun = true;
			intMeasuredDelay = MinDelay; //Use the min delay
			intMeasuredLoss = MaxLoss; //Take the highest loss value
		}
		else 
		{ 
			// A point therefore ends after at most four readings. The loss is still the max of the
			// last three, and analyzeData skips the zero delay.
			if (intDataPointTrialCount > 3) //Readings did not converge.
			{
				intMeasuredDelay = 0; //Zero marks a delay without confidence.
				intMeasuredLoss = MaxLoss;
				boolDoneRun = true;
			}
		}							
		return boolDoneRun;
	}
	
	/**************************************************************/
	/* initHistory()                                              */
	/* Prepares the history to be accumulated.                    */
	/**************************************************************/
	private void initHistory()
	{
		for(int I = 0; I < TRIAL_HISTORY_SIZE; I++)
		{
			// These -100 values plus the reset count mean nothing is accepted until three new
			// readings have pushed them out, so readings from the previous point cannot mix in.
			this.intLossHistory[I] = - 100;
			this.intDelayHistory[I] = - 100;
		}
		this.intDataPointTrialCount = 0;
	}

	/**********************************************************/
	/* saveLossDataPoint                                      */
	/* Saves the current measured loss in the loss arrays.    */
	/**********************************************************/
	private void saveLossDataPoint()
	{
		if (this.boolSpeakerMode)
		{
			this.intSpeakerphoneLosses[this.intCurrentVolumeIndex] = this.intMeasuredLoss;      
		}
		else
		{
			this.intHandsetLosses[this.intCurrentVolumeIndex] = this.intMeasuredLoss;        
		}

		AppLog.i(TAG,"Volume Index = " + intCurrentVolumeIndex + " Loss = " + intMeasuredLoss + " Delay = " + intMeasuredDelay); 
	}
	
	/**********************************************************/
	/* saveDelayDataPoint                                     */
	/* Saves the current measured delay in the delay array.   */
	/**********************************************************/
	private void saveDelayDataPoint()
	{
		//We just save delay here as array index specifies trial number
		this.intDelays[this.intDelayTrialCount] = this.intMeasuredDelay;

		AppLog.i(TAG," Delay = " + intMeasuredDelay); 
	}
	
	private boolean nextDataPoint()
	{
		//increments the volume index -- returns true when done
		boolean boolDone = false;
			
		// Sweeps speakerphone indexes 0 to intMaxVolumeIndex, then handset over the same range,
		// and returns true only after the last handset index. The loss stage takes 2 *
		// (intMaxVolumeIndex + 1) points.
		intDataPointTrialCount = 0;
		intCurrentVolumeIndex++;
		if (intCurrentVolumeIndex > intMaxVolumeIndex)
		{
			if (this.boolSpeakerMode == true)
			{
				this.boolSpeakerMode = false; //We have completed speakerphone, switch to handset mode
				intCurrentVolumeIndex = 0;
			}
			else
			{
				boolDone = true; //Data collection completed. 
			}
		}
		return boolDone;
	}
	
	/*******************************************************************************************************/
	/* analyzeData
	 * Call this method after data collection is complete. This will store the results into the final
	 * results variables. Returns true if no usable delay measurement was found.
	 ******************************************************************************************************/
	private boolean analyzeData()
	{
		// Requires intMaxVolumeIndex of at least 1, else the first index below is -1. Zero delays
		// and delays of 5000 or more never replace this start value; if all trials are like that,
		// IntDelay stays 5000 and the run fails.
		final int DELAY_START = 5000; //Upper bound; if no smaller non-zero delay is found, it is a fail
		// With intMaxVolumeIndex 7 the unity index is 4. Speakerphone losses 20 at index 3 and 17
		// at index 4 give LossInc 3. Handset loss 12 at index 4 gives HandsetMaxLoss 12 + 3 * 3 =
		// 21. Speakerphone loss 10 at index 7 gives HandsfreeMaxLoss 10 + 6 * 3 = 28.
		int MinDelay = DELAY_START; 

		//Calculate the loss increment
		IntLossInc = new Integer(this.intSpeakerphoneLosses[ (this.intMaxVolumeIndex + 1 ) / 2 - 1] - this.intSpeakerphoneLosses[(this.intMaxVolumeIndex + 1) / 2]);
		final int UNITY_INDEX = (this.intMaxVolumeIndex+1) / 2; 
		// Calculate the Max Loss on the handset
		this.IntHandsetMaxLoss = new Integer(this.intHandsetLosses[ UNITY_INDEX] + ((this.intMaxVolumeIndex + 1) / 2 - 1) * IntLossInc.intValue());

		// Calculate the Max Loss on the handsfree from the end of the speakerphone losses.
		this.IntHandsfreeMaxLoss = new Integer( this.intSpeakerphoneLosses[this.intMaxVolumeIndex] + (this.intMaxVolumeIndex - 1) * IntLossInc.intValue());

		// Entries 0 to N_DELAY_TRIALS - 1 are the ones saveDelayDataPoint writes.
		for(int I = 0; I < N_DELAY_TRIALS; I++)
		{
			//Find the min non-zero delay
			if ((this.intDelays[I] < MinDelay) && (this.intDelays[I] != 0))
				MinDelay = this.intDelays[I];
		}
		this.IntDelay = new Integer(MinDelay);
		return (MinDelay == DELAY_START); //If mindelay is start value, we have a failure.
	}

	private void logData()
	{
		String Line, Line1;
		Integer IntLoss, IntDelay, IntIndex;
        // Overwritten on every run. Rows cover volume indexes 0 to intMaxVolumeIndex for both loss
        // arrays, then trials 0 to N_DELAY_TRIALS - 1.
        File MyFile = new File(Environment.getExternalStorageDirectory(), "ve_adt_tuning.csv");		
        FileWriter MyFileWriter;
		try {
			MyFileWriter = new FileWriter(MyFile, false);
		} catch (IOException e) {
			AppLog.e(TAG,"Cannot construct file writer");	
			MyFile.delete();
			return;
		}
		BufferedWriter MyBufferedWriter = new BufferedWriter(MyFileWriter);		
		PrintWriter MyPrintWriter = new PrintWriter(MyBufferedWriter);	   
		
		Line = "SpeakerphoneLosses";
		MyPrintWriter.println(Line);
		Line = "VolumeIndex, Loss";
		MyPrintWriter.println(Line);
		for(int I = 0; I <= this.intMaxVolumeIndex ; I++)
		{
			IntLoss = new Integer(this.intSpeakerphoneLosses[I]);
			IntIndex = new Integer(I);
			Line = IntIndex.toString() + "," + IntLoss.toString();
			MyPrintWriter.println(Line);
		}
		Line1 = "HandsetLosses";
		MyPrintWriter.println(Line1);
		Line1 = "VolumeIndex, Loss";
		MyPrintWriter.println(Line1);
		for(int I = 0; I <= this.intMaxVolumeIndex ; I++)
		{
			IntLoss = new Integer(this.intHandsetLosses[I]);
			IntIndex = new Integer(I);
			Line1 = IntIndex.toString() + "," + IntLoss.toString();
			MyPrintWriter.println(Line1);
		}
		Line1 = "Delays";
		MyPrintWriter.println(Line1);
		Line1 = "TrialNumber, Delay";
		MyPrintWriter.println(Line1);		
		for(int I = 0; I < Tuning.N_DELAY_TRIALS; I++)
		{
			IntDelay = new Integer(this.intDelays[I]);
			IntIndex = new Integer(I);
			Line1 = IntIndex.toString() + "," + IntDelay.toString();
			MyPrintWriter.println(Line1);
		}		
		MyPrintWriter.close();
	}	
	

	/**
	 * Call on each poll with the latest status array. A reading is processed only when its result
	 * counter differs from the last one seen, so repeated polls of the same call result do
	 * nothing.
	 */
	public UpdateResult update(int[] veStats){
		boolean boolStageComplete;
		UpdateResult Result = UpdateResult.NULL_RESULT;
		/*Look at the current stage and take appropriate action*/
		switch (currentTrainingStage){
		case 	LOSS_DELAY:
			// The first call after start() only clears this flag; its stats are not read and the
			// counter is not recorded.
			if (boolFirstUpdateFlag == false)
			{
				boolUpdateRequest = false;
				if(veStats[VE_STATUS_SIZE - 1] != intPrevResultCount)
				{ 
					intPrevResultCount = veStats[VE_STATUS_SIZE - 1]; 
					if (processResults(veStats[NOISE_SOUNDER_ERL],veStats[NOISE_SOUNDER_DELAY])){ //processResults
						// saveLossDataPoint must come first because it writes at the current mode
						// and index, which nextDataPoint then advances.
						saveLossDataPoint();
						boolStageComplete=nextDataPoint();
						initHistory(); //We can get garbage still in the history, disallow it's
						//use for the next measurement.
						if(boolStageComplete){ //next_DataPoint
		//Done. Finished measurement. Now perform any cleanup here
				currentTrainingStage = TrainingStage.DELAY; // training stage set to delay
				boolSpeakerMode = true;
				intCurrentVolumeIndex = intMaxVolumeIndex / 2;
				Result = UpdateResult.CHANGE_AUDIO;
						}
						else{
							//move on to the next volume index
							Result = UpdateResult.CHANGE_AUDIO;
						}
					}
				}
			}
			boolFirstUpdateFlag = false;
			break	;	
		case DELAY:
			//Make sure have speaker device selected
			boolSpeakerMode = true;
			// Set again on every update, so all delay trials run at (intMaxVolumeIndex + 1) / 2,
			// the index analyzeData uses as unity.
			intCurrentVolumeIndex = (intMaxVolumeIndex + 1 ) / 2;
			// Each finished delay point returns NEW_CALL. The update after the tenth writes the
			// csv and the final results.
			if(intDelayTrialCount < Tuning.N_DELAY_TRIALS)
			{ 
				if (veStats[VE_STATUS_SIZE - 1] != intPrevResultCount)
				{ 
					intPrevResultCount = veStats[VE_STATUS_SIZE - 1]; 			
					if (processResults(veStats[NOISE_SOUNDER_ERL],veStats[NOISE_SOUNDER_DELAY]))
					{
						//Takes in the delay value of this trial and stores it
						saveDelayDataPoint();
						initHistory();
						Result = UpdateResult.NEW_CALL; 
						// Incremented after saving, so trial n lands in intDelays[n].
						intDelayTrialCount++;
					}
				}
			}				
			else
			{ //we've done limit of trials. just return what we have.
				logData(); //Create the csv file
				boolTuningComplete = true;
				// analyzeData returns true on failure, hence the negation.
				boolDidPass = ! analyzeData();
				Result = UpdateResult.ALL_COMPLETE;								
			}
		break;	
		case DONE :
			Result = UpdateResult.ALL_COMPLETE;
			break;
		default:
			break;			
		}
		return Result;
	}
}
