/*
 * Groups numeric identifiers for a voice engine. Each instance carries one value together with its
 * parameter and algorithm numbers, and static constants name test modes, parameter numbers, module
 * numbers, codecs, log flags and tone directions. Several constants share a number (for example 2
 * is both VEPARAM_NLP_TYPE and VEPARAM_ENGINE_FRAME_SIZE_SAMPLES), so a number alone does not tell
 * which constant was meant.
 */
package com.zentatra.anvoice;

public class VoiceEngineParam {
	/**
	 * These fields are package-private and the class declares no constructor, so code in the same
	 * package sets them directly after construction.
	 */
	long Value;
	long ParamID;
	long AlgID;

	/**
	 * Test modes run without gaps from 0 for off up to 10, one value per mode.
	 */
	static final byte 	/*Test mode constants*/
	VE_TM_OFF 				= 0,
	VE_TM_NOISE_SOUNDER 	= 1,
	VE_TM_RX_TONE 			= 2,
	VE_TM_TX_TONE 			= 3,
	VE_TM_RX_CSS 			= 4,
	VE_TM_TX_CSS 			= 5,
	VE_TM_LINEAR_TIME_INVARIANT_NOGAIN = 6,
	VE_TM_TX_DTMF_RELAY 	= 7,
	VE_TM_FIREHOSE 			= 8,
	VE_TM_TX_TONE_SWEEP = 9,
	VE_TM_RX_TONE_SWEEP = 10;
	/***********************************************************************************************************/
	/* Voice Engine parameter IDs.																			*/
	/***********************************************************************************************************/
	static final byte	VEPARAM_TAP_LENGTH					= 0;
	static final byte	VEPARAM_SUPP_TAP_LENGTH 			= 1;
	static final byte	VEPARAM_NLP_TYPE					= 2;
	static final byte	VEPARAM_NLP_THRESHOLD				= 3;
	static final byte	VEPARAM_NLP_THRESHOLD_UPPER_LIMIT_CONVERGED = 4;
	static final byte	VEPARAM_NLP_THRESHOLD_UPPER_LIMIT_UNCONVERGED = 5;
	static final byte	VEPARAM_DYNAMIC_NLP_AGGRESSIVENESS	= 6;
	static final byte	VEPARAM_NOISEREDUCTION				= 7;
	static final byte	VEPARAM_RX_PATH_GAIN 				= 8;
	static final byte	VEPARAM_RX_OUT_GAIN 				= 9;
	static final byte	VEPARAM_TX_PATH_GAIN 				= 10;
	static final byte	VEPARAM_TX_IN_GAIN  				= 11;
	static final byte	VEPARAM_PCM_DELAY_SAMPLES  			= 12;
	static final byte	VEPARAM_USE_PCM_FRONT_END_ONLY  	= 13;
	static final byte	VEPARAM_HOST_SAMPLING_RATE_HZ		= 14;
	static final byte	VEPARAM_ENGINE_SAMPLING_RATE_HZ		= 15;
	/**
	 * This ID, the next one and the two mute IDs reuse 2 to 5, the same numbers as the NLP
	 * parameter IDs above.
	 */
	static final byte	VEPARAM_ENGINE_FRAME_SIZE_SAMPLES 	= 2;
	static final byte	VEPARAM_HOST_FRAME_SIZE_SAMPLES 	= 3;
	static final byte	VEPARAM_LOG_FILTER 					= 18;
	static final byte	VEPARAM_TXMUTE 						= 4;
	static final byte	VEPARAM_RXMUTE						= 5;
	/**
	 * TESTMODE and CODEC repeat 1 and 0, the values of the two tap length IDs.
	 */
	static final byte	VEPARAM_TESTMODE					= 1;
	public static final byte	VEPARAM_CODEC 				= 0;

	//Params for Special Algorithms
	static final byte VEMODULE_VE = 0x00;
	static final byte VEMODULE_HANDSET_AEC = 0x01;
	static final byte VEMODULE_HANDSFREE_AEC = 0x02;
	static final byte VEMODULE_RTP = 0x03;

	static final byte VEPARAM_SRTP_ENABLE = 0x10;
	static final byte VEPARAM_RTP_LOG_ENABLE = 0x11;
	static final byte VEPARAM_RTP_SSRC = 0x00;
	static final byte VEPARAM_RTP_DELAY_TARGET = 0x02;
	static final byte VEPARAM_RTP_DELAY_TARGET_MIN = 0x01;
	static final byte VEPARAM_RTP_DELAY_TARGET_MAX = 0x03;
	static final byte VEPARAM_RTP_JITTER_MODE = 0x04;
	static final byte VEPARAM_RTP_JBMAX = 0x05;

	static final byte VEPARAM_FIREHOSE_CHANNELS	= 0x06;

	static final byte PID_PROFILE_MAX_LOSS = 0x01;
	static final byte PID_PROFILE_LOSS_INC = 0x02;
	static final byte PID_PROFILE_NVOL_LEVELS = 0x00;

	static final byte PID_AEC_BYPASS = 0;
	static final byte  PID_JNI_RECORD_AEC_IO = 0x01;
	static final byte PID_JNI_LOG_ENABLE_FLAGS = 0x00;

	/**
	 * Each log mask is a separate bit, so masks can be combined with bitwise OR; for example 1 | 4
	 * = 5 selects status and error.
	 */
	static final byte JNI_LOG_STATUS_M = 1;
	static final byte JNI_LOG_DEBUG_M = 2;
	static final byte JNI_LOG_ERROR_M = 4;

	public static final long VE_CODEC_PCMU = 0L;
	public static final long VE_CODEC_PCMA = 1L;
	public static final long VE_CODEC_G722 = 2L;
	public static final long VE_CODEC_G729AB = 3L;
	public static final long VE_CODEC_MELP = 4L;
	/**
	 * This base sits at 0x80 (128), well above the built-in codec values 0 to 4.
	 */
	public static final long VE_CODEC_PLUGIN_BASE = 0x80L;
	
	
	public static final int TONEGEN_RECEIVE = 0;
	public static final int TONEGEN_SEND = 1;
}
