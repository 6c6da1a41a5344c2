package com.briledex.v1.callback;

/**
 * Lets a fragment take the back key before its activity does.
 */
public interface CommandListener {

    /**
     * @return true when the fragment handled the back key
     */
    boolean onBackPressed();
}
