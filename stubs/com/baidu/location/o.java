package com.baidu.location;

/**
 * Stand-in for the location SDK's location mode.
 */
public enum o {
	Background
}
