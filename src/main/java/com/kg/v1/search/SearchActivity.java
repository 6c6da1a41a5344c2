/*
 * Runs the search screen. It has a title bar with an input box, a clear button and a search/cancel
 * button, and a frame that holds the hot-key/history fragment, with the result fragment added
 * above it. Each text change goes through the text watcher, which either shows suggestions or
 * restores history. A search can come from the IME search key, the search button or a picked
 * keyword, and all three go through performSearch. performSearch stores the keyword, feeds or
 * creates the result fragment, records history and reports a statistic. Back navigation pops the
 * result fragment, and the last keyword survives recreation so the matching fragment is shown
 * again.
 */
package com.kg.v1.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveto.player.R;
import com.kg.v1.base.BaseFragmentActivity;
import com.kg.v1.eventbus.EngineerModeEvent;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.support.ChannelUtil;
import com.briledex.v1.debug.DebugConfig;
import com.briledex.v1.global.IntentExtras;
import com.briledex.v1.global.SettingsManager;

import org.greenrobot.eventbus.EventBus;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener, TextView.OnEditorActionListener, SearchHotKeyAndHistoryFragment.SearchKeywordCallback{

    private EditText searchInput;
    private ImageView clearButton;
    private TextView searchButton;

    /**
     * Keyword the result fragment is showing, or null while history is up. performSearch compares
     * against it to skip repeats, and goBack clears it so the same keyword can be searched again.
     */
    private String searchKeyword;
    private SearchHotKeyAndHistoryFragment hotKeyFragment;
    private SearchResultFragment resultFragment;
    private SearchTextWatcher textWatcher;
    /**
     * Time of the last accepted click, used by onClick to drop taps that come within 200 ms of it.
     */
    private long lastClickTime;

    /**
     * Value of the "from" intent extra, sent with every search statistic.
     */
    private String fromSource = "-1";

    /**
     * True when onCreate received saved state. goBack then looks the hot-key fragment up again
     * instead of relying on the field.
     */
    private boolean restored;

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onClick(View v) {
        // Taps at 0 ms and 150 ms run only once, because the second is less than 200 ms after the
        // first.
        if (System.currentTimeMillis() - lastClickTime < 200) return;
        lastClickTime = System.currentTimeMillis();

        if (v.getId() == R.id.title_back_img) {
            goBack();
        } else if (v.getId() == R.id.title_search_clear) {
            searchInput.setText("");
        } else if (v.getId() == R.id.title_search_text) {
            String textStr = searchInput.getText().toString().trim();
            // The search button doubles as cancel: with empty or blank input it leaves the same
            // way back does.
            if (TextUtils.isEmpty(textStr)) {
                goBack();
            } else {
                performSearch(textStr);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_search);
        findViewById(R.id.title_back_img).setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.title_search_input_et);
        clearButton = (ImageView) findViewById(R.id.title_search_clear);
        searchButton = (TextView) findViewById(R.id.title_search_text);

        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(this);

        textWatcher = new SearchTextWatcher();
        searchInput.addTextChangedListener(textWatcher);

        if (getIntent() != null) {
            fromSource = IntentExtras.getStringExtra(getIntent(), "from");
        }

        restored = savedInstanceState != null;

        // After recreation the saved keyword picks the fragment: if none was saved, history was
        // showing.
        if (restored) {
            searchKeyword = savedInstanceState.getString("lastSearchContent");
            if (searchKeyword == null) {
                showHotKeyFragment();
            } else {
                showResultFragment();
            }
        } else {
            // A fresh start shows history and opens the keyboard on the input.
            showHotKeyFragment();
            setSoftInputVisible(searchInput, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unhooks this activity's editor and text listeners from the input once the activity is
        // destroyed.
        if (searchInput != null) {
            searchInput.setOnEditorActionListener(null);
            searchInput.removeTextChangedListener(textWatcher);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String s = searchInput.getText().toString().trim();
            String s4 = s.replaceAll(" ", "");// 去掉多余空格字符，用于特殊字符识别

            // On the "norelease" channel two typed phrases act as switches instead of searches.
            // Spaces are stripped first, so "1 + 1 = 3" matches "1+1=3", which turns engineer mode
            // on. "1+1=2" resets DebugConfig, turns engineer mode and the related flags off, and
            // posts an EngineerModeEvent.
            if(ChannelUtil.getChannel(this).equals("norelease")){
                if ("1+1=3".equalsIgnoreCase(s4)) {
                    SettingsManager.getInstance().putBoolean("engineer_mode_switch", true);
                    searchInput.setText("");
                    Toast.makeText(this, "工程模式 已打开", Toast.LENGTH_SHORT).show();
                    return  true;
                }
                else if ("1+1=2".equalsIgnoreCase(s4)) {
                    DebugConfig.reset();
                    SettingsManager.getInstance().putBoolean("engineer_mode_switch", false);
                    SettingsManager.getInstance().putBoolean("debug_mode", false);
                    SettingsManager.getInstance().putBoolean("event_toast_switch", false);
                    SettingsManager.getInstance().putBoolean("video_reason_recommendation_switch", false);
                    SettingsManager.getInstance().putInt("player_mode_switch",-1);
                    Toast.makeText(this, "工程模式 已关闭", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new EngineerModeEvent(256));
                    return  true;
                }
            }

            // Any other text, blank included, goes to performSearch, which ignores empty input.
            // Returning true marks the IME action as handled.
            performSearch(s);
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen is paused.
        setSoftInputVisible(searchInput, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a non-empty keyword is saved, so a missing key in onCreate means history was
        // showing.
        if (!TextUtils.isEmpty(searchKeyword)) {
            outState.putString("lastSearchContent", searchKeyword);;
        }
        super.onSaveInstanceState(outState);
    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String  content = s.toString();
            // Blank or whitespace-only text hides the clear button and turns the right button into
            // cancel. It then refreshes history if that fragment is visible, and backs out of
            // results if they are visible, which pops the result fragment.
            if(null == content || content.trim().length() <= 0){
                clearButton.setVisibility(View.GONE);
                searchButton.setText(R.string.cancel);
                if (null != hotKeyFragment && hotKeyFragment.isVisible()) {
                    hotKeyFragment.showHistoryData();
                }
                if (null != resultFragment && resultFragment.isVisible()) {
                    onBackPressed();
                }
            }
            else{
                clearButton.setVisibility(View.VISIBLE);
                searchButton.setText(R.string.search_hint);
                // Each non-blank change asks for suggestions for the raw text while the hot-key
                // fragment is visible.
                if (null != hotKeyFragment && hotKeyFragment.isVisible()) {
                    hotKeyFragment.requestSuggestKey(content);
                }
            }
        }
    }

    /**
     * Both fragments are on the back stack, so more than one entry means results sit above
     * history: the top one is popped and the search state reset. Otherwise the activity finishes.
     * Any exception from the fragment manager is swallowed.
     */
    private void goBack() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if(fragmentManager.getBackStackEntryCount() > 1){

                fragmentManager.popBackStack();
                resultFragment = null;
                searchKeyword = null;
                // After recreation with a saved keyword, onCreate only looked up the result
                // fragment, so hotKeyFragment may be null. showHotKeyFragment finds the history
                // fragment by tag and refreshes it.
                if (restored) {
                    showHotKeyFragment();
                }
                else if (null != hotKeyFragment && hotKeyFragment.isVisible()) {
                    hotKeyFragment.showHistoryData();
                }
            }
            else{
                finish();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Showing forces the keyboard and focuses searchInput whatever view is passed. Hiding uses the
     * passed view's window token.
     */
    private void setSoftInputVisible(EditText view, boolean visible) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            searchInput.requestFocus();
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reuses the fragment the manager already holds under this tag, as after recreation, or else
     * creates one. The callback is set each time so a re-found instance reports to this activity.
     * The fragment is committed only when not yet added: replace makes it the first back-stack
     * entry, and commitAllowingStateLoss lets this run even after state was saved.
     */
    private void showHotKeyFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag("SearchActivity_searchHotKeyAndHistory");
        if (fragment instanceof SearchHotKeyAndHistoryFragment) {
            hotKeyFragment = (SearchHotKeyAndHistoryFragment) fragment;
        } else {
            hotKeyFragment = new SearchHotKeyAndHistoryFragment();
        }

        hotKeyFragment.setSearchHotKeyAndHistoryCallback(this);
        hotKeyFragment.showHistoryData();
        if(!hotKeyFragment.isAdded()) {
            transaction.replace(R.id.search_frame_layout_area, hotKeyFragment, "SearchActivity_searchHotKeyAndHistory");
            transaction.addToBackStack("SearchActivity_searchHotKeyAndHistory");
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onKeywordSelected(String keyword) {
        searchInput.setText(keyword);
        searchInput.setSelection(searchInput.getText().length());
        performSearch(keyword);
    }

    /**
     * Empty keywords are ignored, and so is the keyword already shown: submitting "cat" twice
     * loads once, but after goBack nulls searchKeyword "cat" loads again.
     */
    private void performSearch(String keyword) {
        if(TextUtils.isEmpty(keyword)){
            return;
        }

        if (TextUtils.equals(searchKeyword, keyword)) {
            return;
        }

        if (searchInput != null) {
            // searchKeyword must be set first, because showResultFragment hands it to a newly
            // created fragment. An existing fragment is reloaded instead.
            searchKeyword = keyword;
            if (resultFragment != null) {
                resultFragment.setSearchContent(searchKeyword);
            } else {
                showResultFragment();
            }

            // The keyboard is hidden, the keyword recorded in history, focus dropped, and the
            // click reported with fromSource.
            setSoftInputVisible(searchInput, false);
            if (hotKeyFragment != null) {
                hotKeyFragment.addSearchRecord(keyword);
            }

            searchInput.clearFocus();
            StatisticsManager.getInstance().reportSearchClick(keyword, fromSource);
        }
    }

    /**
     * Works like showHotKeyFragment but uses add, so history stays underneath and a back pop
     * returns to it. The keyword is set before the commit so the new fragment already has it.
     */
    private void showResultFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag("SearchActivity_searchResult");
        if (fragment instanceof SearchResultFragment) {
            resultFragment = (SearchResultFragment) fragment;
        } else {
            resultFragment = new SearchResultFragment();
        }
        resultFragment.setSearchContent(searchKeyword);
        if (!resultFragment.isAdded()) {
            transaction.add(R.id.search_frame_layout_area, resultFragment, "SearchActivity_searchResult");
            transaction.addToBackStack("SearchActivity_searchResult");
            transaction.commitAllowingStateLoss();
        }
    }
}
