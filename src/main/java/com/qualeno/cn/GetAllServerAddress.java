/*
 * Picks a portal host, fetches the service map from that portal's getuserservice endpoint, and
 * copies the returned server addresses, ports and update info into LoadActivity's static fields.
 * From the user server's host and port it builds every ds_platform endpoint URL, also stored on
 * LoadActivity. It then notifies the screen named by LoadActivity.InActivity through that screen's
 * static handler, first checking any pending WeChat share id when that screen is LoadActivity. The
 * portal that worked is saved in LoadActivity.settings, so settings and the target handler must
 * exist before a call that gets a reply.
 */
package com.qualeno.cn;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import com.ds.mainTab.Aregistered_two;
import com.ds.mainTab.NoLogin_PublicDevice;
import com.ds.mainTab.UserLogin;
import com.ds.mainTab.forgetpass_two;
import com.ds.suppot.RestartApp;
import com.ds.suppot.httpImage;
import com.ds.suppot.httpService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllServerAddress {
	/**
	 * Takes nothing and returns nothing: input comes from LoadActivity.portal, portal_ip,
	 * InActivity and wechat_temp_id, and results are written to LoadActivity statics or sent as
	 * handler messages.
	 */
	public static void getAllAddress() {
		String loginportal="";
		// portal_ip wins when set. A value that is not four 0–255 numbers is first passed through
		// GetInetAddress; a valid one is used for this call only and then cleared, so the next
		// call falls back to portal.
		if (LoadActivity.portal_ip.equals("")) {
			if (!isRightIp(LoadActivity.portal))
				{
					LoadActivity.portal = LoadActivity.GetInetAddress(LoadActivity.portal);
					loginportal=LoadActivity.portal;
				}
			else
				{
					loginportal=LoadActivity.portal;
				}

		} else if (!isRightIp(LoadActivity.portal_ip)) {
			// The lookup is run on portal, not on portal_ip, and its result replaces portal_ip.
			LoadActivity.portal_ip = LoadActivity.GetInetAddress(LoadActivity.portal);
			loginportal=LoadActivity.portal_ip;
		} else {
			loginportal=LoadActivity.portal_ip;
			// Cleared before the request is sent, so even a failed fetch does not reuse this IP
			// next time.
			LoadActivity.portal_ip = "";// 获取完成置空
		}
		
		String url = "http://" + loginportal + "/ds_platform/device/getuserservice";
		String params="";
		try {
			// Only JSONException is caught around the whole body: a reply missing any expected key
			// aborts here, fields already assigned keep their new values, no handler message is
			// sent and the portal is not saved.
			String json = httpService.sendGet(url, params);

			// An empty reply skips everything below: no field changes, no message goes out,
			// nothing is saved.
			if (json.length() > 0) {

				JSONObject jsonObj = new JSONObject(json);
				// getString and getInt throw when a key is absent, and getInt also when the value
				// cannot be read as an int.
				JSONObject server = jsonObj.getJSONObject("server");
				// 获取userserver的地址和信息
				JSONObject userserver = server.getJSONObject("userserver");
				LoadActivity.userserverAddr = userserver.getString("userAddr");
				LoadActivity.userserverPort = userserver.getInt("userPort");

				JSONObject ssserver = server.getJSONObject("ssserver");
				LoadActivity.ssAddr = ssserver.getString("ssAddr");
				LoadActivity.ssPort = ssserver.getInt("ssPort");

				JSONObject nvrserver = server.getJSONObject("nvrserver");
				LoadActivity.nvr_Addr = nvrserver.getString("nvrAddr");
				LoadActivity.nvr_Port = nvrserver.getInt("nvrPort");

				JSONObject cRecordserver = server.getJSONObject("cRecordserver");
				LoadActivity.cRecordAddr = cRecordserver.getString("cRecordAddr");
				LoadActivity.cRecordPort = cRecordserver.getInt("cRecordPort");
					
				System.out.println("Login-----------------3.5");

				// Every URL below is the user server's host and port plus a fixed ds_platform
				// path; with userPort 8080 each gets :8080 after the host. All are rebuilt on each
				// fully read reply, so a new userAddr reaches every endpoint at once.
				LoadActivity.getBindid = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/user/getbindid";

				LoadActivity.getBindState = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/user/getbindstate";

				LoadActivity.getUserInfo = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/user/getuserinfo";

				LoadActivity.setUserInfo = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/user/setuserinfo";

				LoadActivity.ChangePassWord = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/user/changepassword";

				LoadActivity.setFeedBack = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/user/feedback";

				LoadActivity.loginUrl = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/user/login";

				LoadActivity.getVcode = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/user/getvcode";

				LoadActivity.Arg = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/user/arg";

				LoadActivity.devListUrl = "http://" + LoadActivity.userserverAddr
						+ ":" + LoadActivity.userserverPort + "/ds_platform/device/devlist";

				LoadActivity.devOnlieUrl = "http://" + LoadActivity.userserverAddr
						+ ":" + LoadActivity.userserverPort + "/ds_platform/device/devonline";

				LoadActivity.pubDevListUrl = "http://" + LoadActivity.userserverAddr
						+ ":" + LoadActivity.userserverPort
						+ "/ds_platform/device/pubdevlist";

				LoadActivity.devSetChannel = "http://" + LoadActivity.userserverAddr
						+ ":" + LoadActivity.userserverPort
						+ "/ds_platform/device/setchannel";

				LoadActivity.devGetChannel = "http://" + LoadActivity.userserverAddr
						+ ":" + LoadActivity.userserverPort
						+ "/ds_platform/device/getchannel";

				LoadActivity.devThumbUrl = "http://" + LoadActivity.userserverAddr
						+ ":" + LoadActivity.userserverPort
						+ "/ds_platform/device/thumb";

				LoadActivity.devMakeSnapshotUrl = "http://" + LoadActivity.userserverAddr
						+ ":" + LoadActivity.userserverPort
						+ "/ds_platform/device/snapshot";

				LoadActivity.devMakeRecVideoUrl = "http://" + LoadActivity.userserverAddr
						+ ":" + LoadActivity.userserverPort
						+ "/ds_platform/device/recvideo";

				LoadActivity.devReportInfoUrl = "http://" + LoadActivity.userserverAddr
						+ ":" + LoadActivity.userserverPort
						+ "/ds_platform/device/devinfo";

				LoadActivity.devGetCtrUrl = "http://" + LoadActivity.userserverAddr
						+ ":" + LoadActivity.userserverPort
						+ "/ds_platform/device/getctrlinfo";

				LoadActivity.devSetCtrUrl = "http://" + LoadActivity.userserverAddr
						+ ":" + LoadActivity.userserverPort
						+ "/ds_platform/device/setctrlinfo";

				LoadActivity.devShareUrl = "http://" + LoadActivity.userserverAddr
						+ ":" + LoadActivity.userserverPort
						+ "/ds_platform/device/share";

				LoadActivity.devTFRrcordUrl = "http://" + LoadActivity.userserverAddr
						+ ":" + LoadActivity.userserverPort
						+ "/ds_platform/device/tfrecord";

				LoadActivity.recordOss = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/device/getrecordoss";

				LoadActivity.ChangeDevName = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/device/changedevname";

				LoadActivity.OssThumbUrl = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/device/ossjpegthumb";

				LoadActivity.OssjpegUrl = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/device/ossjpeg";
						
				LoadActivity.devalarmlistUrl = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/device/getdevalarmlist";
				
				LoadActivity.devalarmconuttUrl = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/device/getdevalarmcount";
				
				LoadActivity.pubdevpress = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/device/pubdevpress";
				
				LoadActivity.getdevbindlist = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/device/getdevbindlist";
				
				LoadActivity.deldevice = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/device/deldevice";
				
				LoadActivity.deleterecordoss = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/device/deleterecordoss";
				
				LoadActivity.sharerecordoss = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/device/sharerecordoss";//生成签名url
				
				LoadActivity.sharelivetowx = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/device/sharelivetowx";//生成设备url
				
				LoadActivity.checkwxpid = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/device/checkpid";
				
				LoadActivity.checkwxoss = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/device/checkoss";
				
				LoadActivity.wxsharelist = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/device/wxsharelist";
				
				LoadActivity.delwxshare = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/device/delwxshare";//删除微信分享设备
				
				LoadActivity.getupubwxdev = "http://" + LoadActivity.userserverAddr + ":"
						+ LoadActivity.userserverPort + "/ds_platform/device/getupubwxdev";//公众号
				
				// 以下是为获取版本号做的改动
				JSONObject updateinfo = server.getJSONObject("appupdate");
				LoadActivity.versionCode = updateinfo.getInt("appcode");
				LoadActivity.UpdateVersionName = updateinfo.getString("appver");
				LoadActivity.updatetitle = updateinfo.getString("updatetitle");
				LoadActivity.forceupdate = updateinfo.getInt("forceupdate");
				JSONArray urllist = updateinfo.getJSONArray("url");

				// getString(0) throws on an empty url array, which aborts the rest of the method
				// the same way a missing key does.
				LoadActivity.updateurl = urllist.getString(0);// 取第一条
				// hasNewApk is only raised here, never cleared. Example: appcode 12 against
				// nowversionCode 10 sets it. When it is true and no share prefix applies below,
				// message 4 goes out if forceupdate is 2 with updateState "yes", or whenever
				// updateCacheCode differs from versionCode (cache 10, server 12 gives 4 whatever
				// forceupdate is); otherwise forceupdate 1 gives 0 and any other value gives 5.
				if (LoadActivity.versionCode > LoadActivity.nowversionCode)
					LoadActivity.hasNewApk = true;
				
	
				// On LoadActivity the prefix of wechat_temp_id picks the branch: wx_live and
				// wx_pub_live end in message 20, wx_flv in 21, wx_jpg in 22. The prefix is
				// stripped from wechat_temp_id itself, so a repeat call no longer matches it.
				if (LoadActivity.InActivity.equals("LoadActivity")) {

					if (LoadActivity.wechat_temp_id != null
							&& !LoadActivity.wechat_temp_id.equals("")
							&& LoadActivity.wechat_temp_id
									.startsWith("wx_live:")) {
						
						//微信直播，检测pid是否失效
						LoadActivity.wechat_temp_id = LoadActivity.wechat_temp_id
								.replace("wx_live:", "");
						// state "1" accepts the id as pid and any other state leaves pid empty;
						// message 20 is sent either way, also when the reply does not parse.
						String wxCheckstr = httpService.sendGet(
								LoadActivity.checkwxpid, "pid=" + LoadActivity.wechat_temp_id);
						System.out.println("wxCheck-----------------1");
						System.out.println(wxCheckstr);
						// Cleared before parsing so a JSONException leaves pid empty rather than
						// holding an earlier id.
						LoadActivity.pid = "";
						try {
							JSONObject jsonObj2 = new JSONObject(wxCheckstr);
							String wxpid_code = (String) jsonObj2.get("state");
							if (wxpid_code.equals("1")) {
								LoadActivity.pid = LoadActivity.wechat_temp_id;
								LoadActivity.handler
										.sendEmptyMessage(20);
							} else {
								LoadActivity.pid = "";
								LoadActivity.handler
										.sendEmptyMessage(20);
							}
						} catch (JSONException e) {
							LoadActivity.handler
									.sendEmptyMessage(20);
						}
						
					} 
					else if (LoadActivity.wechat_temp_id != null
							&& !LoadActivity.wechat_temp_id.equals("")
							&& LoadActivity.wechat_temp_id
									.startsWith("wx_pub_live:")) {
						
						
						//公众号的直播，检测pid是否有效
						LoadActivity.wechat_temp_id = LoadActivity.wechat_temp_id
								.replace("wx_pub_live:", "");
						// No server check here: any non-empty remainder becomes pid, while
						// "wx_pub_live:" alone leaves pid empty.
						if (LoadActivity.wechat_temp_id.length()>0) {
							
							LoadActivity.pid = LoadActivity.wechat_temp_id;
							LoadActivity.handler
									.sendEmptyMessage(20);
						} else {
							LoadActivity.pid = "";
							LoadActivity.handler
									.sendEmptyMessage(20);
						}
						
					} 
					else if (!LoadActivity.wechat_temp_id.equals("")
							&& LoadActivity.wechat_temp_id
									.startsWith("wx_flv:")) {
						// 微信分享的flv文件
						LoadActivity.wechat_temp_id = LoadActivity.wechat_temp_id
								.replace("wx_flv:", "");
						// Same check as the wx_live branch, made against checkwxoss and answered
						// with message 21.
						String wxCheckstr = httpService.sendGet(LoadActivity.checkwxoss, "pid="+LoadActivity.wechat_temp_id);
						LoadActivity.pid = "";
						try {
							JSONObject jsonObj2 = new JSONObject(wxCheckstr);
							String wxpid_code = (String) jsonObj2.get("state");
							if(wxpid_code.equals("1")){
								System.out.println("WxFlv--------------"+LoadActivity.wechat_temp_id);
								LoadActivity.pid = LoadActivity.wechat_temp_id;
								LoadActivity.handler.sendEmptyMessage(21);
							}else{
								LoadActivity.pid = "";
								LoadActivity.handler.sendEmptyMessage(21);
							}
						} catch (JSONException e) {
							LoadActivity.handler.sendEmptyMessage(21);
						}
					}else if (!LoadActivity.wechat_temp_id.equals("")
							&& LoadActivity.wechat_temp_id
									.startsWith("wx_jpg:")) {
						// 微信分享的jpg文件
						System.out.println("shareJpg-------------------------1");
						LoadActivity.wechat_temp_id = LoadActivity.wechat_temp_id
								.replace("wx_jpg:", "");
						String wxCheckstr = httpService.sendGet(LoadActivity.checkwxoss, "pid="+LoadActivity.wechat_temp_id);
						System.out.println("shareJpg-------------------------2");
						LoadActivity.pid = "";
						try {
							JSONObject jsonObj2 = new JSONObject(wxCheckstr);
							String wxpid_code = (String) jsonObj2.get("state");
							if(wxpid_code.equals("1")){
								LoadActivity.pid = LoadActivity.wechat_temp_id;
								// Only a confirmed id fetches the image, using fixed weixin
								// credentials and the id as uri; an empty byte array sets wxbmp to
								// null. If state is not "1", wxbmp keeps its earlier value and
								// message 22 is still sent.
								byte [] s = httpImage.sendGet(LoadActivity.OssjpegUrl, "username=weixin&password=weixin&uri="+LoadActivity.pid);
								
								if(s.length>0){
									LoadActivity.wxbmp = BitmapFactory.decodeByteArray(s, 0, s.length);
								}else{
									LoadActivity.wxbmp =null;
								}
							}
							System.out.println("shareJpg-------------------------3");
							LoadActivity.handler.sendEmptyMessage(22);
							
						} catch (JSONException e) {
							LoadActivity.handler.sendEmptyMessage(22);
						}catch (Exception e) {
							// Any other exception from this try block, such as from the image
							// fetch or decode, also ends in message 22.
							LoadActivity.handler.sendEmptyMessage(22);
						}
					}  else if (LoadActivity.hasNewApk) {//以上是微信分享，以下是本地的升级计划
						/*
						 * 在这需要判断升级的状态，如果升级状态是升级，在本地保存的标示版本号和保存的是不一样的，就是提示升级
						 */
						if ((LoadActivity.forceupdate == 2 && LoadActivity.updateState.equals("yes"))
								|| LoadActivity.updateCacheCode != LoadActivity.versionCode) {
							// 强制升级
							LoadActivity.handler
									.sendEmptyMessage(4);
						} else if (LoadActivity.hasNewApk
								&& LoadActivity.forceupdate == 1) {
							// 非强制升级
							LoadActivity.handler
									.sendEmptyMessage(0);
						} else {
							// An older version of app, do not updateapp,
							// LoadUI page
							LoadActivity.handler
									.sendEmptyMessage(5);
						}

					} else {

						System.out.println("Login-----------------5");
						LoadActivity.handler
								.sendEmptyMessage(5);
					}
				} else {
					// For other screens one message goes to that screen's handler: UserLogin 5,
					// only when its handler exists, NoLogin_PublicDevice 3, Aregistered_two 5,
					// forgetpass_two 5. When none of these applies, including UserLogin with a
					// null handler, RestartApp.Login runs if RestartAppState is 1.
					if (LoadActivity.InActivity.equals("UserLogin")
							&& UserLogin.handler != null) {
						System.out.println("LoginUserLogin-----------------1");
						UserLogin.handler
								.sendEmptyMessage(5);

					} else if (LoadActivity.InActivity
							.equals("NoLogin_PublicDevice")) {
						NoLogin_PublicDevice.handler
								.sendEmptyMessage(3);
					} else if (LoadActivity.InActivity
							.equals("Aregistered_two")) {
						Aregistered_two.handler
								.sendEmptyMessage(5);
					} else if (LoadActivity.InActivity.equals("forgetpass_two")) {
						forgetpass_two.handler
								.sendEmptyMessage(5);
					} else if (RestartApp.RestartAppState == 1) {
						RestartApp.Login();
					}
				}
				
				// Reached only after the whole reply was read, so BankPortal holds the portal from
				// the last fully parsed reply.
				SharedPreferences settings = LoadActivity.settings;
		        settings.edit().putString("BankPortal", loginportal).commit();
		        settings.edit().apply();
			}

		} catch (JSONException e) {

		}
	}

	/**
	 * True only for a string that splits on literal dots into exactly four parts, each parsing to
	 * 0–255. A part of 256 gives false; a part like x throws NumberFormatException, caught to give
	 * false, and null also ends in the catch. split drops trailing empty strings, so one trailing
	 * dot still yields four parts.
	 */
	private static boolean isRightIp(String ipAddress) {
		boolean result = false;
		try {
			String strs[] = ipAddress.split("\\.");
			if (strs.length == 4) {
				for (int i = 0; i < strs.length; i++) {
					if (Integer.parseInt(strs[i]) < 0
							|| Integer.parseInt(strs[i]) > 255) {
						return false;
					}
				}
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

}
