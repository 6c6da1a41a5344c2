package com.kg.v1.base;

/**
 * Must be implemented by every activity that hosts a BaseFragment.
 */
public interface BackHandledInterface {

    /**
     * This method will be invoked by fragment
     */
    public void setSelectedFragment(BaseFragment selectedFragment);
    

}
