/*
 * Holds a remote IPv4 address and port. Any address that fails ValidateIPAddress is rejected with
 * IllegalArgumentException; the port is stored as given.
 */
package com.zentatra.anvoice;

public class RemoteHost {
	private String 			ipAddress;
	private int 			portNumber;
	
	public RemoteHost() throws IllegalArgumentException
	{
		this("10.0.0.1",0);
	}
	
	public RemoteHost(String ipAddress, int PortNumber) throws IllegalArgumentException
	{
		setIPAddress(ipAddress);
		setPortNumber(PortNumber);
	}
	
	public void setIPAddress(String ipAddress) throws IllegalArgumentException
	{
		if(!ValidateIPAddress(ipAddress))
		{
			throw new IllegalArgumentException("Invalid IP Address");
		}
		this.ipAddress=ipAddress;
	}

	public void setPortNumber(int portNumber)	{
		this.portNumber = portNumber;
	}

	public String getIPAddress()
	{
		return ipAddress;
	}
	
	public int getPortNumber() 	{
		return portNumber;
	}
	
	/**
	 * Accepts exactly four dot-separated decimal fields. The first and last must be 1 to 254 and
	 * the middle two 0 to 255, so a last field of 0 or 255 fails. A non-numeric field fails
	 * through NumberFormatException, and a null argument throws from split.
	 */
	public static boolean ValidateIPAddress(String IPAddress){
		String octets[] = IPAddress.split("\\.");
		if(octets.length!=4){
			return false;
		} else {
			for(int i=0; i<4; i++){
				int j;
				try {
					j = Integer.parseInt(octets[i]);
				} catch (NumberFormatException e) {
					return false;
				}
				if((i==0) || (i==3)){
					if(!((j >= 1) && (j <= 254))) return false;
				} else if(!((j >= 0) && (j <= 255)))
					return false;
			}
			return true;
		}
	}
	
}
