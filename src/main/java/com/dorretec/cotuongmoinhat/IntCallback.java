/*
 * Callback that receives a single int result value.
 */
package com.dorretec.cotuongmoinhat;

public interface IntCallback {
	void onResult(int value);
}
