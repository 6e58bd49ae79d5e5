/*
 * Glide module that sets the decode format to PREFER_ARGB_8888, asking Glide to decode images with
 * full 32-bit color, and adds no components of its own.
 */
package com.welnerio.Short.Haircuts;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public class GlideConfiguration
        implements com.bumptech.glide.module.GlideModule {
    public final void applyOptions(Context context, GlideBuilder builder)
    {
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    public final void registerComponents(Context context, Glide glide)
    {
        // Registers nothing; Glide's own components are used.
    }
}
