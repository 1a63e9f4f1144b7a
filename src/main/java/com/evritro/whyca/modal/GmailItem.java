/*
 * Mutable summary of one email thread. It holds the subject, the date both as text and as a Date,
 * the last body text, the other party's address, a message count, the message list, and flags for
 * an attachment and a draft last message. Every field is set on its own through the empty
 * constructor and the setters.
 */
package com.evritro.whyca.modal;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class GmailItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String baslik;
	private String tarih;
	private String sonIcerik;
	private String karsiEmail;

	/**
	 * Stored apart from the message list; setting the list does not update this count.
	 */
	private int mesajSayisi;

	private List<EmailMessageItem> email_message_list;
	/**
	 * Not derived from tarih; the two dates are set separately and can differ if only one of them
	 * is updated.
	 */
	private Date tarihDate;

	private boolean isAttachment;
	private boolean isSonIcerikDraft;

	public GmailItem()
	{

	}

	public String getbaslik()
	{
		return baslik;
	}

	public void setbaslik(String baslik)
	{
		this.baslik = baslik;
	}

	public String gettarih()
	{
		return tarih;
	}

	public void settarih(String tarih)
	{
		this.tarih = tarih;
	}

	public String getsonIcerik()
	{
		return sonIcerik;
	}

	public void setsonIcerik(String sonIcerik)
	{
		this.sonIcerik = sonIcerik;
	}

	public String getkarsiEmail()
	{
		return karsiEmail;
	}

	public void setkarsiEmail(String karsiEmail)
	{
		this.karsiEmail = karsiEmail;
	}

	public List<EmailMessageItem> getemail_message_list()
	{
		return email_message_list;
	}

	public void setemail_message_list(List<EmailMessageItem> email_message_list)
	{
		this.email_message_list = email_message_list;
	}

	public Date gettarihDate()
	{
		return tarihDate;
	}

	public void settarihDate(Date tarihDate)
	{
		this.tarihDate = tarihDate;
	}

	public int getmesajSayisi()
	{
		return mesajSayisi;
	}

	public void setmesajSayisi(int mesajSayisi)
	{
		this.mesajSayisi = mesajSayisi;
	}

	public boolean getisAttachment()
	{
		return isAttachment;
	}

	public void setisAttachment(boolean isAttachment)
	{
		this.isAttachment = isAttachment;
	}

	public boolean getisSonIcerikDraft()
	{
		return isSonIcerikDraft;
	}

	public void setisSonIcerikDraft(boolean isSonIcerikDraft)
	{
		this.isSonIcerikDraft = isSonIcerikDraft;
	}
}
