/*
 * Converts a GIF drawable resource into a byte-array resource made from the drawable's buffer;
 * options are not read.
 */
package com.bumptech.glide.load.resource.transcode;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.ByteBufferUtil;

public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
    @Override
    @Nullable
    public Resource<byte[]> transcode(@NonNull Resource<GifDrawable> resource, @NonNull Options options) {
        // ByteBufferUtil.toBytes turns the GifDrawable's ByteBuffer into a byte array, which
        // BytesResource then wraps.
        return new BytesResource(ByteBufferUtil.toBytes(resource.get().getBuffer()));
    }
}
