/*
 * Receives a single string result through onResult.
 */
package com.cyroria.sou;

public interface StringCallback {

	void onResult(String result);
	
}
