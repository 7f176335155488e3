/*
 * Hands out the IServerBroker to use; with the singleton flag set, every call returns the one
 * ServerBroker created when the class loads.
 */
package com.melrovia.apps.internet;

public class ServerBrokerFactory {
	
	private final static boolean WORKING_MODE_SINGLETON = true;          // If true one instance everyone will be sharing
	
	private static IServerBroker mBrokerSingletonInstance = new ServerBroker();

	public static IServerBroker getServerBroker()
	{
		IServerBroker retval = null;
		
		if (WORKING_MODE_SINGLETON == true)
		{		
			retval = mBrokerSingletonInstance;			
		}
		else
		{
			retval = new ServerBroker();
		}
		
		return retval;
	}
}
