/*
 * Shows one fragment, chosen by an integer code in the launching intent, inside a single
 * container. onCreate reads the code, createFragment turns it into a fragment, and that fragment
 * gets all intent extras as arguments. A code with no matching fragment finishes the activity at
 * once. The static startFragmentActivity helpers build these intents. A handler given to the cache
 * fragment either reopens this activity on the download page or starts the player with a list of
 * local videos. Back presses go first to the topmost fragment if it implements CommandListener.
 */
package com.kg.v1.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.lanveto.player.R;
import com.lanveto.util.Unobfuscatable;
import com.kg.helper.AppHelper;
import com.kg.v1.base.BaseFragmentActivity;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.mine.MineFavoriteFragment;
import com.kg.v1.mine.PlayHistoryFragment;
import com.kg.v1.mine.ReportFragment;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.player.model.VideoType;
import com.kg.v1.user.UserWithMovieFragment;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.callback.CommandListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

/**
 *
 * fragemnt 接收activity，通过intent
 *
 */
public class SimpleFragmentActivity extends BaseFragmentActivity
		implements Unobfuscatable {
	/**
	 * Read with a default of -1, which matches no branch in createFragment, so a missing code
	 * finishes the activity.
	 */
	public static final String PARAMS_FRAGMENT = "fragmentWho";
	/**
	 * The extras bundle is nested under this key, and the fragment sees it there inside its own
	 * arguments.
	 */
	public static final String PARAMS_EXTRA = "fragmentExtra";
	/**
	 * Codes 9 to 11, like 15 to 19 and FRAGMENT_TRANSFER, have no branch in createFragment, so
	 * starting with one of them finishes the activity.
	 */
	public static final int FRAGMENT_COPYRIGHT = 9;
	public static final int FRAGMENT_ABOUT = 10;
	public static final int FRAGMENT_FEEDBACK = 11;
	public static final int FRAGMENT_MINECACHE = 12;
	public static final int FRAGMENT_DOWNLOAD = 13;
	public static final int FRAGMENT_MINE_VIDEOS = 14;
	
	public static final int FRAGMENT_LOCAL = 15;
	public static final int FRAGMENT_CATEGORY = 16;
	public static final int FRAGMENT_DOWNLOAD_FOLDER = 17;
	public static final int FRAGMENT_FILE_BROWSER = 18;
	public static final int FRAGMENT_TORRENT_PARSE = 19;

	/**
	 * what 0 opens a second instance of this activity on FRAGMENT_DOWNLOAD, what 1 plays local
	 * videos, and any other value is ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 0){
				Intent intent = new Intent(SimpleFragmentActivity.this, SimpleFragmentActivity.class);
				intent.putExtra(PARAMS_FRAGMENT,FRAGMENT_DOWNLOAD);
				startActivity(intent);
			}else if(msg.what == 1){
				openLocaleVideo(msg);
			}
		}
	};
	public static final int FRAGMENT_LIKE = 6;
	// 最近点击
	public static final int FRAGMENT_RECORD = 7;
	public static final int FRAGMENT_TRANSFER = 8;
	// UGC
	public static final int FRAGMENT_KG_USER_MOVIE = 74502;
	public static final int FRAGMENT_KG_COMMENT_UP_USER = 74503;
	public static final int FRAGMENT_KG_REPORT = 74504;
	/**
	 * Returns null for any code without a branch, and onCreate then finishes the activity.
	 */
	private Fragment createFragment(int intExtra) {
		Fragment fr = null;
		if (FRAGMENT_KG_USER_MOVIE == intExtra) {
			fr = new UserWithMovieFragment();
		} else if(FRAGMENT_LIKE == intExtra){
			fr = new MineFavoriteFragment();
		} else if (FRAGMENT_RECORD == intExtra) {
			fr = new PlayHistoryFragment();
		}else if(FRAGMENT_KG_COMMENT_UP_USER == intExtra){
			// Returns null on purpose, so this code behaves like an unknown one.
			fr = null;
		}else if(FRAGMENT_KG_REPORT == intExtra){
			fr = new ReportFragment();
		}else if(FRAGMENT_MINECACHE == intExtra){
			// Only this branch hands over mHandler, so only the fragment built here can post the
			// messages handled above.
			fr = AppHelper.createDownloadFragment(mHandler);
		}else if(FRAGMENT_DOWNLOAD == intExtra){
			fr = AppHelper.getDownloadFragment();
		}else if(FRAGMENT_MINE_VIDEOS == intExtra){
			fr = AppHelper.getTabFragment();
		}
		return fr;
	}

	@Override
	public void onBackPressed() {
		// The null and empty checks let the press fall through to the default handling when no
		// fragment is attached.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null && !fragments.isEmpty()) {
			// The last listed fragment is treated as the one on top; if it returns true, it has
			// used up the press.
			Fragment fragment = fragments.get(fragments.size() - 1);

			if (fragment instanceof CommandListener) {
				if (((CommandListener) fragment).onBackPressed()) {
					return;
				}
			}
		}

		// The support fragment activity throws IllegalStateException if it pops fragments after
		// its state was saved; the press is then simply dropped.
		try {
			super.onBackPressed();
		} catch (IllegalStateException e) {

		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.kg_simple_fragment_ly);
		// This runs only on a fresh start; after recreation the fragment manager restores the
		// existing fragment, and adding it again would make a duplicate.
		if (arg0 == null) {
			int int1 = getIntent().getIntExtra(PARAMS_FRAGMENT, -1);
			Fragment newInstance2 = createFragment(int1);
			if (newInstance2 != null) {
				// The arguments hold the whole intent extras, including the fragment code itself.
				newInstance2.setArguments(getIntent().getExtras());
				FragmentTransaction beginTransaction = getSupportFragmentManager()
						.beginTransaction();
				beginTransaction.replace(R.id.fragment_content_container,
						newInstance2);
				beginTransaction.commit();
			} else {
				Logger2.d("SimpleFragmentActivity", "simple activity params invalid");
				finish();
			}
		}
	}
	
	/**
	 * The result is always true and carries no outcome.
	 */
	public static boolean startFragmentActivity(Context context,int fragmentType){
		Intent intent = new Intent(context, SimpleFragmentActivity.class);
		intent.putExtra(PARAMS_FRAGMENT, fragmentType);
		context.startActivity(intent);
		return true;
	}
	
	/**
	 * The extras are nested, not merged. For example, startFragmentActivity(ctx,
	 * FRAGMENT_KG_REPORT, b) gives ReportFragment arguments holding 74504 under fragmentWho and b
	 * under fragmentExtra.
	 */
	public static boolean startFragmentActivity(Context context,int fragmentType,Bundle extras){
		Intent intent = new Intent(context, SimpleFragmentActivity.class);
		intent.putExtra(PARAMS_FRAGMENT, fragmentType);
		intent.putExtra(PARAMS_EXTRA, extras);
		context.startActivity(intent);
		return true;
	}
	
	/**
	 * Builds a play list from msg.obj, which must be a LinkedHashMap of video id to info list.
	 * Each list is DownFinishFragment's: 0 title, 1 file path, 4 cover image; the rest is not read.
	 * They go to the model's fields as CardEventHandler fills them (video id in key, which the player
	 * resolves to the finished file, title in cover, video address in localPath, cover image in
	 * sourceUrl, source in progress).
	 */
	@SuppressWarnings("unchecked")
	private void openLocaleVideo(Message msg){
		// The cast is unchecked, so any other type in msg.obj throws ClassCastException.
		// LinkedHashMap keeps insertion order, so the play list keeps the sender's order.
		LinkedHashMap<String, ArrayList<String>> videosMap = (LinkedHashMap<String, ArrayList<String>>) msg.obj;
		List<VideoModel> videos = new ArrayList<VideoModel>();
		Iterator<Entry<String, ArrayList<String>>> iter = videosMap.entrySet().iterator();
		while (iter.hasNext()) {
			  Entry<String, ArrayList<String>> entry = iter.next();
			  VideoModel video = new VideoModel(VideoType.LocalVideo);
			  video.setKey(entry.getKey());
			  ArrayList<String> info = entry.getValue();
			  // Each info list needs at least five entries, or get(4) throws
			  // IndexOutOfBoundsException.
			  video.setCover(info.get(0));
			  video.setLocalPath(info.get(1));
			  video.setSourceUrl(info.get(4));
			  video.setProgress(12);
			  videos.add(video);
		}
		// msg.arg1 is passed through unchanged as the player's third argument.
		PlayerExtrasBusiness.startPlayerWithList(this, videos, msg.arg1);
	}
}
