/*
 * Holds the SIP client settings as mutable static fields shared across the process, which
 * IpTalk.SetConfigration fills from Settings. It also holds the codec constants and a lookup from
 * codec name to constant.
 */
package com.velvano.mobile.voip;

public class Configration
{
    public static String AuthenticationName = "";
    public static String AuthenticationPWD = "";
    
    public static String SIPServer = "";
    public static String SIPProxy = "";

    public static String Domain = "";
    public static String Address = "";
    
    public static String Port = "5060";
    public static String Protocol = "udp";
    
    public static String transport ="udp";
    public static String LocalPort = "10060";
    public static int RTP_PORT = 30000;
    public static final int CODEC_G711U = 0;
	public static final int CODEC_G711A = 8;
	public static final int CODEC_G723 = 4;
	public static final int CODEC_NULL = -1;
	public static final int CODEC_G729 = 18;
    
	public static int Codec = CODEC_G711U;
	public static int SupportedCodec[] = new int[]{CODEC_G711U, CODEC_G729, CODEC_G711A};
	
	
	
	/**
	 * The name is matched ignoring case, so "g729" gives CODEC_G729 and an unrecognised name gives
	 * CODEC_NULL. A null Str throws NullPointerException.
	 */
	public static int CodecStr2int(String Str){
		
		if(Str.equalsIgnoreCase("G711U"))
			return CODEC_G711U;
		if(Str.equalsIgnoreCase("G711A"))
			return CODEC_G711A;
		if(Str.equalsIgnoreCase("G723"))
			return CODEC_G723;
		if(Str.equalsIgnoreCase("G729"))
			return CODEC_G729;
		else 
			return CODEC_NULL;
	}
}
