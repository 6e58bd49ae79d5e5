package com.welnerio.Short.Haircuts;

import com.bumptech.glide.f_2;

public class GlideConfiguration
        implements com.bumptech.glide.d.a_2 {
    public final void a(f_2 config)
    {
        // Requests full 32-bit ARGB_8888 decoding rather than a lower-memory format.
        config.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
