/*
 * Holds one item record handed to CheckerCallback results. Public getters and protected setters
 * mean only code in this package or subclasses can fill it in.
 */
package com.almero.app.appsplay.iabl.client;

import java.util.ArrayList;

public class ContentData {
	/**
	 * Purchase type values are strings that can be compared with getPurchaseType.
	 */
	public static final String PURCHASE_TYPE_SYNC_UNIQUE = "2";
	public static final String PURCHASE_TYPE_SYNC = "3";
	public static final int TransactionNotPurchased = 0;
	public static final int TransactionPurchased = 1;
	private String m_sIID;
	private String m_sTitle;
	private String m_sPrice;
	private String m_sPurchaseType;
	/**
	 * Device ID and order ID start as empty strings, while the other fields stay null until set.
	 */
	private String m_sPurchaseDeviceId = "";
	private String m_sOrderId = "";
	private ArrayList<String> m_arDeviceIdList;

	public String getIID() {
		return this.m_sIID;
	}
	protected void setIID(String sIID) {
		this.m_sIID = sIID;
	}

	public String getTitle() {
		return this.m_sTitle;
	}
	protected void setTitle(String sTitle) {
		this.m_sTitle = sTitle;
	}
	
	public String getPrice() {
		return this.m_sPrice;
	}
	protected void setPrice(String sPrice) {
		this.m_sPrice = sPrice;
	}

	public String getPurchaseType() {
		return this.m_sPurchaseType;
	}
	protected void setPurchaseType(String sPurchaseType) {
		this.m_sPurchaseType = sPurchaseType;
	}
	
	public String getOrderId() {
		return this.m_sOrderId;
	}
	protected void setOrderId(String sOrderId) {
		this.m_sOrderId = sOrderId;
	}

	public String getPurchaseDeviceId() {
		return this.m_sPurchaseDeviceId;
	}
	protected void setPurchaseDeviceId(String sPurchaseDeviceId) {
		this.m_sPurchaseDeviceId = sPurchaseDeviceId;
	}

	/**
	 * Returns the stored list itself, which is null until setDeviceIdList has run.
	 */
	public ArrayList<String> getDeviceIdList() {
		return this.m_arDeviceIdList;
	}

	protected void setDeviceIdList(ArrayList<String> arDeviceIdList) {
		this.m_arDeviceIdList = arDeviceIdList;
	}
}
