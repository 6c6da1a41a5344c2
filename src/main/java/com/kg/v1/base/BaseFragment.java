/*
 * Base fragment whose hosting activity must implement BackHandledInterface. Each fragment
 * registers itself with that activity on every onStart, so the activity holds the most recently
 * started fragment for back handling. Messages posted to the public handler are passed to
 * onMessage while the fragment can still be reached.
 */
package com.kg.v1.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment {
    public Handler handler = new FragmentHandler(this);

    protected BackHandledInterface backHandler;

    public boolean isBackable(){
        return true;
    }

    public boolean isBackHandled(){
        return false;
    }

    public abstract boolean onBackPressed();

    protected abstract void onMessage(Message msg);

    /**
     * Holds the fragment only weakly, so a pending message does not keep a destroyed fragment
     * alive. Once the fragment is collected, its messages are dropped.
     */
    private static class FragmentHandler extends Handler {

        WeakReference<BaseFragment> fragmentRef;

        FragmentHandler(BaseFragment fragment) {
            fragmentRef = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BaseFragment fragment = fragmentRef.get();

            if (fragment != null) {
                fragment.onMessage(msg);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Failing fast here lets onStart call backHandler without a null check.
        if(!(getActivity() instanceof BackHandledInterface)){
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else{
            this.backHandler = (BackHandledInterface) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clear the child fragment manager so a stale one is not reused after detaching
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            // The field is private in the support Fragment class. If the library in use lacks it,
            // onDetach throws a RuntimeException.
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        backHandler.setSelectedFragment(this);
    }

}
