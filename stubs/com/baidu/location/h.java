package com.baidu.location;

/**
 * Stand-in for the location SDK's result listener: gets the location JSON.
 */
public interface h {
	void a(String result);
}
