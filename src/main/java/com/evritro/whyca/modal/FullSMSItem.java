/*
 * Sums up one SMS conversation: the number, the last message's date, text and side, and the full
 * message list; SmsKonuAdapter reads every one of these except the side.
 */
package com.evritro.whyca.modal;

import java.io.Serializable;
import java.util.List;

public class FullSMSItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String telNo;
	private String sonTarih;
	private String sonIcerik;
	private String sonTaraf;
	/**
	 * Null until setmesajListe is called; card binding calls size() on it, so it must be set
	 * first.
	 */
	private List<SmsItem> mesajListe;


	public FullSMSItem()
	{

	}

	public String gettelNo()
	{
		return telNo;
	}

	public void settelNo(String telNo)
	{
		this.telNo = telNo;
	}

	public String getsonTarih()
	{
		return sonTarih;
	}

	public void setsonTarih(String sonTarih)
	{
		this.sonTarih = sonTarih;
	}

	public String getsonIcerik()
	{
		return sonIcerik;
	}

	public void setsonIcerik(String sonIcerik)
	{
		this.sonIcerik = sonIcerik;
	}

	public String getsonTaraf()
	{
		return sonTaraf;
	}

	public void setsonTaraf(String sonTaraf)
	{
		this.sonTaraf = sonTaraf;
	}

	public List<SmsItem> getmesajListe()
	{
		return mesajListe;
	}

	public void setmesajListe(List<SmsItem> mesajListe)
	{
		this.mesajListe = mesajListe;
	}
}
