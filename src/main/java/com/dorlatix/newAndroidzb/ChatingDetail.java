/*
 * Holds one chat message for display: send state, date, text, layout resource id, message id,
 * sender number and read state, all set through the constructor.
 */
package com.dorlatix.newAndroidzb;

import android.widget.LinearLayout;

public class ChatingDetail {
	private String date;
	private String text;
	private int layoutID;
	private String stateSend;
	private LinearLayout lineLayout;
	private String smgID;
	private String smgPhone;
	private String stateread;

	public LinearLayout getLineLayout() {
		return this.lineLayout;
	}

	/**
	 * State here means the send state; the read state is reached through setMsgState and
	 * getMsgReadState.
	 */
	public String getState() {
		return this.stateSend;
	}

	public void setState(String _state) {
		this.stateSend = _state;
	}

	public String getDate() {
		return this.date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getLayoutID() {
		return this.layoutID;
	}

	public void setLayoutID(int layoutID) {
		this.layoutID = layoutID;
	}

	public String getMsgID() {
		return this.smgID;
	}

	public void setMsgID(String _ID) {
		this.smgID = _ID;
	}

	/**
	 * The sender is stored as a phone number.
	 */
	public String getMsgFrom() {
		return this.smgPhone;
	}

	public void setMsgFrom(String _from) {
		this.smgPhone = _from;
	}

	public void setMsgState(String _stateread) {
		this.stateread = _stateread;
	}

	public String getMsgReadState() {
		return this.stateread;
	}
	
	/**
	 * Arguments come in the order send state, date, text, layout id, message id, phone, read
	 * state.
	 */
	public ChatingDetail(String stateSend,String date, String text, int layoutID ,String smgID,String smgphone,String stateread) {

		this.stateSend = stateSend;
		this.date = date;
		this.text = text;
		this.layoutID = layoutID;
		this.smgID = smgID;
		this.smgPhone = smgphone;
		this.stateread = stateread;

	}
}
