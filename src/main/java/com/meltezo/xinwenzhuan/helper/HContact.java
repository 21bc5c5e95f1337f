/*
 * Reads phone rows from the device contacts and turns them into name and 11-character number
 * pairs, dropping numbers that are shorter after cleanup.
 */
package com.meltezo.xinwenzhuan.helper;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.meltezo.xinwenzhuan.application.App;
import com.galriria.base.proguard.Keep;

import java.util.ArrayList;
import java.util.List;

public class HContact {
	public static List<Contact> queryPhoneContacts(int offset) {
		List<Contact> list = null;
		List<Contact> contacts = new ArrayList<>();
		String[] projection = new String[]{"display_name", "data1"};

		// display_name and data1 are the provider's name and phone number columns; a null cursor
		// makes the method return null rather than an empty list.
		Cursor cursor = App.instance().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
		if (cursor != null) {
			int phoneCount = cursor.getCount();

			// offset caps how many rows are read from the start, not how many are skipped, and
			// dropped rows still count toward it.
			for (int i = 0; i < phoneCount && i < offset; ++i) {
				cursor.moveToPosition(i);
				int nameFieldColumnIndex = cursor.getColumnIndex("display_name");
				int phoneNumberFieldColumnIndex = cursor.getColumnIndex("data1");
				String name = cursor.getString(nameFieldColumnIndex);
				String phone = cursor.getString(phoneNumberFieldColumnIndex);
				if (phone == null) {
					continue;
				}
				// Only spaces, hyphens and "+86" are removed; other prefixes stay in the string.
				String phoneNum = phone.replace(" ", "").replace("-", "").replace("+86", "");
				if (phoneNum.length() >= 11) {
					// Keeps the last 11 characters: "+86 138-0013-8000" becomes "13800138000"
					// unchanged, while "013800138000" also becomes "13800138000".
					phoneNum = phoneNum.substring(phoneNum.length() - 11, phoneNum.length());
					Contact contact = new Contact();
					contact.name = name;
					contact.phoneNum = phoneNum;
					contacts.add(contact);
				}
			}
			cursor.close();
			list = contacts;
		}
		return list;
	}

	public static class Contact implements Keep {
		public String name;
		public String phoneNum;
	}
}
