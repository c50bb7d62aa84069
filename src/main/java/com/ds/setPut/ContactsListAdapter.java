/*
 * Shows one row per contact with its name and an add button. Tapping the button passes the
 * contact's number to ContactsActivity through its static selectNumber and handler. A new row view
 * is inflated on every call, and convertView is not reused.
 */
package com.ds.setPut;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeno.cn.R;

import java.util.List;

public class ContactsListAdapter extends ArrayAdapter<ContactsDto>{
	private ListView listView;

	public ContactsListAdapter(Activity context,List<ContactsDto> contactsDto,ListView listView){
		super(context,0,contactsDto);
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.contacts_list, null);
        
        ContactsDto contactsDto = getItem(position);
        final String Name = contactsDto.getmContactsName();
        final String number = contactsDto.getmContactsNumber();
        TextView tit = (TextView) rowView.findViewById(R.id.con_title);
        ImageView add = (ImageView) rowView.findViewById(R.id.add);
        tit.setText(Name);
        // The listener captures this row's number, so each button sends the number of its own
        // contact.
        add.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
            	// Spaces, '+', '-' and '_' are removed before validation; "+86 138-1234-5678"
            	// becomes "8613812345678", which ContactsActivity accepts as a 13-character "86"
            	// number and strips to 11 digits.
            	ContactsActivity.selectNumber = number.replaceAll(" ","").replace("+", "").replace("-", "").replace("_", "");
            	ContactsActivity.handler.sendEmptyMessage(1);
            }
        });
        
        return rowView;
	}

}
