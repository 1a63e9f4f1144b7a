/*
 * Plain note record with public fields for id, contact, date and text.
 */
package com.evritro.whyca.modal;

public class NoteItem
{
	public int _id;
	public String contactID;
	public String date;
	public String content;
}
