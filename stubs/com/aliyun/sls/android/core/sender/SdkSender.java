// Stand-in for Aliyun SLS (not served here): the log sender; it holds the context and sends nothing.
package com.aliyun.sls.android.core.sender;

import android.content.Context;

public class SdkSender {
    private final Context context;

    public SdkSender(Context context) {
        this.context = context;
    }
}
