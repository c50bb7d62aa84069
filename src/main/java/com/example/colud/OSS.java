/*
 * Shows a user's cloud-stored media records as a list grouped by date, loaded page by page from
 * the LoadActivity.recordOss endpoint. Each fetch runs on a java.util.Timer thread (PostTimer),
 * and the request field picks which one: 1 loads the first page, 2 the page at next_pos, and 3 the
 * newest records for pull-to-refresh. A second timer (TimerOut) posts failure message 12 after six
 * seconds. Results come back as numbered messages to the static handler, which touches views on
 * the main thread. ResJson and AddMoreResJson turn the flat record lists lca and addlca into the
 * per-date groups in dataArray. The flags DevPostState, loadMoreState, pullListState and
 * mDialogState keep requests from overlapping and let late first-page and next-page results be
 * dropped.
 */
package com.example.colud;

import android.net.Uri;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.activitylist.PublicWay;
import com.ds.dto.CloudArray;
import com.ds.mainTab.PublicDevice;
import com.ds.suppot.ConnectState;
import com.ds.suppot.ShowToast;
import com.ds.suppot.httpService;
import com.ds.userTab.MyDevice;
import com.ds.userTab.testSuface;
import com.example.imageviewpage.ProImagePagerActivity;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.UserMainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class OSS extends Activity {
	/**
	 * 1 while a pull-to-refresh is running; the refresh controls and load-more wait until it is
	 * back to 0.
	 */
	public int pullListState = 0;
	/**
	 * 1 while the loading dialog is showing, so the handler and the key listener dismiss it only
	 * once.
	 */
	private int mDialogState = 0;
	private AlertDialog mDialog;
	public static List<ExecutorService> le = new ArrayList<ExecutorService>();
	public static boolean flag = false;
	/**
	 * 1 while a next-page request runs; it also stops message 5 from starting a pull-to-refresh
	 * fetch.
	 */
	public static int loadMoreState = 0;
	/**
	 * Read position for the next page, taken from the server's next_page field; while it is still
	 * -9999 the scroll listener never starts a load-more.
	 */
	public static int next_pos = -9999;
	/**
	 * Position in lca of the last record placed into a group; AddMoreResJson numbers new records
	 * from resIndex + 1.
	 */
	public static int resIndex = 0;
	Context context;
	private ImageView btn_logoff;
	LinearLayout noinfo, hasinfo;
	long firstTime = 0;
	long resTime = 0;

	private int getLastVisiblePosition = 0, lastVisiblePositionY = 0;
	public static RTPullListView listView;
	/**
	 * Date of the group being built; lastDate is the date of the final group in dataArray, which
	 * the next page may extend.
	 */
	public String nowDate = "";
	public String lastDate = "";
	public static Image adapter;
	/**
	 * Date groups backing the adapter, rebuilt by ResJson and extended by AddMoreResJson.
	 */
	public static List<ImageDate> dataArray = new ArrayList<ImageDate>();

	/**
	 * lca holds every record shown, in list order; addlca holds the page just fetched by
	 * LoadMoreList until message 0 appends it; newlca holds the latest LoadNewList response;
	 * oldlca is pointed at lca for the duplicate check there.
	 */
	public static List<CloudArray> oldlca = new ArrayList<CloudArray>();
	public static List<CloudArray> lca = new ArrayList<CloudArray>();
	public static List<CloudArray> addlca = new ArrayList<CloudArray>();
	public static List<CloudArray> newlca = new ArrayList<CloudArray>();

	/**
	 * PostTimer runs the fetch; out is the six-second timeout timer, created anew by each
	 * PostTimer run.
	 */
	Timer PostTimer, out;
	/**
	 * Set to 1 by LoadNewList when it inserted at least one record, telling message 7 to rebuild
	 * the groups.
	 */
	int newState = 0;
	/**
	 * Must be below -20 for the scroll listener to start a load-more; this class only reads it.
	 */
	public static int ScY = 0;
	ImageView failres;
	LinearLayout loadviewfoot;
	/**
	 * DevPostState is 1 from the start of a fetch until its result is handled, it times out or the
	 * user backs out of the dialog; request selects the fetch PostTimer runs (1, 2 or 3).
	 */
	int DevPostState = 0, request = 0;
	public static Handler handler;

	String user_storage_space = new String();
	String user_storage_used_space = new String();
	String jpg_num = new String();
	String jpg_size = new String();
	String video_num = new String();
	String video_size = new String();

	double use_size = 0.0;
	int all_size = 0;

	/**
	 * When true, message 0 clears it and sends message 0 to ProImagePagerActivity.handler once the
	 * new page is merged.
	 */
	public static boolean loadMoreFromPro = false;
	ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView( R.layout.pic);
		// Registered so the double-back exit in onKeyDown can finish it with the other activities.
		PublicWay.activityList.add(OSS.this);
		this.findViews();
		flag = true;
		noinfo.setVisibility(View.GONE);
		context = this;
		listView = (RTPullListView) findViewById( R.id.piclist);
		// These lists are static, so they are replaced here to drop records left by an earlier
		// instance.
		dataArray = new ArrayList<ImageDate>();
		LoadActivity.InActivity = "Pic";
		lca = new ArrayList<CloudArray>();		
		TextView refresh = (TextView)findViewById( R.id.refresh);
		addlca = new ArrayList<CloudArray>();
		nowDate = "";
		loadviewfoot.setVisibility(View.GONE);
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A shared debounce through LoadActivity, then a local 2-second gap since the last
				// accepted reload; no reload starts while a pull-to-refresh or load-more is
				// running. Example: a tap 1500 ms after the previous accepted reload is ignored.
				if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
					LoadActivity.LastClickInterval = System.currentTimeMillis();
					long resecondTime = System.currentTimeMillis();
					if (resecondTime - resTime > 2000
							&& pullListState == 0 && loadMoreState == 0) {
						showRoundProcessDialog(OSS.this, R.layout.loading2);
						resTime = resecondTime;
						// request 1 makes PostTimer reload the first page through getList.
						request = 1;
						PostTimer = new Timer();
						PostTimer.schedule(new PostTimer(), 0);
					}
				}
			}
		});
		listView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// pullListState is set before the 500 ms pause, so button reloads and load-more
				// are blocked during it; message 5 then decides on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						pullListState = 1;
						try {
							Thread.sleep(500);
							handler.sendEmptyMessage(5);
						} catch (InterruptedException e) {
						}
					}
				}).start();
			}
		});
		// Retry image: same 2-second and busy checks as the refresh text, without the shared click
		// debounce.
		failres.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				long resecondTime = System.currentTimeMillis();
				if (resecondTime - resTime > 2000 && pullListState == 0 && loadMoreState == 0) {
					showRoundProcessDialog(OSS.this, R.layout.loading2);
					resTime = resecondTime;
					request = 1;
					PostTimer = new Timer();
					PostTimer.schedule(new PostTimer(), 0);
				}
			}
		});
		// Created on the main thread in onCreate, so timer-thread fetches reach the views only
		// through these message codes.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 0: a next page has been grouped by AddMoreResJson; stop both timers, close the
				// dialog, then append addlca to lca.
				if (msg.what == 0) {
					loadviewfoot.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					DevPostState = 0;
					PostTimer.cancel();
					out.cancel();
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialogState = 0;
					}
					loadMoreState = 0;
					loadviewfoot.setVisibility(View.GONE);
					// Appending after grouping keeps lca in step with the indices: with 32 records
					// shown, resIndex was 31 and the first new record got index 32, its position
					// after addAll.
					lca.addAll(addlca);
					if(loadMoreFromPro){
						loadMoreFromPro = false;
						ProImagePagerActivity.handler.sendEmptyMessage(0);
					}
					adapter.notifyDataSetChanged();
					if (lca.size() > 0) {
						noinfo.setVisibility(View.GONE);
						hasinfo.setVisibility(View.VISIBLE);
					}
				} else if (msg.what == 1) {
					if (DevPostState == 1) {
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						ResJson();
						if (lca.size() > 0) {
							noinfo.setVisibility(View.GONE);
							hasinfo.setVisibility(View.VISIBLE);
						} else {
							noinfo.setVisibility(View.VISIBLE);
							hasinfo.setVisibility(View.GONE);
						}
					}
				} else if (msg.what == 2) {
					if (DevPostState == 1) {
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						AddMoreResJson();
						
					}
				} else if (msg.what == 3) {
					request = 2;
					PostTimer = new Timer();
					PostTimer.schedule(new PostTimer(), 0);
					
				} else if (msg.what == 4) {
					ResJson();
					
				} else if (msg.what == 5) {
					if(loadMoreState == 0){
						request = 3;
						PostTimer = new Timer();
						PostTimer.schedule(new PostTimer(), 0);
					}else{
						if(pullListState == 1){
							listView.onRefreshComplete();
							pullListState = 0;
						}
					}
				} else if (msg.what == 6) {
					if(pullListState == 1){
						listView.onRefreshComplete();
						pullListState = 0;
					}
				} else if (msg.what == 7) {
					PostTimer.cancel();
					out.cancel();
					DevPostState = 0;
					
					if(newState == 0){
						loadMoreState = 0;
						loadviewfoot.setVisibility(View.GONE);
						if(pullListState == 1){
							listView.onRefreshComplete();
							pullListState = 0;
						}
					}else{
						newState = 0;
						dataArray = new ArrayList<ImageDate>();
						ResJson();
						if(pullListState == 1){
							listView.onRefreshComplete();
							pullListState = 0;
						}
					}
					
				} else if (msg.what == 8) {	
		  			if(dataArray.size() > 0){
		  				listView.setSelection(0);
		  				listView.clickToRefresh();
		  				pullListState = 1;
		  				handler.sendEmptyMessage(5);
		  			}else{
		  				request = 1;
		  				PostTimer = new Timer();
		  				PostTimer.schedule(new PostTimer(), 0);
		  				showRoundProcessDialog(OSS.this, R.layout.loading2);
		  			}
		  		} else if (msg.what == 9) {
		  			dataArray = new ArrayList<ImageDate>();
		  			lca = new ArrayList<CloudArray>();
		  			listView.removeAllViewsInLayout();
		  			adapter.notifyDataSetChanged();
		  		} else if (msg.what == 10) {
		  			if (mDialogState == 1) {
		  				mDialog.dismiss();
		  				mDialogState = 0;
		  			}
		  		} else if(msg.what == 12) {
					DevPostState = 0;
					loadMoreState = 0;
					loadviewfoot.setVisibility(View.GONE);	
					PostTimer.cancel();
					out.cancel();
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialogState = 0;
					}
					if(pullListState == 1){
						listView.onRefreshComplete();
						pullListState = 0;
					}
					if(LoadActivity.InActivity.equals("Pic")){
						ShowToast.Show(context, "加载失败,请稍后再试");
					}
					
					if (lca.size() == 0) {
						noinfo.setVisibility(View.VISIBLE);
						hasinfo.setVisibility(View.GONE);
					}
				}
			}
		};
		// Load-more trigger: with the list idle, the last row visible, more than one row, ScY
		// below -20, no request running and a known next_pos, it shows the footer and sends
		// message 3.
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int lvIndext = 0;
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					int scrolled = view.getLastVisiblePosition();
					// load the next page once the list has been pulled up past its last item
					if (scrolled > lvIndext) {
						// Both halves reduce to count > 1 and ScY < -20, since a value below -30
						// is also below -20.
						if (listView.getCount() > 1 && ScY < -20 || listView.getCount() > 1 && ScY < -30) {
							if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
								if (loadMoreState == 0 && pullListState == 0 && next_pos != -9999) {
									loadviewfoot.setVisibility(View.VISIBLE);
									// Setting loadMoreState before sending the message stops a
									// second idle event from queuing another load.
									loadMoreState = 1;
									handler.sendEmptyMessage(3);
								}
							}
						}
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					view.getLastVisiblePosition();
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Initial load: request 1 behind the dialog; message 10 or 12 closes it.
		request = 1;
		PostTimer = new Timer();
		PostTimer.schedule(new PostTimer(), 0);
		showRoundProcessDialog(OSS.this, R.layout.loading2);
		
		// Shown only when UserMainActivity.CloudHasBackState is 1, the same condition under which
		// its click and onKeyDown open testSuface.
		if(UserMainActivity.CloudHasBackState == 1){
			btn_logoff.setVisibility(View.VISIBLE);
		}else{
			btn_logoff.setVisibility(View.INVISIBLE);
		}
		btn_logoff.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {		
				if(UserMainActivity.CloudHasBackState == 1){
					// Passes the current device details held in UserMainActivity as extras.
					Intent intent = new Intent();
					intent.setClass(OSS.this,testSuface.class);
					Bundle bundle = new Bundle();
					bundle.putString("devName", UserMainActivity.devName);
					bundle.putString("devid", UserMainActivity.devid);
					bundle.putString("pid", UserMainActivity.pid);
					bundle.putString("vu", UserMainActivity.vu);
					bundle.putString("is_bind", UserMainActivity.is_bind);
					intent.putExtras(bundle);
					OSS.this.startActivity(intent);
					LoadActivity.InActivity = "testSuface";
					overridePendingTransition(R.anim.enteralpha,R.anim.exitalpha);	
				}
			}
		});
	}

	/**
	 * Must run before any of these view fields is used; onCreate calls it right after
	 * setContentView.
	 */
	public void findViews() {
		noinfo = (LinearLayout) findViewById( R.id.noInfo);
		hasinfo = (LinearLayout) findViewById( R.id.hasInfo);
		failres = (ImageView) findViewById( R.id.failres);
		loadviewfoot = (LinearLayout) findViewById( R.id.loadviewfoot);
		btn_logoff =(ImageView) findViewById(R.id.back);
	}
	
	// Groups the records in lca by date and rebuilds the list adapter.
	public void ResJson() {
		// Only consecutive records with equal dates share a group: dates [A, A, B] give group A
		// with indices 0 and 1 and group B with index 2. With an empty lca the adapter is set with
		// no groups and lastDate keeps its earlier value.
		dataArray = new ArrayList<ImageDate>();
		nowDate = "";
		ImageDate imageDate = new ImageDate();
		List<String> pidArray = new ArrayList<String>();
		List<String> dateArray = new ArrayList<String>();
		List<String> timeArray = new ArrayList<String>();
		List<String> typeArray = new ArrayList<String>();
		List<Integer> indexArray = new ArrayList<Integer>();
		List<String> shareArray = new ArrayList<String>();
		for (int i = 0; i < lca.size(); i++) {
			// Ends as lca.size() - 1, the base AddMoreResJson numbers from.
			resIndex = i;
			if (lca.get(i).getDate().equals(nowDate)) {
				String pid = lca.get(i).getPid();
				String date = lca.get(i).getDate();
				String time = lca.get(i).getTime();
				String type = lca.get(i).getType();
				int index = i;
				String share = lca.get(i).getShare();
				pidArray.add(pid);
				dateArray.add(date);
				timeArray.add(time);
				typeArray.add(type);
				indexArray.add(index);
				shareArray.add(share);
			} else {
				if (pidArray.size() > 0) {
					imageDate.setPid(pidArray);
					imageDate.setDate(dateArray);
					imageDate.setTime(timeArray);
					imageDate.setType(typeArray);
					imageDate.setIndex(indexArray);
					imageDate.setShare(shareArray);
					imageDate.setDateTitle(nowDate);
					dataArray.add(imageDate);
					imageDate = new ImageDate();
				}
				pidArray = new ArrayList<String>();
				dateArray = new ArrayList<String>();
				timeArray = new ArrayList<String>();
				typeArray = new ArrayList<String>();
				indexArray = new ArrayList<Integer>();
				shareArray = new ArrayList<String>();
				nowDate = lca.get(i).getDate();
				String pid = lca.get(i).getPid();
				String date = lca.get(i).getDate();
				String time = lca.get(i).getTime();
				String type = lca.get(i).getType();
				String share = lca.get(i).getShare();
				int index = i;
				pidArray.add(pid);
				dateArray.add(date);
				timeArray.add(time);
				typeArray.add(type);
				indexArray.add(index);
				shareArray.add(share);
			}
			// The last record closes the open group and stores its date as lastDate, so the next
			// page can extend it.
			if ((lca.size() - 1) == i) {
				if (pidArray.size() > 0) {
					imageDate.setPid(pidArray);
					imageDate.setDate(dateArray);
					imageDate.setTime(timeArray);
					imageDate.setType(typeArray);
					imageDate.setIndex(indexArray);
					imageDate.setShare(shareArray);
					imageDate.setDateTitle(nowDate);
					dataArray.add(imageDate);
					lastDate = nowDate;
					imageDate = new ImageDate();
				}
			}
		}
		// A new adapter is set on each rebuild; message 10 then closes the loading dialog.
		adapter = new Image(OSS.this, dataArray,listView);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		handler.sendEmptyMessage(10);
	}

	// Appends the records in addlca to the date groups, continuing the last group when the date matches.
	public void AddMoreResJson() {
		ImageDate imageDate = new ImageDate();
		List<String> pidArray = new ArrayList<String>();
		List<String> dateArray = new ArrayList<String>();
		List<String> timeArray = new ArrayList<String>();
		List<String> typeArray = new ArrayList<String>();
		List<Integer> indexArray = new ArrayList<Integer>();
		List<String> shareArray = new ArrayList<String>();
		try {
			// Example with lastDate A, page dates [A, B, B, C] and nowDate preset to B: A joins
			// the final existing group, the two B records build one group, C closes it and starts
			// another, and the last record closes the C group, sets lastDate to C and sends
			// message 0.
			for (int i = 0; i < addlca.size(); i++) {
				// The record's position in lca once message 0 appends addlca.
				int index = resIndex + i + 1;
				// Records on lastDate extend the final existing group in place.
				if (addlca.get(i).getDate().equals(lastDate)) {
					String pid = addlca.get(i).getPid();
					String date = addlca.get(i).getDate();
					String time = addlca.get(i).getTime();
					String type = addlca.get(i).getType();
					String share = addlca.get(i).getShare();
					dataArray.get(dataArray.size() - 1).getPid().add(pid);
					dataArray.get(dataArray.size() - 1).getDate().add(date);
					dataArray.get(dataArray.size() - 1).getTime().add(time);
					dataArray.get(dataArray.size() - 1).getType().add(type);
					dataArray.get(dataArray.size() - 1).getIndex().add(index);
					dataArray.get(dataArray.size() - 1).getShare().add(share);
				} else {
					if (addlca.get(i).getDate().equals(nowDate)) {
						String pid = addlca.get(i).getPid();
						String date = addlca.get(i).getDate();
						String time = addlca.get(i).getTime();
						String type = addlca.get(i).getType();
						String share = addlca.get(i).getShare();
						pidArray.add(pid);
						dateArray.add(date);
						timeArray.add(time);
						typeArray.add(type);
						indexArray.add(index);
						shareArray.add(share);
					} else {
						if (pidArray.size() > 0) {
							imageDate.setPid(pidArray);
							imageDate.setDate(dateArray);
							imageDate.setTime(timeArray);
							imageDate.setType(typeArray);
							imageDate.setIndex(indexArray);
							imageDate.setShare(shareArray);
							imageDate.setDateTitle(nowDate);
							dataArray.add(imageDate);
							imageDate = new ImageDate();
						}
						pidArray = new ArrayList<String>();
						dateArray = new ArrayList<String>();
						timeArray = new ArrayList<String>();
						typeArray = new ArrayList<String>();
						indexArray = new ArrayList<Integer>();
						shareArray = new ArrayList<String>();
						nowDate = addlca.get(i).getDate();
						String pid = addlca.get(i).getPid();
						String date = addlca.get(i).getDate();
						String time = addlca.get(i).getTime();
						String type = addlca.get(i).getType();
						String share = addlca.get(i).getShare();
						pidArray.add(pid);
						dateArray.add(date);
						timeArray.add(time);
						typeArray.add(type);
						indexArray.add(index);
						shareArray.add(share);
					}
				}
				if (((addlca.size() - 1) == i) && !addlca.get(i).getDate().equals(lastDate)) {
					if (pidArray.size() > 0) {
						lastDate = nowDate;
						imageDate.setPid(pidArray);
						imageDate.setDate(dateArray);
						imageDate.setTime(timeArray);
						imageDate.setType(typeArray);
						imageDate.setIndex(indexArray);
						imageDate.setShare(shareArray);
						imageDate.setDateTitle(nowDate);
						dataArray.add(imageDate);
						imageDate = new ImageDate();
						handler.sendEmptyMessage(0);
					}
				}else if (((addlca.size() - 1) == i) && addlca.get(i).getDate().equals(lastDate)) {
					handler.sendEmptyMessage(0);
				}
			}
			// an empty page ends the load as well
			if (addlca.size() == 0) {
				handler.sendEmptyMessage(0);
			}
			// Moves the base past this page so the following page continues the numbering.
			resIndex = resIndex + addlca.size();
		} catch (Exception ex) {
		}
	}

	/**
	 * Fetches up to 32 records from next_pos into a fresh addlca on the timer thread, then sends
	 * message 2, or 12 on a short or unparsable response.
	 */
	public void LoadMoreList() {
		addlca = new ArrayList<CloudArray>();
		String resp = httpService.sendGet(LoadActivity.recordOss, "username=" + Uri.encode(UserMainActivity.username_c) + "&password=" + UserMainActivity.password_c + "&read_pos=" + next_pos + "&read_num=32");
		// Accepted when longer than five characters while this screen is current, or at any length
		// while ProImagePagerActivity is current.
		if ((resp.length() > 5 && LoadActivity.InActivity.equals("Pic")) || LoadActivity.InActivity.equals("ProImagePagerActivity")) {
			try {
				JSONObject jsonObj = new JSONObject(resp);
				String curPos = (String) jsonObj.get("cur_pos");
				String ansNum = (String) jsonObj.get("ans_num");
				String firstPage = (String) jsonObj.get("first_page");
				String next_page = (String) jsonObj.get("next_page");
				org.json.JSONArray jsonArray = jsonObj.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					CloudArray ca = new CloudArray();
					ca.setType(jsonArray.getJSONArray(i).get(0) + "");
					ca.setPid((String) jsonArray.getJSONArray(i).get(1));
					ca.setDate(jsonArray.getJSONArray(i).get(2) + "");
					ca.setTime(jsonArray.getJSONArray(i).get(3) + "");
					ca.setShare(jsonArray.getJSONArray(i).get(4) + "");
					addlca.add(ca);
				}
				// next_pos advances before grouping so the next scroll asks for the following
				// page.
				next_pos = Integer.parseInt(next_page);
				// Presets nowDate to the first date in the page that differs from lastDate; if
				// every record is on lastDate it keeps its value.
				for (int i = 0; i < addlca.size(); i++) {
					if (!addlca.get(i).getDate().equals(lastDate)) {
						nowDate = addlca.get(i).getDate();
						break;
					}
				}
				handler.sendEmptyMessage(2);
			} catch (JSONException e) {
				handler.sendEmptyMessage(12);
			}
		} else {
			handler.sendEmptyMessage(12);
		}
	}

	/**
	 * Returns today's local date as eight digits in yyyyMMdd order.
	 */
	public static String getDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	/**
	 * Loads the first page of up to 32 records on the timer thread, replacing lca and dataArray
	 * and setting next_pos; message 1 then groups them, and message 12 reports failure.
	 */
	public void getList() {
		String resp = httpService.sendGet(LoadActivity.recordOss, "username=" + Uri.encode(UserMainActivity.username_c) + "&password=" + UserMainActivity.password_c + "&read_pos=-10001&read_num=32");
		System.out.println(resp);
		// Responses of five characters or fewer count as failures.
		if (resp.length() > 5) {
			try {
				JSONObject jsonObj = new JSONObject(resp);
				// An ans_num of "0" leaves lca and next_pos as they were.
				if (((String) jsonObj.get("ans_num")).equals("0")) {
					handler.sendEmptyMessage(1);
				} else {
					dataArray = new ArrayList<ImageDate>();
					lca = new ArrayList<CloudArray>();
					String curPos = (String) jsonObj.get("cur_pos");
					String firstPage = (String) jsonObj.get("first_page");
					String next_page = (String) jsonObj.get("next_page");
					next_pos = Integer.parseInt(next_page);
					org.json.JSONArray jsonArray = jsonObj.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						CloudArray ca = new CloudArray();
						ca.setType(jsonArray.getJSONArray(i).get(0) + "");
						ca.setPid((String) jsonArray.getJSONArray(i).get(1));
						ca.setDate(jsonArray.getJSONArray(i).get(2) + "");
						ca.setTime(jsonArray.getJSONArray(i).get(3) + "");
						ca.setShare(jsonArray.getJSONArray(i).get(4) + "");
						lca.add(ca);
					}
				}
				handler.sendEmptyMessage(1);
			} catch (JSONException e) {
				handler.sendEmptyMessage(12);
			}
		} else {
			handler.sendEmptyMessage(12);
		}
	}

	// Fetches the newest records and puts the ones not yet in lca at its front.
	public void LoadNewList() {
		newlca = new ArrayList<CloudArray>();
		// Same read_pos as getList but at most 20 records; only applied while this screen is
		// current, otherwise message 6 just ends the refresh.
		String resp = httpService.sendGet(LoadActivity.recordOss, "username=" + Uri.encode(UserMainActivity.username_c) + "&password=" + UserMainActivity.password_c + "&read_pos=-10001&read_num=20");
		if (resp.length() > 5 && LoadActivity.InActivity.equals("Pic")) {
			try {
				JSONObject jsonObj = new JSONObject(resp);
				if (((String) jsonObj.get("ans_num")).equals("0")) {
					handler.sendEmptyMessage(1);
				} else {
					String curPos = (String) jsonObj.get("cur_pos");
					String firstPage = (String) jsonObj.get("first_page");
					String nextPage = (String) jsonObj.get("next_page");
					org.json.JSONArray jsonArray = jsonObj.getJSONArray("list");
					int fst = 0;
					// oldlca is the same list object as lca, so the pid check below also sees
					// records inserted earlier in this loop.
					oldlca = lca;
					for (int i = 0; i < jsonArray.length(); i++) {
						CloudArray ca = new CloudArray();
						ca.setType(jsonArray.getJSONArray(i).get(0) + "");
						ca.setPid((String) jsonArray.getJSONArray(i).get(1));
						ca.setDate(jsonArray.getJSONArray(i).get(2) + "");
						ca.setTime(jsonArray.getJSONArray(i).get(3) + "");
						ca.setShare(jsonArray.getJSONArray(i).get(4) + "");
						newlca.add(ca);
						// a record is new unless the list holds it; an empty list holds none
						boolean hasState = true;
						for (int j = 0; j < oldlca.size(); j++) {
							if(ca.getPid().equals(oldlca.get(j).getPid())){
								hasState = false;
								break;
							}else{
								hasState = true;
							}
						}
						if(hasState){
							// fst keeps new records in response order at the front: two new
							// records r1 and r2 land at positions 0 and 1, ahead of the old ones.
							lca.add(fst, ca);
							fst++;
							newState = 1;
						}
					}
				}
				// Sent even when nothing was new; newState tells message 7 whether to rebuild.
				handler.sendEmptyMessage(7);
			} catch (JSONException e) {
				handler.sendEmptyMessage(6);
			}
		} else {
			handler.sendEmptyMessage(6);
		}
	}

	/**
	 * Shows an untitled dialog with the given layout and sets mDialogState; touching outside does
	 * not close it.
	 */
	@SuppressLint("InflateParams")
	public void showRoundProcessDialog(Context mContext, int layout) {
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean result = false;
				// HOME and SEARCH are consumed so they do not reach the dialog's default handling.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					result = true;
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mDialogState == 1) {
						mDialogState = 0;
						mDialog.dismiss();
						DevPostState = 0;
						PostTimer.cancel();
						out.cancel();
						if (lca.size() == 0) {
							noinfo.setVisibility(View.VISIBLE);
							hasinfo.setVisibility(View.GONE);
						}						
					} else {
						mDialogState = 0;
						mDialog.dismiss();
					}
					result = true;
				}
				return result;
			}
		};
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialogState = 1;
		// The layout is set after show(), once the dialog has installed its own content, so it
		// replaces that content.
		mDialog.setContentView(layout);
		mDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * When CloudHasBackState is not 1, quitting needs two back presses within 2 seconds. The first
	 * shows a toast and stores the time; the second notifies PublicDevice (if connected) and
	 * MyDevice, finishes each registered activity and exits the process. Example: presses 1.5 s
	 * apart quit, while presses 2.5 s apart only toast again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			long secondTime = System.currentTimeMillis();
			if(UserMainActivity.CloudHasBackState != 1){
				if (secondTime - firstTime > 2000) {
		            Toast.makeText(this, "再按一次退出程序...", Toast.LENGTH_SHORT).show();
		            firstTime = secondTime;
		            return result;
		        }else{
		        	if(ConnectState.pubconnect){
		        		PublicDevice.handler.sendEmptyMessage(5);
		        	}
		        	MyDevice.handler.sendEmptyMessage(15);
		    		for (int i = 0; i < PublicWay.activityList.size(); i++) {
		    			if (null != PublicWay.activityList.get(i)) {
		    				PublicWay.activityList.get(i).finish();
		    			}
		    		}
		    		System.exit(0);
		        }
			}else{
				Intent intent = new Intent();
				intent.setClass(OSS.this,testSuface.class);
				Bundle bundle = new Bundle();
				bundle.putString("devName", UserMainActivity.devName);
				bundle.putString("devid", UserMainActivity.devid);
				bundle.putString("pid", UserMainActivity.pid);
				bundle.putString("vu", UserMainActivity.vu);
				bundle.putString("is_bind", UserMainActivity.is_bind);
				intent.putExtras(bundle);
				startActivity(intent);
				LoadActivity.InActivity = "testSuface";
				overridePendingTransition(R.anim.enteralpha,R.anim.exitalpha);
			}
		}	
		// Reached for other keys and for the back press that opens testSuface; the result comes
		// from super.onKeyUp.
		result = super.onKeyUp(keyCode,event);
		return result;
	}
	
	/**
	 * Runs one fetch on the Timer's background thread. Each run arms a fresh six-second TimerOut
	 * in out before calling the fetch chosen by request, so the handler must cancel out once the
	 * result arrives.
	 */
	class PostTimer extends TimerTask {
		@Override
		public void run() {
			DevPostState = 1;
			out = new Timer();
			out.schedule(new TimerOut(), 6000);
			// Any other request value starts only the timeout.
			switch (request) {
			case 1:
				getList();
				break;
			case 2:
				LoadMoreList();
				break;
			case 3:
				LoadNewList();
				break;
			}
		}
	}

	/**
	 * After six seconds without a handled result it marks the fetch abandoned and reports failure
	 * through message 12.
	 */
	class TimerOut extends TimerTask {
		@Override
		public void run() {
			DevPostState = 0;
			handler.sendEmptyMessage(12);
		}
	}
	
	/**
	 * Re-reads CloudHasBackState for the back image on each return to the foreground; onPause does
	 * the same.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(UserMainActivity.CloudHasBackState == 1){
			btn_logoff.setVisibility(View.VISIBLE);
		}else{
			btn_logoff.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(UserMainActivity.CloudHasBackState == 1){
			btn_logoff.setVisibility(View.VISIBLE);
		}else{
			btn_logoff.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
}
