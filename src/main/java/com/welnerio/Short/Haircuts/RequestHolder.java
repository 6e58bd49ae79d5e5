/*
 * Lets an object expose the Glide request last started for it, to be read or replaced.
 */
package com.welnerio.Short.Haircuts;

import com.bumptech.glide.request.Request;

/**
 * Holds the image request last started for it, so it can be read and replaced.
 */
public interface RequestHolder {
	Request getRequest();
	void setRequest(Request request);
}
