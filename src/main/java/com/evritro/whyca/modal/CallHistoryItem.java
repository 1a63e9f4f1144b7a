/*
 * Holds one call-log entry as strings: number, name, call type and date, which
 * PersonalCallHistoryAdapter reads.
 */
package com.evritro.whyca.modal;

import java.io.Serializable;

public class CallHistoryItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String telNo;
	private String tur;
	private String tarih;
	private String isim;

	/**
	 * The arguments come as number, name, type, date, which is not the field order; swapping name
	 * and type still compiles but shows the wrong data.
	 */
	public CallHistoryItem(String telNo, String isim, String tur, String Tarih)
	{
		this.telNo = telNo;
		this.tur = tur;
		this.tarih = Tarih;
		this.isim = isim;
	}

	public String gettelNo()
	{
		return telNo;
	}

	public void settelNo(String telNo)
	{
		this.telNo = telNo;
	}

	public String getisim()
	{
		return isim;
	}

	public void setisim(String isim)
	{
		this.isim = isim;
	}

	public String gettarih()
	{
		return tarih;
	}

	public void settarih(String tarih)
	{
		this.tarih = tarih;
	}

	public String gettur()
	{
		return tur;
	}

	public void settur(String tur)
	{
		this.tur = tur;
	}
}
