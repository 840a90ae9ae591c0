package com.bumptech.glide.load.d.f;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.af;
import android.support.annotation.ag;

import com.bumptech.glide.i.i;
import com.bumptech.glide.load.b.u;
import com.bumptech.glide.load.d.a.t;
import com.bumptech.glide.load.j;

public class b implements e<Bitmap, BitmapDrawable> {
    private final Resources a;

    public b(@af Context context) {
        // Only the context's resources are kept, not the context itself.
        this(context.getResources());
    }

    @Deprecated
    public b(@af Resources resources, com.bumptech.glide.load.b.a.e pool) {
        this(resources);
    }

    public b(@af Resources resources) {
        this.a = i.a(resources);
    }

    @Override // com.bumptech.glide.load.d.f.e
    @ag
    public u<BitmapDrawable> a(@af u<Bitmap> resource, @af j options) {
        return t.a(this.a, resource);
    }
}
