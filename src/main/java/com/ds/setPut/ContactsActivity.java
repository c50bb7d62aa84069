/*
 * Lists the device's phone contacts and lets the user pick one whose number becomes a mobile
 * number returned to the caller. onCreate reads the contacts into Contacts, hands that list to
 * ContactsListAdapter, and then installs a static handler. When a row's add button is tapped, the
 * adapter writes the cleaned number into the static selectNumber and sends message 1. The handler
 * checks that number, then either returns it as the "phone" extra with RESULT_OK or shows a toast
 * and keeps the screen open.
 */
package com.ds.setPut;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.qualeno.cn.R;
import com.qualeno.cn.SaveActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsActivity extends SaveActivity  {

	Context mContext = null;
	private List<ContactsDto> Contacts = new ArrayList<ContactsDto>();
	ContactsListAdapter contactsListAdapter = null;
	ListView list = null;
	
	/**
	 * The order of these columns must match the index constants below, because the cursor is read
	 * by position and not by column name.
	 */
	private static final String[] PHONES_PROJECTION = new String[]{
		Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID};  
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	
	/**
	 * These statics are shared with ContactsListAdapter. The adapter writes selectNumber and then
	 * sends a message to handler, so the handler must be created before any row can be tapped.
	 */
	public static String selectNumber = new String();
	public static Handler handler;
	private Toast mToast;


	
	private ImageView button_logoff;
	
	private OnClickListener logoff = new OnClickListener() {
		public void onClick(View v) {	      
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	

	
	

    @Override
    public void onCreate(Bundle savedInstanceState) {        
    	super.onCreate(savedInstanceState);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.contacts);
        mContext = ContactsActivity.this;
        findViews();
        setListensers();
		
		
		getPhoneContacts();
		
		list = (ListView) findViewById(R.id.conlist);
		contactsListAdapter = new ContactsListAdapter(ContactsActivity.this,Contacts,list);
		list.setAdapter(contactsListAdapter);
		
		
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					Intent it = new Intent();
					// A number is accepted only if it has 11 characters, or has 13 characters and
					// starts with "86". Short-circuit evaluation means substring(0, 2) runs only
					// when the length is 13, so it cannot go out of range.
					if (selectNumber.length() != 11
							&& (selectNumber.length() != 13 || !selectNumber
									.substring(0, 2).equals("86"))) {
						showTs(selectNumber + "\u975e\u6b63\u786e\u7684\u624b\u673a\u53f7,\u8bf7\u91cd\u8bd5");
					} else {
						if (selectNumber.length() == 13) {
							// strip the leading country code only
							selectNumber = selectNumber.substring(2);
						}
						// After stripping, the number must be 11 digits starting with 13 through
						// 19. For example, "8613812345678" becomes "13812345678" and matches,
						// while "12812345678" fails and shows the toast.
						Pattern name = Pattern
								.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
						Matcher matchername = name.matcher(selectNumber);
						if (matchername.find()) {
							it.putExtra("phone", selectNumber);
							setResult(RESULT_OK, it);
							finish();
						} else {
							showTs(selectNumber + "\u975e\u6b63\u786e\u7684\u624b\u673a\u53f7,\u8bf7\u91cd\u8bd5");
						}

					}

				}
			}
	    };		
		
		
    }
    

    private void findViews() {

    	button_logoff = (ImageView) findViewById(R.id.back);
        
    }

    private void setListensers() {
    	button_logoff.setOnClickListener(logoff);



    }



	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false; 
		// Only the first press of back finishes with the slide-out animation. Repeated key events
		// and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {		
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	private void getPhoneContacts() {  
		ContentResolver resolver = mContext.getContentResolver();   
		// The query sorts by sort_key using localized collation, so the list is in that order.
		// Rows without a number are skipped, leaving each entry with a non-empty number and a
		// possibly null name.
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, "sort_key COLLATE LOCALIZED asc");   
		if (phoneCursor != null) {   
			while (phoneCursor.moveToNext()) {   
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);  
				if (TextUtils.isEmpty(phoneNumber))  
					continue;   
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);   

				ContactsDto contactsDto = new ContactsDto();
				contactsDto.setmContactsName(contactName);
				contactsDto.setmContactsNumber(phoneNumber);
				Contacts.add(contactsDto);
			}   
			phoneCursor.close();   
		}
	}
	
	/**
	 * One Toast is reused, so a new message replaces the current text instead of queuing behind
	 * it.
	 */
	public void showTs(String str) {
		if (mToast == null) {
			mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(str);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}



}
