// Stand-in for com.jzfish.VideoTextureSurfaceRenderer, the fisheye library's video renderer (a
// native/GL engine not available here); plain, see TextureSurfaceRenderer.
package com.jzfish;

import android.content.Context;
import android.graphics.SurfaceTexture;

public class VideoTextureSurfaceRenderer extends TextureSurfaceRenderer {

    public VideoTextureSurfaceRenderer(Context context, SurfaceTexture texture, int width, int height) {
        super(texture, width, height);
    }
}
