/*
 * Holds one text message: number, date, body and a side value that SmsListAdapter parses as an
 * integer, where 2 picks the right-hand bubble.
 */
package com.evritro.whyca.modal;

import java.io.Serializable;

public class SmsItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String telNo;
	private String tarih;
	private String icerik;
	private String taraf;

	/**
	 * The arguments come as number, body, date, side, so body and date are easy to swap.
	 */
	public SmsItem(String telNo, String icerik, String tarih, String taraf)
	{
		this.telNo = telNo;
		this.icerik = icerik;
		this.tarih = tarih;
		this.taraf = taraf;
	}

	public String gettelNo()
	{
		return telNo;
	}

	public void settelNo(String telNo)
	{
		this.telNo = telNo;
	}

	public String gettarih()
	{
		return tarih;
	}

	public void settarih(String tarih)
	{
		this.tarih = tarih;
	}

	public String geticerik()
	{
		return icerik;
	}

	public void seticerik(String icerik)
	{
		this.icerik = icerik;
	}

	public String gettaraf()
	{
		return taraf;
	}

	public void settaraf(String taraf)
	{
		this.taraf = taraf;
	}
}
