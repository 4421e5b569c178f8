/*
 * Full-screen tutorial pager. onCreate picks one of two four-image sets from the system language
 * id, setupViews binds them to a ViewPager through ImagePagerAdapter, and createDots adds one
 * indicator dot per page. onPageSelected keeps one dot highlighted and swaps the next button for
 * the finish button on the last page. Finish turns the tutorial setting off and closes the
 * activity.
 */
package com.galtevex.weyiandroid;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtevex.weyiandroid.adapters.ImagePagerAdapter;
import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.settings.AppSettings;

public class TutorialViewActivity extends Activity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private ImagePagerAdapter adapter;
	private ViewPager pager;

	private ImageButton nextButton;
	private ImageButton finishButton;

	private LinearLayout dotsLayout;
	private ImageView[] dotViews;

	private int pageCount;
	/**
	 * Points at cnPageImages or enPageImages; it is set in onCreate before setupViews hands it to
	 * the adapter.
	 */
	private int[] pageImages;
	private int[] cnPageImages = {R.drawable.instruction_page_cn_1,
			R.drawable.instruction_page_cn_2,
			R.drawable.instruction_page_cn_3,
			R.drawable.instruction_page_cn_4
	};
	
	private int[] enPageImages = {R.drawable.instruction_page_en_1,
		R.drawable.instruction_page_en_2,
		R.drawable.instruction_page_en_3,
		R.drawable.instruction_page_en_4
	};
	
	private AppSettings sessionManager;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and fullscreen flags are applied before setContentView, which
		// requestWindowFeature requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		this.sessionManager = new AppSettings(getApplicationContext(), this);
		// Language id 2 selects the cn images; every other id selects the en images.
		if (sessionManager.getSystemLanguageId() == 2){
			this.pageImages = cnPageImages;
		}else {
			this.pageImages = enPageImages;
		}

		setContentView(R.layout.activity_tutorial);
		setupViews();
	}

	public void setupViews() {
		pager = (ViewPager) findViewById(R.id.pager_introduction);
		nextButton = (ImageButton) findViewById(R.id.btn_next);
		finishButton = (ImageButton) findViewById(R.id.btn_finish);
		dotsLayout = (LinearLayout) findViewById(R.id.viewPagerCountDots);

		// Listeners
		nextButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);

		// The adapter is set before createDots, which reads its page count.
		adapter = new ImagePagerAdapter(this, pageImages);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), and the first page's dot is
		// highlighted by createDots instead.
		pager.setOnPageChangeListener(this);

		createDots();
	}

	/**
	 * Needs at least one page, since dotViews[0] is marked selected unconditionally; the side
	 * margins of 10 are in pixels.
	 */
	private void createDots() {
		pageCount = adapter.getCount();
		dotViews = new ImageView[pageCount];
		for (int i = 0; i < pageCount; i++) {
			dotViews[i] = new ImageView(this);
			dotViews[i].setImageDrawable(getResources().getDrawable(
					R.drawable.nonselecteditem_dot));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			params.setMargins(10, 0, 10, 0);
			dotsLayout.addView(dotViews[i], params);
		}

		dotViews[0].setImageDrawable(getResources().getDrawable(
				R.drawable.selecteditem_dot));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

		// Every dot is reset first, then the one at position is highlighted.
		for (int i = 0; i < pageCount; i++) {
			dotViews[i].setImageDrawable(getResources().getDrawable(
					R.drawable.nonselecteditem_dot));
		}

		dotViews[position].setImageDrawable(getResources().getDrawable(
				R.drawable.selecteditem_dot));

		// Button show/hide
		if (position + 1 == pageCount) {
			nextButton.setVisibility(View.GONE);
			finishButton.setVisibility(View.VISIBLE);
		} else {
			nextButton.setVisibility(View.VISIBLE);
			finishButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// Advances one page, for example from 1 to 2; on the last page the next button is
			// hidden and finish is used instead.
			pager.setCurrentItem(pager.getCurrentItem() < pageCount ? pager
					.getCurrentItem() + 1 : 0);
			break;

		case R.id.btn_finish:
			// The tutorial setting is switched off before the screen closes.
			sessionManager.setTutorialEnabled(false);
			finish(); // user pressed finish
			break;
		}

	}

}
