/*
 * Logs in again with the cached credentials and reports the result to the screen named by
 * LoadActivity.InActivity. It also starts a one-time fetch of server addresses. RestartAppState
 * becomes 1 when that fetch starts and 3 when a login starts, and GetAddress acts only while the
 * state is still 0.
 */
package com.ds.suppot;

import android.net.Uri;
import android.content.Context;

import com.ds.mainTab.UserLogin;
import com.qualeno.cn.GetAllServerAddress;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.UserMainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RestartApp {

	private static Context context = null;
	public static int RestartAppState = 0;//0--准备状态，1--获取服务器地址，3--登录

	public static void Login() {

		RestartAppState = 3;
		String resp = "";
		// Blocking HTTP call: the username is URL-encoded and the cached password value is sent as
		// stored.
		resp = httpService.sendGet(LoadActivity.loginUrl, "username="
				+ Uri.encode(UserMainActivity.username_c) + "&" + "password="
				+ UserMainActivity.password_c);
		try {
			JSONObject jsonObj = new JSONObject(resp);
			// Message 7 tells the active screen's handler that login succeeded and 6 that it
			// failed; a reply that is not JSON sends neither.
			if (jsonObj.getString("state").equals("1")) {
				if (LoadActivity.InActivity.equals("LoadActivity")) {
					LoadActivity.handler.sendEmptyMessage(7);
				} else if (LoadActivity.InActivity.equals("UserLogin")) {
					UserLogin.handler.sendEmptyMessage(7);
				}
			} else if (LoadActivity.InActivity.equals("LoadActivity")) {
				LoadActivity.handler.sendEmptyMessage(6);
			} else if (LoadActivity.InActivity.equals("UserLogin")) {
				UserLogin.handler.sendEmptyMessage(6);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void GetAddress() {
		if (RestartAppState == 0) {
			RestartAppState = 1;
			GetAllServerAddress.getAllAddress();
		}
	}
}
