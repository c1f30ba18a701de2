package com.dramenia;

/**
 * Stand-in for the feedback service's way of telling about replies.
 */
public enum d {
	NotificationBar
}
