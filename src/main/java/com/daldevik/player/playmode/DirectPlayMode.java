/*
 * Play mode that passes the video's play URL straight through as the uri, on the calling thread.
 */
package com.daldevik.player.playmode;

import android.content.Context;
import android.text.TextUtils;

import com.daldevik.player.PerVideoData;
import com.daldevik.player.PlayListener;
import com.daldevik.player.ResolveResult;

public class DirectPlayMode extends AbstractPlayMode {

    public DirectPlayMode(Context context, PlayListener listener) {
        super(context, listener);
    }

    @Override
    protected void fillResult(PerVideoData data, ResolveResult result) {

        // Null data or an empty play URL sets error code -1 with a fixed message instead.
        if (data != null && !TextUtils.isEmpty(data.getPlayUrl())) {
            result.setUri(data.getPlayUrl());
        } else {
            result.setErrorMessage("player data is invalid");
            result.setErrorCode(-1);
        }

    }
}
