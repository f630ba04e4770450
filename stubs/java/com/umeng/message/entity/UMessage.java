package com.umeng.message.entity;

/**
 * Stand-in for the Umeng push SDK's message entity: only the custom action text the app reads.
 */
public class UMessage {
	public String custom;
}
