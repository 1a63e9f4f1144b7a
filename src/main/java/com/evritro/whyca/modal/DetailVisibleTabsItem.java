/*
 * Pairs a contact ID with a list of tab names; the list is stored and returned as the same
 * reference, so edits made through either one are shared.
 */
package com.evritro.whyca.modal;

import java.io.Serializable;
import java.util.ArrayList;

public class DetailVisibleTabsItem implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String contactID;
	private ArrayList<String> tabs;

	public DetailVisibleTabsItem(String contactID, ArrayList<String> Tabs)
	{
		this.contactID = contactID;
		this.tabs = Tabs;
	}

	public String getContactID()
	{
		return contactID;
	}

	public ArrayList<String> getTabs()
	{
		return tabs;
	}
}
