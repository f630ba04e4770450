/*
 * Empty click callbacks by row position; subclasses override only what they need.
 */
package com.lanvoria.app.adapter;

public class onChildClickListener {
	
	public void onItemClick(int position) {
		
	}
	
	public void onAttenClick(int position) {
		
	}
	
	public void onSendMsgClick(int position) {
		
	}

}
