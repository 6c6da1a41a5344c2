/*
 * Gives fragments a handler that holds them only weakly, so queued messages reach
 * handleMessageImpl while the fragment is alive and are dropped once it is collected. onDetach
 * also clears the support Fragment's private mChildFragmentManager by reflection, unless a
 * subclass opts out.
 */
package com.kg.v1.base;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.lanveto.util.Unobfuscatable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public abstract class AbsHandlerFragment extends Fragment implements Unobfuscatable {

	/**
	 * Built on the default looper of the thread creating the fragment.
	 */
	protected Handler mWorkerHandler = new WeakHandler(this);

	protected abstract void handleMessageImpl(Message msg);

	@Override
	public void onDetach() {
		super.onDetach();
		if (needResetChildFragmentManager()) {
			try {
				// Any failure, such as the field being absent, is ignored and detach proceeds.
				Field childFmField = Fragment.class.getDeclaredField("mChildFragmentManager");
				childFmField.setAccessible(true);
				childFmField.set(this, null);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 是否在 onDetach 时通过反射重置 mChildFragmentManager
	 * 
	 * @return true need reset
	 */
	protected boolean needResetChildFragmentManager() {
		return true;
	}

	private static class WeakHandler extends Handler {
		WeakReference<AbsHandlerFragment> fragmentRef;

		WeakHandler(AbsHandlerFragment fragment) {
			super();
			fragmentRef = new WeakReference<AbsHandlerFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A collected fragment means the message is dropped.
			AbsHandlerFragment fragment = fragmentRef.get();
			if (fragment != null) {
				fragment.handleMessageImpl(msg);
			}
		}
	}

}
