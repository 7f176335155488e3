/*
 * Callback that receives the outcome of a broker operation, identified by the string the broker
 * passes as the first argument.
 */
package com.melrovia.apps.internet;

public interface IServerResultListener {

	public enum BrokerResult {
		OK,
		REQUEST_CONTENT_IS_CACHED,
		ERROR_COMMUNICATION_BREAKDOWN,
		ERROR_INVALID_PARAMS,
		ERROR_SERVER_ERROR,
	}
	
	public void onRemoteOperationCompleted(String _cookie, BrokerResult _result);
}
