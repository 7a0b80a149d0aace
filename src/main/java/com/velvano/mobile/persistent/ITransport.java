package com.velvano.mobile.persistent;

/**
 * AWSTransport answers hasCommand and newCommand by asking each of its registered sub-transports
 * in order. Its newCommand returns null when none of them knows the code.
 */
public interface ITransport {
	
	/**
	 * Get the server-side protocol processor, 
	 * the processor process all command only address to server-side. 
	 * @return IProcessor reqest command sender.
	 */
	public IProcessor getSWProcessor();
	
	/**
	 * Get the device-side protocol processor, 
	 * the prorcessor process all command only address to device-side
	 * @return valid IProcessor.
	 */
	public IProcessor getVMProcessor();
	
	/**
	 * check if contain the specified command code. 
	 * @param code
	 * @return flag of whether contain
	 */
	public boolean hasCommand(int code);
	
	/**
	 * New a specified command instance with command code, 
	 * all command instance contain both of request data structure and response data structure.
	 * @param code
	 * @return an valid commnad .
	 */
	public MaxCommand newCommand(int code);
}
