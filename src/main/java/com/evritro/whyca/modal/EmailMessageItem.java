/*
 * Mutable record of one email message: sender, date, body and attachments as strings, plus draft
 * and HTML flags, filled through setters after the empty constructor.
 */
package com.evritro.whyca.modal;

import java.io.Serializable;

public class EmailMessageItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String tarih;
	private String gonderici;
	private String icerik;
	private String ekler;
	/**
	 * Both flags start false, and the string fields stay null until their setters are called.
	 */
	private boolean isDraft;
	private boolean isHTML;


	public EmailMessageItem()
	{
	}

	public String getgonderici()
	{
		return gonderici;
	}

	public void setgonderici(String gonderici)
	{
		this.gonderici = gonderici;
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

	public String getekler()
	{
		return ekler;
	}

	public void setekler(String ekler)
	{
		this.ekler = ekler;
	}

	public boolean getisDraft()
	{
		return isDraft;
	}

	public void setisDraft(boolean isDraft)
	{
		this.isDraft = isDraft;
	}

	public boolean getisHTML()
	{
		return isHTML;
	}

	public void setisHTML(boolean isHTML)
	{
		this.isHTML = isHTML;
	}

}
