package com.renlalia.wanyoucloud.renlalia.util;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options GlideRequests stores as its defaults (what Glide's annotation processor would generate).
 */
public final class GlideOptions extends RequestOptions {
}
