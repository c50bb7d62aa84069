/*
 * Plain holder for one contact's display name and phone number, filled by ContactsActivity and
 * read by ContactsListAdapter.
 */
package com.ds.setPut;

public class ContactsDto {

	String mContactsNumber;
	public String getmContactsNumber() {
		return mContactsNumber;
	}
	public void setmContactsNumber(String mContactsNumber) {
		this.mContactsNumber = mContactsNumber;
	}
	public String getmContactsName() {
		return mContactsName;
	}
	public void setmContactsName(String mContactsName) {
		this.mContactsName = mContactsName;
	}
	String mContactsName;
	
}
