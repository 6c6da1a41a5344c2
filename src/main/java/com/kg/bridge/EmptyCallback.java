package com.kg.bridge;

import com.briledex.callback.extra.ExtraListener;

// No-op implementation.
public class EmptyCallback implements ExtraListener {
}
