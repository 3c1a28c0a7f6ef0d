// Stand-in for the store's sign-in and billing SDK, not the real SDK (not rebuilt).
package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

public interface IScreenImageCapturer {
    Bitmap caputureImage();
}
