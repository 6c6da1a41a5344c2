/*
 * Builds an engineer settings screen whose views are inflated and wired once, then reused on later
 * onCreateView calls. Most switches follow one pattern: the initial state comes from DebugConfig,
 * and a toggle writes a SettingsManager key, sets the switch, and updates the matching DebugConfig
 * flag, so the stored and in-memory values move together. The AB id field accepts only text that
 * matches one of the comma-separated keys read in loadSettings, so that method must run before
 * setupAbidEdit. Clicks copy the device id, go back, or open choice dialogs whose results are
 * written to settings.
 */
package com.kg.v1.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveto.player.R;
import com.kg.v1.support.ThirdPartyConfig;
import com.kg.v1.support.ToastUtil;
import com.kg.v1.eventbus.EngineerModeEvent;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.view.SwitchView;
import com.briledex.v1.debug.DebugConfig;
import com.briledex.v1.global.AppUtil;
import com.briledex.v1.global.SettingsManager;

import org.greenrobot.eventbus.EventBus;

/**
 * The fragment itself is the click listener for the back image, the device id text and the player
 * mode row.
 */
public class EngineerModeFragment extends Fragment implements View.OnClickListener {
	private View rootView;

	/**
	 * Filled in loadSettings from a comma-separated setting; an empty setting yields an empty
	 * array, which turns off the AB id check entirely.
	 */
	private String[] abTestKeys;
	/**
	 * Labels for the player mode dialog; the index the user picks is what gets stored under
	 * player_mode_switch, not the label.
	 */
	private String[] playerModeChoices;
	private String[] indexStyleChoices;

	private TextView deviceIdText;
	private TextView eventPostAddressText;
	private SwitchView debugSwitch;
	private SwitchView eventPostSwitch;
	private SwitchView eventToastSwitch;
	private SwitchView p0ToastSwitch;
	private SwitchView videoRecommendSwitch;
	private SwitchView testEnvSwitch;
	private SwitchView playTsSwitch;
	private SwitchView sessionIdSwitch;
	private EditText abidEdit;
	private SwitchView videoCutDebugSwitch;
	private SwitchView openIndexDebugSwitch;
	private RelativeLayout playerModeLayout;
	private TextView indexStyleText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView outlives view destruction, so returning to this fragment reuses the same views
		// and skips re-registering listeners and reloading settings.
		if (rootView == null) {
			playerModeChoices = getResources().getStringArray(R.array.kg_player_mode_setting_choice);
			indexStyleChoices = getResources().getStringArray(R.array.kg_index_style_choice);

			rootView = inflater.inflate(R.layout.kg_engineer_mode, container, false);
			((TextView) rootView.findViewById(R.id.title)).setText(R.string.kg_engineer_mode);
			rootView.findViewById(R.id.title_back_img).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.title_back_img).setOnClickListener(this);
			debugSwitch = (SwitchView) rootView.findViewById(R.id.switch_debug);
			eventPostSwitch = (SwitchView) rootView.findViewById(R.id.switch_event_post);
			eventToastSwitch = (SwitchView) rootView.findViewById(R.id.switch_event_toast);
			p0ToastSwitch = (SwitchView) rootView.findViewById(R.id.switch_p0_toast);
			playerModeLayout = (RelativeLayout) rootView.findViewById(R.id.lay_player_mode_switch);

			videoRecommendSwitch = (SwitchView) rootView.findViewById(R.id.switch_video_recommendation);
			testEnvSwitch = (SwitchView) rootView.findViewById(R.id.switch_test_env);
			playTsSwitch = (SwitchView) rootView.findViewById(R.id.switch_play_ts);
			sessionIdSwitch = (SwitchView) rootView.findViewById(R.id.switch_test_sessionid);

			deviceIdText = (TextView) rootView.findViewById(R.id.deviceid_txt);
			eventPostAddressText = (TextView) rootView.findViewById(R.id.et_event_post_address);
			abidEdit = (EditText) rootView.findViewById(R.id.et_abid_parent_mode);
			rootView.findViewById(R.id.plugin_txt).setVisibility(View.GONE);
			// The same udid is copied to the clipboard when this text is clicked.
			deviceIdText.setText(getString(R.string.kg_uuid_str) + " : " + AppUtil.getUdid(getContext()));

			deviceIdText.setOnClickListener(this);
			playerModeLayout.setOnClickListener(this);
			playTsSwitch.setVisibility(View.VISIBLE);

			videoCutDebugSwitch = (SwitchView) rootView.findViewById(R.id.switch_video_cut_debug);
			openIndexDebugSwitch = (SwitchView) rootView.findViewById(R.id.switch_open_index_debug);
			openIndexDebugSwitch.setVisibility(View.GONE);
			indexStyleText = (TextView) rootView.findViewById(R.id.kg_index_style_tv);
			indexStyleText.setVisibility(View.GONE);

			// loadSettings must come before setupAbidEdit, which looks at abTestKeys to decide
			// whether to watch the field at all.
			loadSettings();
			setupDebugSwitch();
			setupEventToastSwitch();
			setupP0ToastSwitch();
			setupVideoRecommendSwitch();
			setupTestEnvSwitch();
			setupPlaySwitch();
			setupSessionIdSwitch();
			setupVideoCutSwitch();

			setupAbidEdit();
		}
		return rootView;
	}


	private void loadSettings() {
		// setTextIsSelectable is only available from API 11, so older devices skip it.
		if (Build.VERSION.SDK_INT > 11) {
			eventPostAddressText.setTextIsSelectable(true);
		}
		String abTestKeysString = SettingsManager.getInstance().getString("LanmeZaAbTestkey", "");
		// TextUtils.split keeps surrounding spaces, so 'a, b' gives 'a' and ' b', which is why
		// checkAbid trims each key before comparing; an empty setting gives an empty array.
		abTestKeys = TextUtils.split(abTestKeysString, ",");
		// The label shows whatever style string is stored, or an empty string if none has been
		// saved.
		indexStyleText.setText(getString(R.string.kg_index_old_style, SettingsManager.getInstance().getString("kg_index_pager_new_style", "")));
	}


	/**
	 * Besides the debug flag, turning debug mode on also stores kg_feed_comment_show as 1, and
	 * turning it off stores 0.
	 */
	private void setupDebugSwitch() {
		debugSwitch.setOpened(DebugConfig.isDebugMode());
		debugSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View view) {
				SettingsManager.getInstance().putBoolean("debug_mode", true);
                SettingsManager.getInstance().putInt("kg_feed_comment_show", 1);
				debugSwitch.setOpened(true);
				DebugConfig.setDebugMode(true);
			}

			@Override
			public void toggleToOff(View view) {
				SettingsManager.getInstance().putBoolean("debug_mode", false);
                SettingsManager.getInstance().putInt("kg_feed_comment_show", 0);
				debugSwitch.setOpened(false);
				DebugConfig.setDebugMode(false);
			}
		});
	}

	private void setupEventToastSwitch() {
		eventToastSwitch.setOpened(DebugConfig.isEventToastOpen());
		eventToastSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View view) {
				SettingsManager.getInstance().putBoolean("event_toast_switch", true);
				eventToastSwitch.setOpened(true);
				DebugConfig.setEventToastOpen(true);
			}

			@Override
			public void toggleToOff(View view) {
				SettingsManager.getInstance().putBoolean("event_toast_switch", false);
				eventToastSwitch.setOpened(false);
				DebugConfig.setEventToastOpen(false);
			}
		});
	}

	private void setupP0ToastSwitch() {
		p0ToastSwitch.setOpened(DebugConfig.isP0ToastOpen());
		p0ToastSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View view) {
				SettingsManager.getInstance().putBoolean("p0_toast_switch", true);
				p0ToastSwitch.setOpened(true);
				DebugConfig.setP0ToastOpen(true);
			}

			@Override
			public void toggleToOff(View view) {
				SettingsManager.getInstance().putBoolean("p0_toast_switch", false);
				p0ToastSwitch.setOpened(false);
				DebugConfig.setP0ToastOpen(false);
			}
		});
	}

	private void setupVideoRecommendSwitch() {
		videoRecommendSwitch.setOpened(DebugConfig.isVideoReasonRecommendationOpen());
		// Unlike the other DebugConfig switches, this one also posts an EngineerModeEvent after
		// each change, so EventBus subscribers learn of it.
		videoRecommendSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View view) {
				SettingsManager.getInstance().putBoolean("video_reason_recommendation_switch", true);
				videoRecommendSwitch.setOpened(true);
				DebugConfig.setVideoReasonRecommendationOpen(true);
				postEngineerModeEvent();
			}

			@Override
			public void toggleToOff(View view) {
				SettingsManager.getInstance().putBoolean("video_reason_recommendation_switch", false);
				videoRecommendSwitch.setOpened(false);
				DebugConfig.setVideoReasonRecommendationOpen(false);
				postEngineerModeEvent();
			}
		});
	}

	private void setupTestEnvSwitch() {
		testEnvSwitch.setOpened(DebugConfig.isTestEnv());
		testEnvSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View view) {
				SettingsManager.getInstance().putBoolean("test_env_switch", true);
				testEnvSwitch.setOpened(true);
				DebugConfig.setTestEnv(true);
			}

			@Override
			public void toggleToOff(View view) {
				SettingsManager.getInstance().putBoolean("test_env_switch", false);
				testEnvSwitch.setOpened(false);
				DebugConfig.setTestEnv(false);
			}
		});
	}

	private void setupPlaySwitch() {
		playTsSwitch.setOpened(DebugConfig.isPlayTsOpen());
		playTsSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View view) {
				SettingsManager.getInstance().putBoolean("play_ts_switch", true);
				playTsSwitch.setOpened(true);
				DebugConfig.setPlayTsOpen(true);
			}

			@Override
			public void toggleToOff(View view) {
				SettingsManager.getInstance().putBoolean("play_ts_switch", false);
				playTsSwitch.setOpened(false);
				DebugConfig.setPlayTsOpen(false);
			}
		});
	}

	private void setupSessionIdSwitch() {
		sessionIdSwitch.setOpened(DebugConfig.isSessionIdOpen());
		sessionIdSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View view) {
				SettingsManager.getInstance().putBoolean("session_id_switch", true);
				sessionIdSwitch.setOpened(true);
				DebugConfig.setSessionIdOpen(true);
			}

			@Override
			public void toggleToOff(View view) {
				SettingsManager.getInstance().putBoolean("session_id_switch", false);
				sessionIdSwitch.setOpened(false);
				DebugConfig.setSessionIdOpen(false);
			}
		});
	}

	private void setupVideoCutSwitch() {
		// This switch has no DebugConfig counterpart: it reads and writes only the videoCutDebug
		// setting, which defaults to off.
		videoCutDebugSwitch.setOpened(SettingsManager.getInstance().getBoolean("videoCutDebug", false));
		videoCutDebugSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View view) {
				SettingsManager.getInstance().putBoolean("videoCutDebug", true);
				videoCutDebugSwitch.setOpened(true);
			}

			@Override
			public void toggleToOff(View view) {
				SettingsManager.getInstance().putBoolean("videoCutDebug", false);
				videoCutDebugSwitch.setOpened(false);
			}
		});
	}

	private void setupAbidEdit() {
		// The text is set before the watcher is attached, so loading the saved id does not run
		// checkAbid. With no AB keys configured, no watcher is added and edits are never saved.
		abidEdit.setText(DebugConfig.getAbid());
		if (abTestKeys != null && abTestKeys.length > 0) {
			abidEdit.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					// Runs after every edit, so a prefix that is itself a key is saved mid-typing:
					// with keys '1,12', typing 12 saves 1 first and then 12. The boolean result is
					// ignored here.
					checkAbid();
				}

			});
		}
	}

	/**
	 * Trims the field text and compares it with each trimmed key; the first match is set in
	 * DebugConfig and persisted under kuai_geng_abid_setup, and true is returned. Blank input or
	 * no match returns false and leaves the stored id unchanged.
	 */
	private boolean checkAbid() {
		String abid = abidEdit.getText().toString();
		if (abid == null || abid.trim().equals("")) {
			return false;
		} else {
			String key = abid.trim();
			boolean result = false;
			for (String string : abTestKeys) {
				if (key.equals(string.trim())) {
					result = true;
					ToastUtil.showToast("");
					DebugConfig.setAbid(key);
					SettingsManager.getInstance().putString("kuai_geng_abid_setup", key);
					break;
				}
			}
			return result;
		}
	}

	/**
	 * Posts on the default EventBus; the event carries the fixed code 256 as its only constructor
	 * argument.
	 */
	private void postEngineerModeEvent() {
		EngineerModeEvent engineerModeEvent = new EngineerModeEvent(256);
		EventBus.getDefault().post(engineerModeEvent);
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		if (resId == R.id.deviceid_txt) {
			// android.content.ClipboardManager with ClipData exists from HONEYCOMB on; earlier
			// versions only have the text-based android.text.ClipboardManager.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText("simple text", AppUtil.getUdid(getContext())));
			} else {
				android.text.ClipboardManager cmb = (android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(AppUtil.getUdid(getContext()));
			}
			// The toast is shown in both branches once the udid has been placed on the clipboard.
			ToastManager.getInstance().show(getContext(), "复制成功,可以去粘贴了");
		} else if (resId == R.id.title_back_img) {
			getActivity().onBackPressed();
		} else if (resId == R.id.lay_player_mode_switch) {
			// -1 means no mode has been chosen yet, in which case the dialog preselects index 1;
			// otherwise the stored index is preselected, so a stored 0 preselects the first
			// choice.
			int playerMode = SettingsManager.getInstance().getInt("player_mode_switch", -1);
			ToastManager.getInstance().showChoiceDialog(getActivity(), getString(R.string.kg_player_mode_str), playerModeChoices, playerMode == -1 ? 1 : playerMode, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Stores the tapped index directly, so the order of
					// kg_player_mode_setting_choice defines what each stored number means.
					SettingsManager.getInstance().putInt("player_mode_switch", which);
				}
			});
		} else if (resId == R.id.kg_index_style_tv) {
			String style = SettingsManager.getInstance().getString("kg_index_pager_new_style", "");
			int lastChoice = 1;
			if (!"".equals(style)) {
				lastChoice = "".equals(style) ? 2 : 0;
			}
			ToastManager.getInstance().showChoiceDialog(getActivity(), getString(R.string.kg_index_old_style_tip), indexStyleChoices, lastChoice, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String styleStr = "";
					// The chosen index sets the ThirdPartyConfig flags: 0 forces on with debug
					// off, 1 forces on with debug on, and 2 turns force off with debug on; any
					// other index leaves both flags untouched.
					switch (which) {
						case 0:
							styleStr = "";
							ThirdPartyConfig.forceEnabled = true;
							ThirdPartyConfig.debugEnabled = false;
							break;
						case 1:
							styleStr = "";
							ThirdPartyConfig.forceEnabled = true;
							ThirdPartyConfig.debugEnabled = true;
							break;
						case 2:
							styleStr = "";
							ThirdPartyConfig.forceEnabled = false;
							ThirdPartyConfig.debugEnabled = true;
							break;
					}
					indexStyleText.setText(getString(R.string.kg_index_old_style, styleStr));
					// The label and the stored setting are both updated from the same styleStr.
					SettingsManager.getInstance().putString("kg_index_pager_new_style", styleStr);
				}
			});
		}
	}
}
