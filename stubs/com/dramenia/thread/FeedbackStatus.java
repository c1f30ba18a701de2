package com.dramenia.thread;

/**
 * Stand-in for the feedback service's thread states.
 */
public enum FeedbackStatus {
	Other, PureSending, PureFail
}
