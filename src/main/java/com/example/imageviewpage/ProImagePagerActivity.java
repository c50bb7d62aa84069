/*
 * Shows a full-screen, swipeable viewer over the shared item list OSS.lca, opening at the intent
 * extra "pos", and lets the user save, delete or share the visible item. Each button sets a
 * request code and schedules a PostTimer task. That task runs the matching network or file method
 * on a Timer thread and also starts a 12-second TimerOut. Those methods report back through the
 * static handler with message codes, and the handler, on the main thread, cancels the timers,
 * closes the progress dialog and updates the list, pager or toast. Every background method reads
 * the item at nowPage, so the page must not change mid-request.
 */
package com.example.imageviewpage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.activitylist.PublicWay;
import com.ds.dto.HttpServiceResCode;
import com.ds.dto.VideoCode;
import com.ds.playVideo.PlayVideoSuface;
import com.ds.suppot.MD5;
import com.ds.suppot.SDCardChace;
import com.ds.suppot.ShowToast;
import com.ds.suppot.httpImage;
import com.ds.suppot.httpService;
import com.ds.xhome.playercore;
import com.example.colud.OSS;
import uk.co.senab.photoview.PhotoView;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.SaveActivity;
import com.qualeno.cn.UserMainActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ProImagePagerActivity extends SaveActivity {
	/**
	 * Static so the Timer-thread methods and other screens can post here; it is replaced on each
	 * onCreate. Codes handled: 0 refresh pages, 2 delete result, 3 save result, 4 share result, 12
	 * timeout, 15 toggle bars, 42/43/45 WeChat share steps.
	 */
	public static Handler handler;
	private ViewPager mViewPager;
	private static String TAG = "ProImagePagerActivity";
	public SamplePagerAdapter adapter;
	public static int OpenDialogState = 0;
	private AlertDialog mDialog;
	long resTime = 0;
	/**
	 * 1 while the share-to-user dialog is open; the share button ignores taps until it returns to
	 * 0.
	 */
	int opendilog = 0;
	RelativeLayout mageview;
	/**
	 * 1 means the bars are treated as hidden, so the next message 15 shows them and sets 0; 0
	 * means the reverse.
	 */
	int header_fooot_state = 1;
	boolean fristLoad = true;
	/**
	 * Index into OSS.lca of the visible page, kept in step by onPageSelected and by the delete
	 * handling.
	 */
	int nowPage = 0;
	int headerstate = 0;
	Timer showTimer = new Timer();
	int popstate = 0;
	private PopupWindow popupWindow;
	private View view;
	Dialog dialog, deldialog;
	LinearLayout layMenu;
	EditText edit;
	LinearLayout tab1, foot, tab2, tab3, tab4;
	LinearLayout header;
	ImageView saveimg, headerline, delbtn, sharebtn;
	/**
	 * 1 while the delete confirmation is open, so repeated taps on the delete icon don't stack
	 * dialogs.
	 */
	int deldialogState = 0;
	TextView tit;
	Context context;
	int showpop = 0;
	int pos = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set to 1 when a PostTimer task starts and back to 0 on timeout or on a handled result; the
	 * handler drops save, share and WeChat results that arrive while it is 0.
	 */
	int DevPostState = 0;
	/**
	 * JPEG thumbnail for the WeChat message, filled by the WXShareToUser methods before they post
	 * 43 or 45.
	 */
	byte[] thumbByteData;
	Bitmap bmp;
	playercore pc;
	SurfaceView c_surface;
	DisplayImageOptions options;
	/**
	 * Chooses what PostTimer.run does: 1 delete, 2 save, 3 share to a user, 4 WeChat video, 5
	 * WeChat image.
	 */
	int request = 0;
	/**
	 * A new Timer is made for each request because a cancelled java.util.Timer rejects further
	 * schedule calls.
	 */
	Timer PostTimer = new Timer();
	Timer out = new Timer();
	Timer GetListTimer = new Timer();
	private IWXAPI api;
	private static final int THUMB_SIZE = 150;
	private View Shareview;
	private PopupWindow Share_anyway;
	private LinearLayout ShareMenu;
	private static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	String cur_dir_for_linux;
	private Toast mToast;
	Bitmap defaultbmp;
	/**
	 * 1 while the round progress dialog is showing; handlers check it so they dismiss only a
	 * dialog that exists.
	 */
	private int mDialogStete = 0;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		defaultbmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		// Adds this screen to the shared activity list.
		PublicWay.activityList.add(this);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		context = this;
		LoadActivity.InActivity = "ProImagePagerActivity";

		// The starting index into OSS.lca; the pager and title both start from it.
		pos = getIntent().getExtras().getInt("pos");

		// RGB_565 uses two bytes per pixel instead of four, halving bitmap memory; failed loads
		// show ic_error.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		setContentView(R.layout.ac_pageview);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		adapter = new SamplePagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(pos);
		nowPage = pos;

		LayoutInflater mLayoutInflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		Shareview = mLayoutInflater.inflate(R.layout.pop_view_devshare, null,
				false);
		Share_anyway = new PopupWindow(Shareview, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		ShareMenu = (LinearLayout) Shareview.findViewById(R.id.share_popup);
		ShareMenu.setFocusable(true);
		ShareMenu.setFocusableInTouchMode(true);
		ShareMenu.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getRepeatCount() == 0) {
					Share_anyway.dismiss();
				}
				return false;
			}
		});
		ShareMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Share_anyway.dismiss();
			}
		});
		ImageView back = (ImageView) this.findViewById(R.id.back);
		mageview = (RelativeLayout) this.findViewById(R.id.mageview);
		header = (LinearLayout) this.findViewById(R.id.header);
		headerline = (ImageView) this.findViewById(R.id.headerline);
		foot = (LinearLayout) this.findViewById(R.id.foot);
		tab2 = (LinearLayout) this.findViewById(R.id.btn2);
		tab3 = (LinearLayout) this.findViewById(R.id.btn3);
		tab4 = (LinearLayout) this.findViewById(R.id.btn4);
		delbtn = (ImageView) this.findViewById(R.id.delbtn);
		sharebtn = (ImageView) this.findViewById(R.id.sharebtn);
		saveimg = (ImageView) this.findViewById(R.id.saveimg);
		tit = (TextView) this.findViewById(R.id.tit);
		// Title is 1-based, e.g. pos 0 with 5 items shows "1/5".
		tit.setText(String.valueOf((pos + 1)) + "/" + OSS.lca.size());
		ViewGroup.LayoutParams linearParamsheader = (ViewGroup.LayoutParams) header
				.getLayoutParams();
		ViewGroup.LayoutParams linearParamsfoot = (ViewGroup.LayoutParams) foot
				.getLayoutParams();
		// Header and footer each take a tenth of the stored screen height, e.g. 1920 gives 192
		// pixels.
		linearParamsheader.height = LoadActivity.height / 10;
		linearParamsfoot.height = LoadActivity.height / 10;
		header.setLayoutParams(linearParamsheader);
		foot.setLayoutParams(linearParamsfoot);
		saveimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shared debounce: a tap counts only if more than ClickIntervalTime has passed
				// since the last counted tap in any screen using LoadActivity.LastClickInterval.
				if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
					LoadActivity.LastClickInterval = System.currentTimeMillis();
					// Type "2" items are videos and can't be saved; the save icon is also hidden
					// for them.
					if (OSS.lca.get(nowPage).getType().equals("2")) {
						showTs("暂不支持保存视频");
					} else {
						request = 2;
						// Delay 0 runs SaveImg at once on the Timer thread; the progress dialog
						// blocks the screen until the handler closes it.
						PostTimer = new Timer();
						PostTimer.schedule(new PostTimer(), 0);
						showRoundProcessDialog(ProImagePagerActivity.this,
								R.layout.loading2);
					}
				}
			}
		});
		sharebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (opendilog == 0) {
					// Share flag "2" means sharing is not allowed for this item.
					if (OSS.lca.get(nowPage).getShare().equals("2")) {
						showTs("无分享权限");
					} else {
						showShare_anyway();
					}
				}
			}
		});
		delbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
					LoadActivity.LastClickInterval = System.currentTimeMillis();
					if (deldialogState == 0)
						openDelDialog();
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
					LoadActivity.LastClickInterval = System.currentTimeMillis();
					LoadActivity.InActivity = "Pic";
					ProImagePagerActivity.this.finish();
				}
			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				if (msg.what == 0) {
					adapter.notifyDataSetChanged();
				} else if (msg.what == 2) {
					// Each result path cancels the request timer and the 12-second timeout, so a
					// later TimerOut can't report a timeout for a finished request.
					PostTimer.cancel();
					DevPostState = 0;
					out.cancel();
					if (mDialogStete == 1) {
						mDialog.dismiss();
						mDialogStete = 0;
					}
					int res = msg.arg1;
					if (res == 1) {
						// After removing, the page is kept in range: with 5 items and nowPage 4,
						// size becomes 4, which is less than 5, so the pager moves to 3; with
						// nowPage 2 it stays at 2, now showing the next item.
						OSS.lca.remove(nowPage);
						if (OSS.lca.size() != 0) {
							// Message 4 to OSS.handler is sent after each successful delete, and
							// before finishing when the list becomes empty.
							OSS.handler.sendEmptyMessage(4);
							// Resetting the adapter makes the pager rebuild its pages from the
							// shortened list.
							mViewPager.setAdapter(adapter);
							if (OSS.lca.size() < (nowPage + 1)) {
								mViewPager.setCurrentItem(nowPage - 1);
								nowPage = nowPage - 1;
							} else {
								mViewPager.setCurrentItem(nowPage);
								// onPageSelected is not called when the index stays 0, so the
								// title is set here.
								if (nowPage == 0) {
									tit.setText("1/" + OSS.lca.size());
								}
							}
							adapter.notifyDataSetChanged();
							showTs(" 删除成功");
							if (OSS.lca.get(nowPage).getType().equals("2"))
								saveimg.setVisibility(View.INVISIBLE);
							else
								saveimg.setVisibility(View.VISIBLE);
						} else {
							OSS.handler.sendEmptyMessage(4);
							ProImagePagerActivity.this.finish();
						}
					} else {
						showTs("删除失败");
					}
				} else if (msg.what == 3) {
					// Only handled while DevPostState is 1, so a save that completes after the
					// timeout shows no second toast.
					if (DevPostState == 1) {
						if (msg.arg1 == 1) {
							showTs("保存图片成功");
						} else if (msg.arg1 == 2) {
							showTs("保存图片失败");
						}
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						if (mDialogStete == 1) {
							mDialog.dismiss();
							mDialogStete = 0;
						}
					}
				} else if (msg.what == 4) {
					if (DevPostState == 1) {
						if (msg.arg1 == 1) {
							showTs("分享成功");
							dialog.dismiss();
						} else {
							// Uses the server's text for arg2 when resInfo has one, else a generic
							// failure toast.
							if (HttpServiceResCode.resInfo(msg.arg2) != null
									&& !HttpServiceResCode.resInfo(msg.arg2)
											.equals("")) {
								showTs(HttpServiceResCode.resInfo(msg.arg2));
							} else {
								showTs("分享失败");
							}
						}
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						if (mDialogStete == 1) {
							mDialog.dismiss();
							mDialogStete = 0;
						}
					}
				} else if (msg.what == 12) {
					// Timeout from TimerOut: clears the request, closes the progress dialog and
					// shows a network error toast.
					PostTimer.cancel();
					DevPostState = 0;
					out.cancel();
					if (mDialogStete == 1) {
						mDialog.dismiss();
						mDialogStete = 0;
					}
					showTs("网络异常");
				} else if (msg.what == VideoCode.getNOTIFY_MESSAGE_STATS_FILEEND()) {// 播放完成通知
					showTs("播放结束");
				} else if (msg.what == 15) {
					// Flips header, footer and divider visibility together.
					if (header_fooot_state == 1) {
						header.setVisibility(View.VISIBLE);
						foot.setVisibility(View.VISIBLE);
						headerline.setVisibility(View.VISIBLE);
						header_fooot_state = 0;
					} else if (header_fooot_state == 0) {
						header.setVisibility(View.INVISIBLE);
						foot.setVisibility(View.INVISIBLE);
						headerline.setVisibility(View.INVISIBLE);
						header_fooot_state = 1;
					}
				} else if (msg.what == 42) {
					// 42 is posted when reading the cached thumbnail fails outright; the toast is
					// shown even if the request had already timed out.
					if (DevPostState == 1) {
						DevPostState = 0;
						out.cancel();
						if (mDialogStete == 1) {
							mDialog.dismiss();
							mDialogStete = 0;
						}
					}
					ShowToast.Show(context, "获取分享信息失败，请稍后再试");
				} else if (msg.what == 43) {
					if (DevPostState == 1) {
						DevPostState = 0;
						out.cancel();
						if (mDialogStete == 1) {
							mDialog.dismiss();
							mDialogStete = 0;
						}
						// extInfo is a type prefix plus the item's pid; thumbData may be null when
						// no cached image was found.
						WXAppExtendObject appdata = new WXAppExtendObject();
						appdata.filePath = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ds.openDsplayer&g_f=994182";
						appdata.extInfo = "wx_flv:"
								+ OSS.lca.get(nowPage).getPid();
						final WXMediaMessage wxmsg = new WXMediaMessage();
						wxmsg.title = "点击观看录像";
						wxmsg.description = "\n 随时关爱，随时分享";
						wxmsg.mediaObject = appdata;
						final SendMessageToWX.Req req = new SendMessageToWX.Req();
						wxmsg.thumbData = thumbByteData;
						req.transaction = buildTransaction("appdata");
						req.message = wxmsg;
						// Scene 0 sends to a WeChat chat rather than moments or favorites.
						req.scene = 0;
						api.sendReq(req);
					}
				} else if (msg.what == 45) {
					if (DevPostState == 1) {
						DevPostState = 0;
						out.cancel();
						if (mDialogStete == 1) {
							mDialog.dismiss();
							mDialogStete = 0;
						}
						WXAppExtendObject appdata = new WXAppExtendObject();
						appdata.filePath = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ds.openDsplayer&g_f=994182";
						appdata.extInfo = "wx_jpg:"
								+ OSS.lca.get(nowPage).getPid();
						final WXMediaMessage wxmsg = new WXMediaMessage();
						wxmsg.title = "点击查看图片";
						wxmsg.description = "\n 随时关爱，随时分享";
						wxmsg.mediaObject = appdata;
						final SendMessageToWX.Req req = new SendMessageToWX.Req();
						wxmsg.thumbData = thumbByteData;
						req.transaction = buildTransaction("appdata");
						req.message = wxmsg;
						req.scene = 0;
						api.sendReq(req);
					}
				}
			}
		};
		// Guards against an empty list before reading the item at nowPage.
		if (OSS.lca.size() > 0) {
			if (OSS.lca.get(nowPage).getType().equals("2"))
				saveimg.setVisibility(View.INVISIBLE);
			else
				saveimg.setVisibility(View.VISIBLE);
		}
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps nowPage, the save icon and the title in sync with the swipe.
				nowPage = position;
				if (popstate == 1) {
					popupWindow.dismiss();
					popstate = 0;
				}
				if (OSS.lca.get(position).getType().equals("2"))
					saveimg.setVisibility(View.INVISIBLE);
				else
					saveimg.setVisibility(View.VISIBLE);
				tit.setText(String.valueOf(position + 1) + "/"
						+ OSS.lca.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Shows a modal progress dialog with the given layout and marks mDialogStete so the handler
	 * knows to close it.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		View.OnKeyListener keyListener = new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		};
		mDialog = new AlertDialog.Builder(mContext).create();

		// setContentView is called after show because AlertDialog installs its own content on
		// first show, which would replace a layout set earlier.
		mDialog.show();
		mDialogStete = 1;
		mDialog.setContentView(layout);
		mDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the viewer only outside the shared debounce interval, and InActivity becomes
		// "Pic".
		if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
			LoadActivity.LastClickInterval = System.currentTimeMillis();
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				LoadActivity.InActivity = "Pic";
				ProImagePagerActivity.this.finish();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Builds one page per list item; pages read OSS.lca live, so notifyDataSetChanged picks up
	 * removals.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater = getLayoutInflater();

		@Override
		public int getCount() {
			// Reads the live list size, so the page count follows deletions and loaded batches.
			return OSS.lca.size();
		}

		@Override
		public View instantiateItem(final ViewGroup container,
				final int position) {
			View imageLayout = inflater.inflate(R.layout.pro_imageshow,
					container, false);
			PhotoView photoView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			final ImageView playbtn = (ImageView) imageLayout
					.findViewById(R.id.video);
			playbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String PlayUrl = OSS.lca.get(position).getPid();
					Intent intent = new Intent();
					intent.setClass(ProImagePagerActivity.this,
							PlayVideoSuface.class);
					Bundle bundle = new Bundle();
					bundle.putString("playUrl", PlayUrl);
					intent.putExtras(bundle);
					ProImagePagerActivity.this.startActivity(intent);
				}
			});
			// Image URL carries the account and the item pid as query parameters; the user name is
			// URI-encoded.
			String imgUrl = LoadActivity.OssjpegUrl + "?username=" + Uri.encode(UserMainActivity.username_c)
					+ "&password=" + UserMainActivity.password_c + "&uri="
					+ OSS.lca.get(position).getPid();

			imageLoader.displayImage(imgUrl, photoView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							switch (failReason.getType()) {
							case IO_ERROR:
								break;
							case DECODING_ERROR:
								break;
							case NETWORK_DENIED:
								break;
							case OUT_OF_MEMORY:
								break;
							case UNKNOWN:
								break;
							}
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The play button is shown only after the picture has loaded and the
							// item is a video; the try guards against the list shrinking before
							// the callback runs.
							spinner.setVisibility(View.GONE);
							try {
								if (OSS.lca.get(position).getType()
										.equals("2")) {
									playbtn.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
							}
						}
					});

			((ViewPager) container).addView(imageLayout, 0);

			// Request the next batch when nearing the end of the list
			if (((position + 3) == OSS.lca.size()) && (OSS.next_pos != -9999)) {
				// Example: with 20 items, building page 17 sets the flag and asks OSS.handler
				// (message 3) for more, unless OSS.next_pos holds -9999.
				OSS.loadMoreFromPro = true;
				OSS.handler.sendEmptyMessage(3);
			}

			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view the pager no longer keeps.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own root view, as returned from instantiateItem.
			return view == object;
		}
	}

	/**
	 * Runs on the Timer thread: asks the server to share the current item with the typed user and
	 * posts message 4 with arg1 1 when the JSON "state" is 1, else 0. If the reply is not JSON,
	 * nothing is posted and TimerOut later reports message 12.
	 */
	public void ShareToUser() {
		String resp = httpService.sendGet(LoadActivity.sharerecordoss, "username="
				+ Uri.encode(UserMainActivity.username_c) + "&password=" + UserMainActivity.password_c + "&uri="
				+ OSS.lca.get(nowPage).getPid() + "&datatype="
				+ OSS.lca.get(nowPage).getType() + "&touser="
				+ Uri.encode(edit.getText().toString()));
		Message msg = new Message();
		msg.what = 4;
		JSONObject j;
		try {
			j = new JSONObject(resp);
			if (j.getInt("state") == 1) {
				msg.arg1 = 1;
			} else {
				msg.arg1 = 0;
			}
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the Timer thread: asks the server to delete the current item and posts message 2
	 * with arg1 1 on state 1, else 0. Unparsable replies post nothing, leaving the timeout to end
	 * the request.
	 */
	public void DelPic() {
		String resp = httpService.sendGet(LoadActivity.deleterecordoss, "username="
				+ Uri.encode(UserMainActivity.username_c) + "&password=" + UserMainActivity.password_c + "&uri="
				+ OSS.lca.get(nowPage).getPid() + "&datatype="
				+ OSS.lca.get(nowPage).getType());
		Message msg = new Message();
		msg.what = 2;
		JSONObject j;
		try {
			j = new JSONObject(resp);
			if (j.getInt("state") == 1) {
				msg.arg1 = 1;
			} else {
				msg.arg1 = 0;
			}
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the Timer thread: builds a WeChat thumbnail from the cached image file named by the
	 * MD5 of the pid, then posts 43 so the handler sends the video share.
	 */
	public void WXShareToUser_video() {
		String imgUrl = OSS.lca.get(nowPage).getPid();
		String FILE_NAME = MD5.Md5(imgUrl);
		// no cached picture, no thumbnail: not the one of the item shared before
		thumbByteData = null;
		try {
			File file = new File(context.getExternalCacheDir(), FILE_NAME);
			if (file.exists()) {
				try {
					FileInputStream fis = new FileInputStream(file);
					// available() on a local file gives its remaining length, so the whole file is
					// read into one buffer.
					byte bufferbyte[] = new byte[fis.available()];
					fis.read(bufferbyte);
					ByteArrayInputStream iso = new ByteArrayInputStream(
							bufferbyte);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = 1;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					Bitmap mBitmap = BitmapFactory.decodeStream(iso, null,
							options);
					fis.close();
					iso.close();
					// Recompresses the decoded image so the thumbnail stays near 30 KB.
					thumbByteData = compressImage(mBitmap);
				} catch (MalformedURLException e) {
				} catch (IOException e) {
				}
			}
			// Posted whether or not a cached file existed; a missing or unreadable file only
			// leaves the thumbnail null.
			handler.sendEmptyMessage(43);
		} catch (Exception e) {
			handler.sendEmptyMessage(42);
		}

	}

	/**
	 * Runs on the Timer thread: downloads the current image and stores it, then posts message 3
	 * with arg1 1 on success or 2 on an exception.
	 */
	public void SaveImg() {
		String thispid = OSS.lca.get(nowPage).getPid();
		byte[] s = httpImage.sendGet(LoadActivity.OssjpegUrl, "username=" + Uri.encode(UserMainActivity.username_c)
				+ "&password=" + UserMainActivity.password_c + "&uri=" + thispid);
		try {
			// A null download throws here and ends as a failure; an empty one posts nothing, so
			// the timeout ends the request.
			if (s.length > 0) {
				String imageName;
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// With mounted storage the bytes go to SDCardChace under the MD5 of the pid;
					// otherwise the image goes into MediaStore and its returned URI string becomes
					// the name.
					SDCardChace scc = new SDCardChace();
					scc.saveFile(s, MD5.Md5(thispid));
					imageName = MD5.Md5(thispid);
				} else {
					Bitmap bitmap = BitmapFactory.decodeByteArray(s, 0,
							s.length);
					String url = MediaStore.Images.Media.insertImage(
							getContentResolver(), bitmap, "", "Prevideo");
					imageName = url;
				}
				// Builds a .jpg path under the Prevideo folder of external storage from imageName
				// and passes it to the media scanner.
				String file = Environment.getExternalStorageDirectory()
						.getPath() + "/" + "Prevideo" + "/" + imageName + ".jpg";
				updateGallery(file);
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 3;
			msg.arg1 = 2;
			handler.sendMessage(msg);
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as WXShareToUser_video, but posts 45 so the handler sends an image share.
	 */
	public void WXShareToUser_img() {
		String imgUrl = OSS.lca.get(nowPage).getPid();
		String FILE_NAME = MD5.Md5(imgUrl);
		// no cached picture, no thumbnail: not the one of the item shared before
		thumbByteData = null;
		try {
			File file = new File(context.getExternalCacheDir(), FILE_NAME);
			if (file.exists()) {
				try {
					FileInputStream fis = new FileInputStream(file);
					byte bufferbyte[] = new byte[fis.available()];
					fis.read(bufferbyte);
					ByteArrayInputStream iso = new ByteArrayInputStream(
							bufferbyte);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = 1;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					Bitmap mBitmap = BitmapFactory.decodeStream(iso, null,
							options);
					fis.close();
					iso.close();
					thumbByteData = compressImage(mBitmap);
				} catch (MalformedURLException e) {
				} catch (IOException e) {
				}
			}
			handler.sendEmptyMessage(45);
		} catch (Exception e) {
			handler.sendEmptyMessage(42);
		}

	}

	/**
	 * Started with delay 0 by each button; marks the request active, arms the timeout, then runs
	 * the method chosen by request on the Timer thread.
	 */
	class PostTimer extends TimerTask {

		@Override
		public void run() {
			DevPostState = 1;
			out = new Timer();
			// 12000 ms: if no result handler cancels out by then, TimerOut posts message 12.
			out.schedule(new TimerOut(), 12000);
			switch (request) {
			case 1:
				DelPic();
				break;
			case 2:
				SaveImg();
				break;
			case 3:
				ShareToUser();
				break;
			case 4:
				WXShareToUser_video();
				break;
			case 5:
				WXShareToUser_img();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fires 12 seconds after a request starts unless cancelled; clearing DevPostState makes the
	 * handler drop late save and share results.
	 */
	class TimerOut extends TimerTask {

		@Override
		public void run() {
			DevPostState = 0;
			handler.sendEmptyMessage(12);
		}

	}

	/**
	 * Opens the dialog for sharing the current item with another account by phone number or email.
	 */
	public void opendig() {
		dialog = new Dialog(this, R.style.dialog);
		dialog.show();
		opendilog = 1;
		dialog.setCanceledOnTouchOutside(false);

		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		View view_dialog_alert = getLayoutInflater().inflate(
				R.layout.dialog_alert, null);
		window.setContentView(view_dialog_alert,
				new android.view.ViewGroup.LayoutParams(LoadActivity.height / 5 * 2, LoadActivity.height / 5));
		Button ok = (Button) dialog.findViewById(R.id.share);
		Button back = (Button) dialog.findViewById(R.id.back);

		edit = (EditText) dialog.findViewById(R.id.userToShare);

		LinearLayout dilogbg = (LinearLayout) dialog.findViewById(R.id.sh);
		dilogbg.setFocusable(true);
		dilogbg.setFocusableInTouchMode(true);

		dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				opendilog = 0;
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String toUser = edit.getText().toString();
				// Accepts eleven digits: a 1, then a digit from 3 to 9, then eight more digits.
				Pattern name = Pattern
						.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
				Matcher matchername = name.matcher(toUser);
				Pattern email = Pattern
						.compile("^[A-Z0-9a-z\\._%+-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,4}$");
				Matcher matchermail = email.matcher(toUser);
				// Input must match the phone or email pattern and must not be the signed-in user's
				// own name before the share request starts.
				if (!matchermail.find() && !matchername.find()) {
					showTs("请输入手机号或邮箱");
				} else if (toUser.equals(UserMainActivity.username_c)) {
					showTs("不可分享给自己");
				} else if ((toUser != null) && (!toUser.equals(""))) {
					// Starts the share request; opendilog is cleared here although the share
					// dialog stays open until message 4 reports success.
					request = 3;
					PostTimer = new Timer();
					PostTimer.schedule(new PostTimer(), 0);
					showRoundProcessDialog(ProImagePagerActivity.this,
							R.layout.loading2);
					opendilog = 0;
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				opendilog = 0;
			}
		});
	}

	/**
	 * Opens the delete confirmation; confirming starts request 1 with a progress dialog.
	 */
	public void openDelDialog() {
		deldialogState = 1;
		deldialog = new Dialog(this, R.style.dialog);
		deldialog.show();
		deldialog.setCanceledOnTouchOutside(false);

		Window window = deldialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		View view = getLayoutInflater().inflate(R.layout.delalert, null);
		// Sized from screen width, e.g. 1080 gives 720 by 360.
		window.setContentView(view, new ViewGroup.LayoutParams(LoadActivity.width / 3 * 2,
				LoadActivity.width / 3));
		TextView del_ok = (TextView) deldialog.findViewById(R.id.ok);
		TextView del_back = (TextView) deldialog.findViewById(R.id.back);

		TextView tit = (TextView) deldialog.findViewById(R.id.deltitle);
		tit.setText("确认删除？");

		del_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// request is set before scheduling so PostTimer.run reads 1.
				request = 1;
				PostTimer = new Timer();
				PostTimer.schedule(new PostTimer(), 0);
				deldialog.dismiss();
				deldialogState = 0;
				showRoundProcessDialog(ProImagePagerActivity.this,
						R.layout.loading2);
			}
		});
		del_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deldialog.dismiss();
				deldialogState = 0;
			}
		});
		// Cancel and dismiss both reset deldialogState so the delete icon works again.
		deldialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				deldialogState = 0;
			}
		});
		deldialog
				.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						deldialogState = 0;
					}
				});
	}

	/**
	 * Reuses one Toast so rapid messages replace each other instead of queueing.
	 */
	public void showTs(String ts) {
		if (mToast == null) {
			mToast = Toast.makeText(this, ts, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(ts);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this viewer as the current screen each time it comes to the front.
		LoadActivity.InActivity = "ProImagePagerActivity";
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// ---------------------------------------------------------------
	// wxapi
	private String buildTransaction(final String type) {
		// Gives each WeChat request a distinct transaction id: the type followed by the current
		// millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Decodes a raw resource as RGB_565, two bytes per pixel.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.outHeight = THUMB_SIZE;
		opt.outWidth = THUMB_SIZE;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * Fades in the share chooser; listeners are set again on each call, replacing the earlier
	 * ones.
	 */
	public void showShare_anyway() {
		Shareview.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_in));
		ImageView ds = (ImageView) Shareview.findViewById(R.id.ds);
		ImageView wx = (ImageView) Shareview.findViewById(R.id.wx);
		ds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Share_anyway.dismiss();
				opendig();
			}
		});
		wx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Share_anyway.dismiss();
				// Type "2" shares as video (request 4), type "1" as image (request 5); any other
				// type does nothing after closing the chooser.
				if (OSS.lca.get(nowPage).getType().equals("2")) {
					request = 4;
					PostTimer = new Timer();
					PostTimer.schedule(new PostTimer(), 0);
					showRoundProcessDialog(ProImagePagerActivity.this,
							R.layout.loading2);
				} else if (OSS.lca.get(nowPage).getType().equals("1")) {
					request = 5;
					PostTimer = new Timer();
					PostTimer.schedule(new PostTimer(), 0);
					showRoundProcessDialog(ProImagePagerActivity.this,
							R.layout.loading2);
				}
			}
		});
		// Centered over the pager background and covering the whole window, so a tap anywhere on
		// the menu dismisses it.
		Share_anyway.showAtLocation((View) findViewById(R.id.pagerbg), Gravity.CENTER,
				0, 0);
	}

	/**
	 * Asks the media scanner to index the saved file so it appears in the gallery; the completion
	 * callback does nothing.
	 */
	private void updateGallery(String filename) {
		MediaScannerConnection.scanFile(this, new String[] { filename }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
					}
				});
	}

	// Lowers JPEG quality until the thumbnail fits in about 30 KB
	private byte[] compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		int options = 100;
		// Size is checked in whole KB, so 30.9 KB passes. Example: 45 KB at quality 100 is
		// re-encoded at 100, then 90, and so on, stopping once the result is 30 KB or less.
		while (baos.toByteArray().length / 1024 > 30 && options >= 0) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		// Copies the final JPEG bytes into a new array of exactly their length.
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		byte[] s = new byte[isBm.available()];
		isBm.read(s, 0, s.length);

		return s;
	}
}
