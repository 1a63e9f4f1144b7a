package com.evritro.whyca.modal;

import java.io.Serializable;
import java.text.Collator;
import java.util.Locale;

/**
 * Contact row of the contacts and favourites lists, stored by Gson in the "bilgi" preferences.
 * The initial is worked out from the name on each call, so it also holds for beans Gson rebuilt
 * without running the constructor.
 */
public class ShareContactsBean implements Serializable, Comparable<ShareContactsBean>
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String phone;
	private String contactId;
	private boolean favorite;

	public ShareContactsBean(String name, String phone, String contactId, boolean favorite)
	{
		this.name = name;
		this.phone = phone;
		this.contactId = contactId;
		this.favorite = favorite;
	}

	public String getName()
	{
		return name;
	}

	public String getPhone()
	{
		return phone;
	}

	public String getContactId()
	{
		return contactId;
	}

	public boolean getFavorite()
	{
		return favorite;
	}

	public void setFavorite(boolean favorite)
	{
		this.favorite = favorite;
	}

	/**
	 * First letter of the name, upper-cased with the default locale ("i" gives "İ" in Turkish);
	 * "#" for a name that starts with a digit, symbol or nothing.
	 */
	public String getInitial()
	{
		if (name == null || name.isEmpty() || !Character.isLetter(name.charAt(0)))
			return "#";
		String first = name.substring(0, 1);
		String upper = first.toUpperCase(Locale.getDefault());
		return upper.length() == 1 ? upper : first;
	}

	/**
	 * Groups by initial ("#" last), then orders by name, both with the default locale's collator,
	 * so one initial never splits into several groups.
	 */
	@Override
	public int compareTo(ShareContactsBean other)
	{
		Collator collator = Collator.getInstance();
		String a = getInitial();
		String b = other.getInitial();
		if (a.equals("#") != b.equals("#"))
			return a.equals("#") ? 1 : -1;
		int c = collator.compare(a, b);
		if (c == 0)
			c = a.compareTo(b);
		if (c != 0)
			return c;
		return collator.compare(String.valueOf(name), String.valueOf(other.name));
	}
}
