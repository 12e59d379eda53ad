/*
 * Lets the user pick a clock design for a home-screen widget being placed, then saves the choice
 * and hands the widget id back to the host. onCreate builds a ViewPager of clock pages, each
 * tagged with its clock model, and every page's lock button routes to onClick, which either
 * selects the clock or offers a purchase. AccountManager decides which clocks are unlocked and
 * whether ads appear, and its listener refreshes pages when the full version or a single unlock
 * arrives. Selecting a clock goes through onWidgetSelected to showWidget, which stores the type,
 * broadcasts an update and finishes with RESULT_OK. If the widget was never recorded as added,
 * onDestroy releases its id.
 */
package com.velvonia.clockwidget.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velvonia.clockwidget.PendulamClockWidgetService;
import com.velvonia.clockwidget.R;
import com.velvonia.clockwidget.ad.VideoAdUnit;
import com.velvonia.clockwidget.data.WidgetPreference;
import com.velvonia.clockwidget.license.AccountManager;
import com.velvonia.clockwidget.license.AccountManager.AccountListener;
import com.velvonia.clockwidget.license.DialogBuilder;
import com.velvonia.clockwidget.viewpagerlib.IconPageIndicator;
import com.velvonia.clockwidget.viewpagerlib.IconPagerAdapter;
import com.velvonia.clockwidget.widget.ClockModel;
import com.velvonia.clockwidget.widget.ClockSpec;
import com.velvonia.clockwidget.widget.DigitalClock;

public class ClockConfigActivity extends Activity implements OnClickListener{
	// clock models, in the same order as RES_CLOCKS
	private int[] CLK_ID   = new int[]{ClockModel.DIGITAL_CLOCK, ClockModel.SEESAW_CLOCK,
									   ClockModel.LADYBUG_CLOCK, ClockModel.CUCKOO_CLOCK,
									   ClockModel.GOLDEN_CLOCK, ClockModel.WOODEN_CLOCK,
									   ClockModel.GLASSYBLACK_CLOCK, ClockModel.SILVER_CLOCK,
									   ClockModel.WHITE_CLOCK, ClockModel.TRAIN_CLOCK};
	/**
	 * Indexed by pager position, parallel to CLK_ID; both arrays must have the same length, or
	 * instantiateItem reads past the end of this one.
	 */
	private int[] RES_CLOCKS = new int[]{R.drawable.digital_clock, R.drawable.clk_seesaw,
										 R.drawable.clk_bug, R.drawable.clk_cuckoo,
										 R.drawable.clk_gold, R.drawable.clk_old,
										 R.drawable.clk_orange, R.drawable.clk_silver,
										 R.drawable.clk_white, R.drawable.clk_train};
	private ViewPager  _clkViewPager;
	private Dialog     _colorPickDialog;	
	private AdView     _adView;
	private VideoAdUnit _videoAdUnit;	
	/**
	 * Id of the widget being configured; the color picker, showWidget and onDestroy all key their
	 * work on it.
	 */
	private int 	   _widgetId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before any getInstance call below, including the one inside the VideoAdUnit
		// constructor.
		AccountManager.init(this);
		Intent intent  = getIntent();
		Bundle extras  = intent.getExtras();
		
		if(extras != null)
		{
			// Defaulting to INVALID_APPWIDGET_ID makes a missing extra end in finish().
			_widgetId      = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

			if(_widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
				finish();
			 
			Intent resultIntent = new Intent();
			resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _widgetId);

			// Set up front so that backing out tells the host the widget was not configured;
			// showWidget replaces it with RESULT_OK.
			setResult(RESULT_CANCELED,resultIntent);
		}

		setContentView(R.layout.alt_config_layout);
		
		// The banner exists only in the free version; disableAd removes it if the user upgrades
		// while this screen is open.
		if(!AccountManager.getInstance().isFullVersion())
		{
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.adlayout);
			
			_adView = new AdView(this);
			_adView.setAdSize(AdSize.BANNER);
			_adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			AdRequest adRequest = new AdRequest.Builder()
		    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		    .addTestDevice("YOUR_TEST_DEVICE_ID")
		    .build();
			_adView.loadAd(adRequest);
			
			adLayout.addView(_adView);
		}

		// Page i shows the model CLK_ID[i] with the image RES_CLOCKS[i].
		ClockSpec clkSpecs[] = new ClockSpec[CLK_ID.length];
		
		for(int i = 0; i < CLK_ID.length; ++i)
			clkSpecs[i] = new ClockSpec(CLK_ID[i]);
		
		_clkViewPager   = (ViewPager)findViewById(R.id.clockpager);
		final ClockPagerAdapter adapter = new ClockPagerAdapter(clkSpecs);
		_clkViewPager.setAdapter(adapter);
		
		final IconPageIndicator pindicator = (IconPageIndicator)findViewById(R.id.indicator);
		pindicator.setViewPager(_clkViewPager);
		
		AccountManager.getInstance().setAccountListener(new AccountListener() {
			
			@Override
			public void onVersionChange(boolean isFullVersion) {
				// Setting the same adapter again makes the pager rebuild its pages, so
				// updateActionView reruns with the new unlock state; the indicator is then
				// reattached to the pager.
				if(isFullVersion && adapter != null)
				{
					_clkViewPager.setAdapter(adapter);
					
					pindicator.setViewPager(_clkViewPager);
					
					disableAd();
				}
			}
			
			@Override
			public void onItemUnlock(int clockID) {
				// Pages are tagged with their clock model in instantiateItem; v is null when that
				// page is not currently instantiated, and instantiateItem updates it when it is built.
				View v = _clkViewPager.findViewWithTag(clockID);
	
				ClockPagerAdapter adapter = (ClockPagerAdapter) _clkViewPager.getAdapter();
				if(v != null)
					adapter.updateActionView(v, clockID);
			}
		});
		
		// Created after AccountManager.init, because its constructor checks the full-version
		// state.
		_videoAdUnit = new VideoAdUnit(this);

	}
	
	/**
	 * Guarded by the null check, so the upgrade listener and onDestroy can both call it.
	 */
	private void disableAd()
	{
		if(_adView != null)
		{
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.adlayout);
			adLayout.removeAllViews();
			_adView.destroy();
			_adView = null;
		}
	}

	/**
	 * Pages are plain views; the view returned by instantiateItem is itself the key object, which
	 * is why isViewFromObject compares identity.
	 */
	private class ClockPagerAdapter extends PagerAdapter implements IconPagerAdapter
	{
		private ClockSpec[] specs;
		
		private ClockPagerAdapter(ClockSpec[] spec)
		{
			this.specs = spec;
		}

		@Override
		public int getCount() {
			return specs.length;
		}
		
		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
            View view = getLayoutInflater().inflate(R.layout.clockview, null);
            ImageView imgView = (ImageView) view.findViewById(R.id.imageClock);
            imgView.setImageResource(RES_CLOCKS[position]);
            
            // This tag lets onItemUnlock find the page with findViewWithTag.
            view.setTag(specs[position].getClockModel());
            
			updateActionView(view, specs[position].getClockModel());
            
            collection.addView(view,0);
            
            return view;
		}
		
		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void finishUpdate(ViewGroup arg0) {
			
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}

		/**
		 * No pager state is saved, and restoreState ignores what it is given.
		 */
		@Override
		public Parcelable saveState() {
			 return null;
		}

		@Override
		public void startUpdate(ViewGroup arg0) {
			
		}
		
		@Override
		public int getIconResId(int index) {
			// Every page uses the same indicator icon.
			return R.drawable.viewpagerindicator;
		}
		
		/**
		 * Sets up the page's two buttons from the unlock state of clockmodel, tagging each one
		 * with the model so the click handlers know which clock was chosen.
		 */
		public void updateActionView(View v, int clockmodel)
		{
	        View butLock = v.findViewById(R.id.clockAction);
	        View butUnlock = v.findViewById(R.id.but_unlock);
	        butLock.setTag(clockmodel);

	        if(AccountManager.getInstance().isUnlocked(clockmodel))
	        {
	        	butUnlock.setVisibility(View.INVISIBLE);
        		butLock.setBackgroundResource(R.drawable.img_select);
	        }
	        else
	        {
	        	AccountManager accMgr = AccountManager.getInstance();
	        	boolean ubShare = accMgr.isUnlockableByShare(clockmodel);
	        	boolean ubTapjoy = accMgr.isUnlockableByMAGCheck(clockmodel);
	        	
	        	// If neither unlock route applies, the unlock button is left as the layout made
	        	// it.
	        	if(ubShare || ubTapjoy)
	        	{
	        		// Share takes priority: when both flags are true, the share image is shown.
	        		butUnlock.setBackgroundResource(ubShare ? R.drawable.but_gshare : R.drawable.view_video);
	        		butUnlock.setVisibility(View.VISIBLE);
	        		butUnlock.setOnClickListener(tjListener);
	        		butUnlock.setTag(clockmodel);
	        	}
	        	
	    		butLock.setBackgroundResource(R.drawable.img_lock);
	        }

	        // Locked and unlocked pages alike send lock-button clicks to onClick, which checks the
	        // unlock state again at click time.
	        butLock.setOnClickListener(ClockConfigActivity.this);
		}
		
	}
	
	
	private OnClickListener tjListener= new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag was set to the clock model in updateActionView.
			int clockModel = (Integer)v.getTag();
			AccountManager.getInstance().freeUnlock(ClockConfigActivity.this, clockModel);
			
		}
	};


	@Override
	public void onClick(View v) {
		// The tag comes from updateActionView; an unlocked clock is selected, and a locked one
		// opens the purchase dialog.
		int clkID = (Integer)v.getTag();

		if(AccountManager.getInstance().isUnlocked(clkID))
			onWidgetSelected(clkID);
		else
		{
            DialogBuilder.showPurchaseConfirmationDiag(ClockConfigActivity.this,
					"Upgrade To Full Version", "Unlock all clock widgets for $0.99",
					new DialogBuilder.DilaogActionListener() {

							@Override
							public void onDialogAction(int option)
							{
								// Only option 0 starts the purchase flow; any other option simply
								// closes the dialog.
								if(option == 0) // buy
									AccountManager.getInstance().getLicenseValidator().startPurchaseFlow(ClockConfigActivity.this);
							}
						});
			
		}
	}

	public void onWidgetSelected(int clockId)
	{
		// The digital clock is the only one that asks for a color before the widget is placed.
		if(clockId == ClockModel.DIGITAL_CLOCK)
			showColorPickDialog();
		else
			showWidget(clockId);
	}
	
	/**
	 * Builds a dialog with four color buttons that share one listener; the dialog is assigned to
	 * _colorPickDialog before any click can happen, since the listener dismisses it through that
	 * field.
	 */
	private void showColorPickDialog()
    {
        LayoutInflater inflater = getLayoutInflater();
        
        View titleView = inflater.inflate(R.layout.pick_color_title, null);
        View view      = inflater.inflate(R.layout.pick_color_layout, null);
        
        AlertDialog.Builder builder  = new AlertDialog.Builder(this);
        
        builder.setCustomTitle(titleView).setView(view);
        
        View butBlack = view.findViewById(R.id.pc_black);
        View butRed   = view.findViewById(R.id.pc_red);
        View butGreen = view.findViewById(R.id.pc_green);
        View butBlue  = view.findViewById(R.id.pc_blue);
        
        // These tags are the color index stored with setDigitalClockColor.
        butBlack.setTag(DigitalClock.COLOR_BLACK);
        butRed.setTag(DigitalClock.COLOR_RED);
        butGreen.setTag(DigitalClock.COLOR_GREEN);
        butBlue.setTag(DigitalClock.COLOR_BLUE);
        
        OnClickListener onPickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_colorPickDialog.dismiss();
				_colorPickDialog = null;
				
				// The color is saved before showWidget sends the update broadcast.
				WidgetPreference.getInstance(getApplicationContext()).setDigitalClockColor(
						_widgetId, (Integer)v.getTag());
				showWidget(ClockModel.DIGITAL_CLOCK);
			}
		};
		
		butBlack.setOnClickListener(onPickListener);
		butRed.setOnClickListener(onPickListener);
		butGreen.setOnClickListener(onPickListener);
		butBlue.setOnClickListener(onPickListener);
		
		_colorPickDialog = builder.create();
		_colorPickDialog.show();
    }
	
	/**
	 * The order is: save the type, broadcast a refresh for this widget, then return RESULT_OK and
	 * close.
	 */
	private void showWidget(int clockId)
	{
		WidgetPreference.getInstance(getApplicationContext()).setClockType(_widgetId, clockId);
		
        Intent ubc = new Intent(PendulamClockWidgetService.ACTION_CLOCK_WIDGET);
		ubc.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _widgetId);
		sendBroadcast(ubc); //force update widget
        

		// Replaces the RESULT_CANCELED set in onCreate, so the host keeps the widget.
		Intent resultValue = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _widgetId);
		
		setResult(RESULT_OK, resultValue);
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		_videoAdUnit.onStart();
		// show interstitial ad from here
		
		if(!AccountManager.getInstance().isFullVersion())
			_videoAdUnit.show();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		_videoAdUnit.onStop();
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    	_videoAdUnit.onResume();
    }
    
	@Override
    public void onPause()
    {
        super.onPause();
        _videoAdUnit.onPause();
    }
	
	@Override
	public void onDestroy() {
		// Removes the banner and shuts the video unit down before the widget id is checked.
		disableAd();
		_videoAdUnit.onDestroy();
		_videoAdUnit = null;
		
		if(_widgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			// The widget is not recorded as added, so its id is deleted through an AppWidgetHost
			// with host id 1, leaving no allocated id behind.
			if(!WidgetPreference.getInstance(getApplicationContext()).isWidgetAdded(_widgetId))
			{
				AppWidgetHost appHost = new AppWidgetHost(getApplicationContext(), 1);
				appHost.deleteAppWidgetId(_widgetId);
			}
		}
		
		AccountManager.getInstance().clear();
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the purchase flow are handled by the license validator first; only the
		// results it does not handle go to the superclass.
		if (!AccountManager.getInstance().getLicenseValidator().handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
}
