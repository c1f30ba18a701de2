package com.baidu.location;

/**
 * Stand-in for the location SDK's notify listener: called when the client stops without a fix.
 */
public interface p {
	void a();
}
