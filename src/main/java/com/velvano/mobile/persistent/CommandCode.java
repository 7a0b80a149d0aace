package com.velvano.mobile.persistent;

/**
 * Command codes shared by the transports; the values are those of the command classes.
 */
public interface CommandCode {
	int LOGON           =0;
	int LOGOFF          =1;
	int GET_EXT_LIST    =2;
	int GET_SYS_CFG     =6;
	int SET_ACTIVITY    =7;
	int GET_EXT_CFGS    =10;
	int SET_BUSY        =11;
	int GET_EXT_CFG     =12;
	int SET_RNA         =13;
	int MAKE_CALL       =16;
	int TRANSFER        =17;
	int TO_VM           =19;
	int DROP_CALL       =20;
	int ANSWER_CALL     =21;
	int HOLD_CALL       =22;
	int SIM             =23;
	int UPDATE_CALLLIST =24;
	int GET_CALL_LOG    =40;
	int DEL_CALL_LOG    =42;
	int CONFERENCE      =43;
	int GET_EXT_ANI     =61;
	int SET_DND         =62;
	int GET_EXT_HD      =63;
	int SET_CFA         =64;
	int GET_EXT_TR      =65;
	int SET_CNR         =66;
	int GET_EXT_CW      =67;
	int SET_WAIT        =68;
}
