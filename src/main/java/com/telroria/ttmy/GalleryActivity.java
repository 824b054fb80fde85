/*
 * Shows a horizontal gallery of remote images named by the "datas" extra, over a blurred
 * background decoded from the "bitmap" byte extra, starting at the "page" extra. A negative page
 * margin lets neighbouring pages show. As a drag moves, the page listener resizes and fades the
 * two pages involved, so the centred page tends toward 70% of screen width at full opacity and the
 * other toward 90% of that at half opacity. The first time the window gains focus, the starting
 * sizes and alphas are applied once.
 */
package com.telroria.ttmy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telroria.ttmy.activity.SelectPictureActivity;
import com.telroria.ttmy.adapter.ProductViewPagerAdapter;
import com.telroria.ttmy.fragment.ViewPagerFragment;
import com.telroria.ttmy.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class GalleryActivity extends AnimationBaseActivity {

	private ViewPager viewpager;
	private TextView imageCount;
	private TextView imageNumber;
	private ArrayList<String> datas;
	private int size;
	private FrameLayout layout;
	private ProductViewPagerAdapter pagerAdapter;
	private int width;
	private int little;
	private ImageView.ScaleType type;
	/**
	 * True until the first focus gain has applied the starting sizes, so later focus changes do
	 * not reset them.
	 */
	private boolean ishasFocus;
	private DisplayImageOptions options;
	private int firstPage;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gallery_pager);
		layout = (FrameLayout) findViewById(R.id.layout_gallery);
		viewpager = (ViewPager) findViewById(R.id.view_pager);
		imageCount = (TextView) findViewById(R.id.tv_totalpage);
		imageNumber = (TextView) findViewById(R.id.tv_curpage);
		type = ImageView.ScaleType.FIT_CENTER;
		ishasFocus = true;
		Intent intent = getIntent();
		datas = intent.getStringArrayListExtra("datas");
		// The "bitmap" extra is required; without it b is null and b.length throws.
		byte[] b = intent.getByteArrayExtra("bitmap");
		firstPage = intent.getIntExtra("page", 0);
		Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
		bmp = CommonUtils.doBlur(bmp, 3, false);
		layout.setBackground(new BitmapDrawable(getResources(), bmp));
		
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.moren) // resource or drawable
			.showImageForEmptyUri(R.drawable.moren) // resource or drawable
			.showImageOnFail(R.drawable.moren) // resource or drawable
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		
		Point outSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(outSize);
		int w = outSize.x;
		// On a 1080 px wide screen, width is 756 and little is (int)680.4 = 680.
		width = (int) (outSize.x * 0.7);
		little = (int) (width * 0.9);
		imageNumber.setText("1");
		viewpagerInit(w);
		// This must follow viewpagerInit, because size is only set there.
		imageCount.setText("/" + size);
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.iv_close:
			finish();
			break;
		case R.id.btn_startmake:
			Intent intent = new Intent(GalleryActivity.this, SelectPictureActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	private void imageInit(int width, int little) {
		// Every page is set to the small size and 0.5 alpha first, then the starting page is
		// raised to full width and alpha 1.
		pagerAdapter.setFragmentSize(little, -1, type);
		pagerAdapter.setFragmentSize(width, -1, type, firstPage);
		pagerAdapter.setFragmentAlpha(0.5f);
		pagerAdapter.setFragmentAlpha(1, firstPage);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (ishasFocus && hasFocus) {
			imageInit(width, little);
			ishasFocus = false;
		}
	}

	private void viewpagerInit(int width) {
		// datas must be non-null; the page count equals the number of image names.
		size = datas.size();
		ArrayList<ViewPagerFragment> fragments = new ArrayList<ViewPagerFragment>();
		for (int i = 0; i < size; i++) {
			ViewPagerFragment fragment = new ViewPagerFragment().setImage(
					"http://images.cdn.example/" + datas.get(i) + "?imageView2/2/w/400",options);
			
			fragments.add(fragment);
		}
		pagerAdapter = new ProductViewPagerAdapter(getSupportFragmentManager(), fragments, false);
		// A limit equal to the page count keeps all page fragments alive, not just the neighbours,
		// so resize calls by position find existing pages.
		viewpager.setOffscreenPageLimit(size);
		// A margin of minus a quarter of screen width makes pages overlap, for example -270 px on
		// a 1080 px screen.
		viewpager.setPageMargin(-(int) (width * 0.25));
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewpager.setAdapter(pagerAdapter);
		viewpager.setCurrentItem(firstPage, false);
	}

	private void imageAnim(int positionToBig, int positionToSmall, float offset) {
		// With width 756, little 680 and offset 0.25, bigSize = 680 + 19 = 699 and smallSize = 756
		// − 19 = 737, with alphas 0.625 and 0.875.
		int bigSize = little + (int) ((width - little) * offset);
		int smallSize = width - (int) ((width - little) * offset);
		// positionToBig reaches size when position + 1 is past the last page, so that growing step
		// is skipped while the shrinking step still runs.
		if (positionToBig != -1 && positionToBig != size) {
			pagerAdapter.setFragmentSize(bigSize, -1, null, positionToBig);
			pagerAdapter.setFragmentAlpha((float) (0.5 + offset / 2),
					positionToBig);
		}
		pagerAdapter.setFragmentSize(smallSize, -1, null, positionToSmall);
		pagerAdapter.setFragmentAlpha((1 - offset / 2), positionToSmall);
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * isStart skips the first scroll callback after a selection, when lastPixels is not yet
		 * valid; isStart2 lets direction be fixed once, on the first measured step.
		 */
		private boolean isStart = true;
		private boolean isStart2 = true;
		private int lastPixels;
		private boolean isLeft;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int position) {
			imageNumber.setText(position + 1 + "");
			// Resetting here makes the next drag measure its direction again from scratch.
			lastPixels = 0;
			isStart = true;
			isStart2 = true;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (!isStart) {
				// Falling pixel offsets set isLeft false and rising ones set it true, but only on
				// the first measured step; after that the same direction holds until a page is
				// selected.
				if (lastPixels > positionOffsetPixels) {
					if (isStart2) {
						isLeft = false;
					}
					// When isLeft, page position + 1 grows with positionOffset while page position
					// shrinks; otherwise page position grows by 1 − positionOffset while page
					// position + 1 shrinks.
					if (isLeft) {
						imageAnim(position + 1, position, positionOffset);
					} else {
						imageAnim(position, position + 1, 1 - positionOffset);
					}
				} else {
					if (isStart2) {
						isLeft = true;
					}
					if (isLeft) {
						imageAnim(position + 1, position, positionOffset);
					} else {
						imageAnim(position, position + 1, 1 - positionOffset);
					}
				}
				isStart2 = false;
			}
			isStart = false;
			lastPixels = positionOffsetPixels;
			if (viewpager != null) {
				// The redraw makes the size and alpha changes on the pages appear during the drag.
				viewpager.invalidate();
			}
		}

	}
	@Override
	protected void onPause ( ) {
		StatService. onPause ( this ) ;
		super.onPause();
	}
	@Override
	protected void onResume ( ) {
		StatService. onResume ( this ) ;
		super.onResume();
	}
		
}
