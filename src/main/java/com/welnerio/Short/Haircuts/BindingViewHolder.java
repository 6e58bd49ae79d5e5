/*
 * RecyclerView view holder that wraps a data-binding object and uses its root view as the item
 * view. It also carries a mutable set of ItemClickListener instances and one Glide Request slot,
 * exposed through RequestHolder.
 */
package com.welnerio.Short.Haircuts;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.request.Request;

import java.util.Set;

public final class BindingViewHolder extends RecyclerView.ViewHolder implements RequestHolder {
	public final ViewDataBinding binding;
	/**
	 * Starts as an empty ArraySet; it is public and not final, so callers may swap in another set.
	 */
	public Set<ItemClickListener> listeners = new android.support.v4.util.ArraySet<>();

	public BindingViewHolder(ViewDataBinding binding) {
		super(binding.getRoot());
		this.binding = binding;
		// Registers this holder as a variable of the binding
		binding.setVariable(48, this);
	}

	/**
	 * Null until setRequest is called; getRequest returns whatever was last stored, including
	 * null.
	 */
	private Request request;

	@Override
	public final Request getRequest() {
		return this.request;
	}

	@Override
	public final void setRequest(Request request) {
		this.request = request;
	}
}
