package com.bumptech.glide.load.d.f;

import android.support.annotation.af;
import android.support.annotation.ag;

import com.bumptech.glide.load.b.u;
import com.bumptech.glide.load.j;

public class d implements e<com.bumptech.glide.load.d.e.c, byte[]> {
    @Override // com.bumptech.glide.load.d.f.e
    @ag
    public u<byte[]> a(@af u<com.bumptech.glide.load.d.e.c> resource, @af j options) {
        // Options are not read, and the input resource is not released here.
        return new com.bumptech.glide.load.d.b.b(com.bumptech.glide.i.a_2.a(resource.d().d()));
    }
}
