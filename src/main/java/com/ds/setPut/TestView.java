/*
 * Wraps one row's root view and finds three child views by id only when first asked, caching each
 * so later calls skip the lookup.
 */
package com.ds.setPut;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qualeno.cn.R;

public class TestView {
	private  TextView textView;
	private TextView DevtextView;
	private  Button buttonView;
	private View baseView;
	public TestView(View baseView) {
		this.baseView = baseView;
		
	}
	public TextView getTextView(){
		// If the base view has no child with this id the cache stays null, so the lookup runs
		// again on the next call.
		if(textView == null){
			textView = (TextView)baseView.findViewById(R.id.username);
		}
		return textView;
		
	}
	public TextView getDevTextView(){
		if(DevtextView == null){
			DevtextView = (TextView)baseView.findViewById(R.id.devname);
		}
		return DevtextView;
		
	}
	public Button getButtonView(){
		if(buttonView == null){
			buttonView = (Button)baseView.findViewById(R.id.del);
		}
		return buttonView;
		
	}
	

}
