/*
 * Returns the "data" string of a JSON reply whose "state" is "1". Any other state, or text that
 * fails to parse, gives an empty string.
 */
package com.ds.suppot;

import org.json.JSONException;
import org.json.JSONObject;

public class ResJson {

	public static String ResJosnData(String JsonArray){
		String resp = "";
		try {
			JSONObject json = new JSONObject(JsonArray);
			if(json.getString("state").equals("1")){
				resp = json.getString("data");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp;
		
	}
}
