package com.lanveto.push;

import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's push view: the notification icon and the intent a message opens.
 */
public abstract class DefaultPushView implements IPushView {

    protected abstract int getLoggoResId();

    protected abstract Intent getIntent(Context context, IMessage msg);
}
