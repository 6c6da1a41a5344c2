/*
 * Builds and drives a settings screen: one layout is inflated, each row's view is bound, and every
 * tap goes through a single click handler that opens other pages, toggles push, changes stored
 * choices or checks for updates. Measuring and clearing the image disk cache run on the shared
 * thread pool, and their results come back to the main thread through SettingHandler, which calls
 * back into the fragment with message codes 200 and 201. An update check runs silently when the
 * view is created, and its outcome is kept in fields so a later manual check can answer without
 * another request. Storage-location rows are built from StorageUtils.storageItems, with titles and
 * summaries indexed in the same order.
 */
package com.kg.v1.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveto.player.R;
import com.lanveto.push.PushClient;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirovex.v1.app.AppContext;
import com.kg.helper.AnalyticsHelper;
import com.kg.helper.AnalyticsStub;
import com.kg.helper.AppHelper;
import com.kg.v1.ui.DialogHelper;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.update.UpdateManager;
import com.kg.v1.user.UserSession;
import com.kg.v1.user.utils.LoginHelper;
import com.kg.v1.view.DialogFactory;
import com.kg.v1.view.SwitchView;
import com.kg.v1.webview.SimpleWebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briledex.v1.callback.CommandListener;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.global.AppUtil;
import com.briledex.v1.global.NumberFormatUtil;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.global.ThreadManager;
import com.briledex.v1.base.WeakHandler;
import com.briledex.v1.utils.CacheSizeUtil;
import com.briledex.v1.utils.StorageItem;
import com.briledex.v1.utils.StorageUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SettingFragment extends Fragment implements View.OnClickListener, CommandListener {
	
	/**
	 * Measures the cache size off the main thread and only posts the number to the handler,
	 * leaving all view updates to the main thread.
	 */
	private static class CacheSizeTask implements Runnable{
		private SettingHandler handler;
		
		public CacheSizeTask(SettingHandler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			long cacheSize = CacheSizeUtil.getCacheSize();
			
			if(handler != null) {
				handler.sendCacheSize(cacheSize);
			}
		}
		
	}
	
	/**
	 * Carries results from worker threads to the main thread: code 200 means the cache was
	 * cleared, and code 201 carries a byte count under the "size" key. getOwner() can return null,
	 * so each case checks it before calling back into the fragment.
	 */
	public static class SettingHandler extends WeakHandler<SettingFragment> {

		public SettingHandler(SettingFragment owner) {
			super(owner);
		}

		public void notifyCacheCleared() {
			sendEmptyMessage(200);
		}
		
		public void sendCacheSize(long cacheSize) {
			// obtainMessage takes a pooled Message already targeted at this handler, so only the
			// code and bundle need setting.
			Message msg = obtainMessage();
			msg.what = 201;
			Bundle bundle = new Bundle();
			bundle.putLong("size", cacheSize);
			msg.setData(bundle);
			sendMessage(msg);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				if(getOwner() != null) {
					getOwner().onCacheCleared();
				}
				break;
			case 201:
				if(getOwner() != null) {
					// A missing "size" entry reads as 0, which is shown as a zero size rather than
					// failing.
					long cacheSize = msg.getData().getLong("size", 0);
					getOwner().onCacheSizeLoaded(cacheSize);
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	private View rootView;
	private TextView feedbackText;
	private SwitchView pushSwitch;
	private TextView accountText;
	private TextView cacheSizeText;
	private TextView appVersionText;
	private TextView userAgreeText;
	private TextView websiteText;
	private TextView checkVersionText;
	private TextView engineerModeText;
	private ImageView backImage;
    private TextView titleText;
	/**
	 * Time of the last accepted click, used by onClick to drop taps that come within 200 ms of it.
	 */
	private long lastClickTime;
	private Dialog progressDialog;
	private SwitchView collectShareSwitch;
	/**
	 * Server payload describing a newer version; once it is set, a manual check shows the update
	 * dialog at once instead of asking the server again.
	 */
	private JSONObject updateInfo;
	private UpdateManager updateManager;
	/**
	 * The two modes passed to checkVersion: the silent one only marks the version row with an
	 * icon, while the manual one reports a click event and shows dialogs.
	 */
	private final int silentCheckType = 9;
	private final int manualCheckType = 16;
	/**
	 * Set when the server's versionCode is not above the installed one, so later checks skip the
	 * network and show the "already newest" message.
	 */
	private boolean latestVersionChecked = false;
	private TextView autoPlayText;
    private RelativeLayout downCacheLayout;
    private TextView downCacheText;
	
	/**
	 * Created with the fragment, so background tasks have a target before any view exists.
	 */
	private SettingHandler handler = new SettingHandler(this);
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only handles the login flow that the account row starts with this same request code;
		// when it returns result code 4 and the session is now logged in, it opens the same page a
		// logged-in tap would.
		if(requestCode == 17766){
			if(resultCode == 4){
				if(UserSession.getInstance().isLoggedIn()){
					MineBaseActivity.startWithType(getContext(), 8);
				}
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		// Back is consumed only while the clearing-cache progress dialog is showing, so it closes
		// the dialog instead of leaving the screen; false lets the caller handle back as usual.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Debounce: with an accepted tap at 1000 ms, a tap at 1150 ms is dropped because 150 <
		// 200, while a tap at 1250 ms is accepted and becomes the new reference.
		if(System.currentTimeMillis() - lastClickTime < 200){
			return;
		}
		lastClickTime = System.currentTimeMillis();
		int itemId = v.getId();
		if(itemId == R.id.title_back_img){
			getActivity().finish();
		}else if(itemId == R.id.title_more_txt){//feedback
			MineBaseActivity.startWithType(getContext(), 6);
		} else if(itemId == R.id.account_txt){
			if(UserSession.getInstance().isLoggedIn()) {
				MineBaseActivity.startWithType(getContext(), 8);
			} else {
				LoginHelper.startLoginForResult(getActivity(), 17766);
			}
		} else if(itemId == R.id.clearCache_ly){
			confirmClearCache();
		} else if(itemId == R.id.check_version_ly) {
			// Removes the update-available icon that a silent check may have set, before the
			// manual check runs.
			checkVersionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			checkVersion(manualCheckType);
		} else if(itemId == R.id.userAgree_txt){
			Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
			intent.putExtra("webUrl", AppHelper.isSpecialEdition() ? ApiUrls.SPECIAL_USER_AGREEMENT_URL : ApiUrls.USER_AGREEMENT_URL);
			intent.putExtra("openTitle", getString(R.string.kg_user_register_protocol_title));
			startActivity(intent);
		} else if(itemId == R.id.txt_engineer_mode){
			MineBaseActivity.startWithType(getContext(), 11);
		}else if (itemId==R.id.auto_play_ly){
			showAutoPlayDialog();
		} else if(itemId == R.id.down_cache_ly){
			showDownCacheDialog();
		} else if(itemId == R.id.txt_contect_us){
            String url = SettingsManager.getInstance().getString("kg_about_us_h5_addr", "http://static.example/h5/about/index.html");
            // The stored address may be set to an empty string, in which case the tap does
            // nothing.
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
                intent.putExtra("hideTitle", true);
                intent.putExtra("webUrl", url);
                startActivity(intent);
            }
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateManager = new UpdateManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated hierarchy is kept across view recreations and reused, but initViews still
		// runs each time so the fields and listeners are bound again.
		if(rootView == null) {
			rootView = View.inflate(getContext(), R.layout.kg_setting_ui, null);
		}
		initViews();
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsHelper.onPageEnd("settings");
		AnalyticsStub.onPageEnd("settings");
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsHelper.onPageStart("settings");
		AnalyticsStub.onPageStart("settings");
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Each view creation starts one silent check; its result only marks the row or fills the
		// cached fields.
		checkVersion(silentCheckType);
	}
	
	/**
	 * Picks one of three paths: a manual check with cached updateInfo shows the dialog
	 * immediately; otherwise, if an earlier response found no newer version, the "newest" message
	 * is shown; otherwise the server is asked and the response either fills updateInfo or sets
	 * latestVersionChecked.
	 */
	private void checkVersion(final int checkType) {
		if(manualCheckType == checkType) {
			StatisticsManager.getInstance().reportEventNoParams("update_check_click_update");
		}
		if(manualCheckType == checkType && this.updateInfo != null) {
			updateManager.showUpdateDialog(getActivity(), this.updateInfo, false);
		} else if(latestVersionChecked) {
			showMessageDialog(R.string.kg_about_version_newly);
		} else {
			updateManager.checkUpdate(new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {					
					// A response counts only when code is "A0000" and msg is "ok"; a null or
					// different response is ignored with no dialog, even for a manual check.
					if(null != response && "A0000".equals(response.optString("code")) && "ok".equals(response.optString("msg"))) {
						JSONObject data = response.optJSONObject("data");
						if(null != data){
                            // Example: server versionCode 120 against installed 118 stores the
                            // data as updateInfo, while 118 or lower marks the app as newest. A
                            // missing versionCode reads as 0 through optInt, so it counts as not
                            // newer.
                            if(data.optInt("versionCode") > AppUtil.getVersionCode(AppContext.getContext())) {
								updateInfo = data;
								if(silentCheckType == checkType) {
									checkVersionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_notice, 0);
								} else if(manualCheckType == checkType) {
									updateManager.showUpdateDialog(getActivity(), updateInfo, false);
								}
							} else {
								latestVersionChecked = true;
							}
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network errors are only shown to the user for manual checks; silent checks
					// fail quietly.
					if(manualCheckType == checkType) {
						showMessageDialog(R.string.kg_about_version_check_fail);
					} 
				}
			});
		}
	}
	
	/**
	 * Finds the views and registers this fragment as their click listener. The order matters:
	 * initPushSwitch writes to checkVersionText, appVersionText and websiteText, so those must be
	 * found before it runs, and the two refresh calls need autoPlayText and downCacheText bound
	 * first.
	 */
	private void initViews() {
		feedbackText = (TextView) rootView.findViewById(R.id.title_more_txt);
		feedbackText.setOnClickListener(this);
		backImage = (ImageView) rootView.findViewById(R.id.title_back_img);
		backImage.setOnClickListener(this);
		titleText = (TextView) rootView.findViewById(R.id.title);
		backImage.setVisibility(View.VISIBLE);
		feedbackText.setVisibility(View.VISIBLE);
		titleText.setText(R.string.kg_setting);
		feedbackText.setText(R.string.kg_feedback);
		accountText = (TextView) rootView.findViewById(R.id.account_txt);
		cacheSizeText = (TextView) rootView.findViewById(R.id.clearCache_txt);
		rootView.findViewById(R.id.clearCache_ly).setOnClickListener(this);
		pushSwitch = (SwitchView) rootView.findViewById(R.id.setting_pushNotify_img);
		collectShareSwitch = (SwitchView) rootView.findViewById(R.id.collect_share_img);
		checkVersionText = (TextView)rootView.findViewById(R.id.checkVersion_info_txt);
		rootView.findViewById(R.id.check_version_ly).setOnClickListener(this);
		userAgreeText = (TextView) rootView.findViewById(R.id.userAgree_txt);
		websiteText = (TextView) rootView.findViewById(R.id.website_txt);
		appVersionText = (TextView) rootView.findViewById(R.id.versionInfo_txt);
		engineerModeText = (TextView) rootView.findViewById(R.id.txt_engineer_mode);

		accountText.setOnClickListener(this);
		userAgreeText.setOnClickListener(this);
		engineerModeText.setOnClickListener(this);
		// The engineer row shows when the stored flag is on or the special edition is active.
		engineerModeText.setVisibility(SettingsManager.getInstance().getBoolean("engineer_mode_switch", false) || AppHelper.isSpecialEdition() ? View.VISIBLE : View.GONE);
		
		initPushSwitch();


        autoPlayText = (TextView) rootView.findViewById(R.id.auto_play_txt);
        rootView.findViewById(R.id.auto_play_ly).setOnClickListener(this);

        downCacheText = (TextView) rootView.findViewById(R.id.down_cache_txt);
        downCacheLayout = (RelativeLayout) rootView.findViewById(R.id.down_cache_ly);
        downCacheLayout.setOnClickListener(this);
        rootView.findViewById(R.id.txt_contect_us).setOnClickListener(this);
        if(AppHelper.isSpecialEdition()){
            rootView.findViewById(R.id.txt_contect_us).setVisibility(View.GONE);
        }
        refreshAutoPlayText();
        refreshDownCacheText();
	}
	
	private void showMessageDialog(int strId) {
		Activity activity = getActivity();
		// Async responses can arrive after the fragment is detached or the activity is finishing,
		// so the dialog is shown only when the activity still exists and is not finishing.
		if(activity != null && !activity.isFinishing()) {
			DialogHelper.showDialog(getActivity(), activity.getResources().getString(strId), getString(R.string.kg_common_ok), null, null, null);	
		}
	}
	
	/**
	 * Besides wiring the push switch, this fills the version and website texts and starts the
	 * background cache-size measurement.
	 */
	private void initPushSwitch(){
		// The switch defaults to on when no value has been stored.
		pushSwitch.setOpened(SettingsManager.getInstance().getBoolean("pushToggle", true));
		pushSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                // The setting is saved before the push client changes state, and setOpened keeps
                // the switch drawn in line with the stored value.
                SettingsManager.getInstance().putBoolean("pushToggle", true);
                PushClient.shared().resume();
                pushSwitch.setOpened(true);
			}

            @Override
            public void toggleToOff(View view) {
                SettingsManager.getInstance().putBoolean("pushToggle", false);
                PushClient.shared().stop();
                pushSwitch.setOpened(false);
            }
        });
		
		// This text stays in place if the package lookup throws, because the catch leaves
		// versionInfo unchanged.
		String versionInfo = "2.2.5(6)";
		try{
			// Joins versionName and versionCode, so name "3.1" with code 42 gives "3.1 (42)".
			versionInfo = "" + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName + " (" + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode + ")";
		}catch(Exception e){
		}
		checkVersionText.setText(versionInfo);
		String appVersion = getString(R.string.kg_about_version_current, versionInfo);
		appVersionText.setText(appVersion);
		//add year for website info
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		int nowYear = calendar.get(Calendar.YEAR);
		// The current year from the default-locale calendar is formatted into the website string.
		websiteText.setText(getString(R.string.kg_version_info, nowYear));
		
		// The measured size comes back through handler code 201 to onCacheSizeLoaded on the main
		// thread.
		ThreadManager.getInstance().execute(new CacheSizeTask(handler));			
		
	}		
	
	private void showAutoPlayDialog() {
		// The stored value is an index into R.array.auto_play_ctrl, 0 when unset, and it is
		// preselected in the dialog.
		int current = SettingsManager.getInstance().getInt("auto_play_ctrl", 0);
		String [] list = getResources().getStringArray(R.array.auto_play_ctrl);
		ToastManager.getInstance().showChoiceDialog(getActivity(), null, list, current, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen position is stored as is, so refreshAutoPlayText can use it directly
				// as an array index.
				SettingsManager.getInstance().putInt("auto_play_ctrl", which);
				refreshAutoPlayText();
			}
		});
	}

	private void showDownCacheDialog() {
		// The position of the current path in the storage list is preselected in the dialog.
		int current = StorageUtils.indexOf(StorageUtils.getCurrentPath());
		// Titles and summaries are both built from storageItems in the same order, so a chosen
		// position refers to the same item in both arrays.
		ToastManager.getInstance().showChoiceDialogWithSummary(getActivity(), null, getAutoPlayOptions(getContext()), getDownCacheOptions(getContext()),  current, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                // The chosen position maps straight to an entry of storageItems, whose path
                // becomes the current path.
                StorageUtils.setCurrentPath(StorageUtils.storageItems.get(which).path,true);
                refreshDownCacheText();
            }
		});
	}
	
	private void refreshAutoPlayText(){
		int current = SettingsManager.getInstance().getInt("auto_play_ctrl", 0);
		String [] list = getResources().getStringArray(R.array.auto_play_ctrl);
		autoPlayText.setText(list[current]);
	}

	private  void refreshDownCacheText(){
		int current = StorageUtils.indexOf(StorageUtils.getCurrentPath());
		String [] list = getAutoPlayOptions(getContext());
		// With no storage items the label array is empty and the whole row is hidden.
		if(list == null || list.length <= 0){
			if(downCacheLayout != null){
				downCacheLayout.setVisibility(View.GONE);
			}
		} else {
			downCacheLayout.setVisibility(View.VISIBLE);
			downCacheText.setText(list[current]);
		}
	}
	
	/**
	 * Asks for confirmation; on OK it reports the event, shows a progress dialog and clears the
	 * image loader's disk cache on the thread pool, and handler code 200 then brings control back
	 * to onCacheCleared. Cancel does nothing.
	 */
	private void confirmClearCache(){
		DialogHelper.showDialog(getActivity(), getString(R.string.kg_confirm_clear_cache), getString(R.string.kg_common_ok),
				getString(R.string.kg_common_cancel), new Dialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							StatisticsManager.getInstance().reportClearCache("2");
							// Kept in a field so that onBackPressed and onCacheCleared can dismiss
							// it later.
							progressDialog = DialogFactory.showProgressDialog(getContext(), getString(R.string.kg_clearing_cache_tip), false);
							ThreadManager.getInstance().execute(new Runnable() {
								@Override
								public void run() {
									ImageLoader.getInstance().clearDiskCache();
									handler.notifyCacheCleared();
								}
							});
						}
					},
				new Dialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
				});
	}
	
	void onCacheCleared(){
		// isAdded guards against the fragment having been detached while the clearing ran.
		if(isAdded()){
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// The label is set straight to zero rather than measuring the cache again.
			cacheSizeText.setText("0KB");
			Toast.makeText(getContext(), R.string.kg_clear_succ_tip, Toast.LENGTH_SHORT).show();
		}
	}
	
	void onCacheSizeLoaded(long sizeInBytes){
		// The null check covers a size result that arrives before the views are bound.
		if(isAdded() && cacheSizeText != null){
			String formatedSize = NumberFormatUtil.formatSize(sizeInBytes);
			cacheSizeText.setText(formatedSize);
		}
	}

	/**
	 * Gives one label per storage item: the first is the internal-storage label and every later
	 * one the sdcard label, so three items give internal, sdcard, sdcard. An empty list gives an
	 * empty array.
	 */
	public String[] getAutoPlayOptions(Context context){
        List<StorageItem> storageList = StorageUtils.storageItems;
        String[] options = new String[storageList.size()];
        for (int i = 0; i < storageList.size(); i++) {
            if(i == 0){
                options[i] = context.getString(R.string.kg_down_cache_internal) ;
            }else{
                options[i] = context.getString(R.string.kg_down_cache_sdcard) ;
            }
        }
        return options;
    }

    /**
     * Builds one "used of total" summary per storage item; for example 64 GB total with 24 GB
     * available gives 40 GB used. An item whose size info is null leaves its entry null.
     */
    public String[] getDownCacheOptions(Context context){
        List<StorageItem> storageList = StorageUtils.storageItems;
        String[] options = new String[storageList.size()];
        for(int i = 0; i < storageList.size(); i++) {
            StorageItem.SizeInfo storage = storageList.get(i).getSizeInfo();
            if(storage!=null) {
                long useSize = storage.totalSize - storage.availableSize;
                String useSizeStr = NumberFormatUtil.formatSize(useSize);
                String totalSizeStr = NumberFormatUtil.formatSize(storage.totalSize);
                options[i] =  context.getString(R.string.kg_down_cache_storageSize,NumberFormatUtil.simplifySize(useSizeStr), NumberFormatUtil.simplifySize(totalSizeStr));
            }
        }
        return options;
    }

}
