/*
 * Shows a full-screen, portrait-only intro made of pages in a SwitchLayout, with one indicator dot
 * per page in a LinearLayout. Tapping a dot or swiping goes through setCurPoint, which moves the
 * disabled dot marking the current page. The enter button appears only on the page at index 3, and
 * swiping past the last page also closes the screen. The four page bitmaps and the background are
 * decoded in onCreate, and the page bitmaps are recycled in onDestroy.
 */
package com.ds.sysSetPut;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualeno.cn.OnViewChangeListener;
import com.qualeno.cn.R;
import com.qualeno.cn.SaveActivity;
import com.qualeno.cn.SwitchLayout;

import java.io.IOException;
import java.io.InputStream;

/** 新特性提示界面 **/
public class welcome extends SaveActivity {

	// 用于存储界面切换的小圆点
	ImageView[] mImageView;
	// 总的页数
	int mViewCount;
	// 当前显示的是第几页
	int mCurSel;
	// 自定义布局管理器
	SwitchLayout switchLayout;
	// 线性布局管理器
	LinearLayout linearLayout;
	ImageView imageA;
	ImageView imageB;
	ImageView imageC;
	ImageView imageD;
	ImageView in_app;
	
	/**
	 * Kept in fields so onDestroy can recycle the page bitmaps.
	 */
	Bitmap bm_a,bm_b,bm_c,bm_d,welcome_bg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//界面强制竖屏
		getWindow().setFormat(PixelFormat.RGB_565);
		setContentView(R.layout.welcome);
		init();
		bm_a = readBitMap(this, R.drawable.a);  
		bm_b = readBitMap(this, R.drawable.b);  
		bm_c = readBitMap(this, R.drawable.c);  
		bm_d = readBitMap(this, R.drawable.d); 
		welcome_bg = readBitMap(this, R.drawable.welcome_bg);
		imageA.setImageBitmap(bm_a);
		imageB.setImageBitmap(bm_b);
		imageC.setImageBitmap(bm_c);
		imageD.setImageBitmap(bm_d);
		switchLayout.setBackgroundDrawable(new BitmapDrawable(welcome_bg));
	}
	/**
	 * 初始化所有的控件，并为滚动的图片做上标志
	 */
	private void init() {
		switchLayout =  (SwitchLayout) findViewById(R.id.switchLayoutID);
		linearLayout = (LinearLayout) findViewById(R.id.linerLayoutID);
		imageA = (ImageView)findViewById(R.id.a);
		imageB = (ImageView)findViewById(R.id.b);
		imageC = (ImageView)findViewById(R.id.c);
		imageD = (ImageView)findViewById(R.id.d);
		in_app = ( ImageView)findViewById(R.id.in_app);
		in_app.setVisibility(View.INVISIBLE);
		in_app.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//得到总的界面数
		mViewCount = switchLayout.getChildCount();
		//新建图片数组，并对每个元素初始化
		mImageView = new ImageView[mViewCount];
		for (int i = 0; i < mViewCount; i++){
			mImageView[i] = (ImageView) linearLayout.getChildAt(i);
			mImageView[i].setEnabled(true);
			mImageView[i].setOnClickListener(new MOnClickListener()); 
			// The tag holds the page index that a tap on this dot jumps to.
			mImageView[i].setTag(i);
		}
		mCurSel = 0;
		mImageView[mCurSel].setEnabled(false);
		//监听switchLayout界面，为监听接口OnViewChangeListener 的onViewChange()方法指定对象
		switchLayout.setOnViewChangeListener(new MOnViewChangeListener());            
	}
	/**
	 * 设置当前图片所对应的小圆点
	 */
	private void setCurPoint(int index){
		// Ignores out-of-range and unchanged indexes, so mCurSel always stays a valid index into
		// mImageView.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index){
			return;
		}
		mImageView[mCurSel].setEnabled(true);
		mImageView[index].setEnabled(false);
		mCurSel = index;
		// Index 3 is the fourth page, and the enter button is shown only there.
		if(mCurSel ==3){
			in_app.setVisibility(View.VISIBLE);
		}else{
			in_app.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 为每张图片的小圆圈做上标记
	 */
	private class MOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int pos = (Integer)(v.getTag());
			setCurPoint(pos);
			switchLayout.snapToScreen(pos);
		}
	}
	/**
	 * 对每张图片作出定位
	 */
	private class MOnViewChangeListener implements OnViewChangeListener{
		@Override
		public void onViewChange(int view) {
			if (view < 0 || mCurSel == view){
				return;
			}
			// An index past the last page closes the screen; setCurPoint then ignores that
			// out-of-range index.
			if(view>mViewCount -1){//滚动超过最后一页时关闭界面
				finish();
			}
			setCurPoint(view);           
		}
	}
	/**
	 * Decodes the raw resource stream with purgeable, input-shared options. The finally block
	 * closes the stream even if decoding throws, and any close error is ignored.
	 */
	public static Bitmap readBitMap(Context context, int resId){        
		BitmapFactory.Options opt = new BitmapFactory.Options();    
		opt.inPurgeable = true;    
		opt.inInputShareable = true;    
		//获取资源图片    
		InputStream is = context.getResources().openRawResource(resId);        
		try {
			return BitmapFactory.decodeStream(is,null,opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
}
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Each bitmap is recycled only once and detached from its ImageView. An exception,
			// such as one from a bitmap that was never decoded, stops the remaining checks and is
			// swallowed.
			if(!bm_a.isRecycled()){
				bm_a.recycle();
				imageA.setImageBitmap(null);
			}
			if(!bm_b.isRecycled()){
				bm_b.recycle();
				imageB.setImageBitmap(null);
			}
			if(!bm_c.isRecycled()){
				bm_c.recycle();
				imageC.setImageBitmap(null);
			}
			if(!bm_d.isRecycled()){
				bm_d.recycle();
				imageD.setImageBitmap(null);
			}
		} catch (Exception e) {
		}	
	}
	
}
