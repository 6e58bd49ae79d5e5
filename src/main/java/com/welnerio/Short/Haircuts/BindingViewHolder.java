package com.welnerio.Short.Haircuts;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.f.b_2;

import java.util.Set;

public final class BindingViewHolder extends RecyclerView.ViewHolder implements RequestHolder {
	public final ViewDataBinding binding;
	public Set<HolderListener> listeners = new android.support.v4.f.b<>();

	public BindingViewHolder(ViewDataBinding binding) {
		super(binding.d);
		this.binding = binding;
		// Registers this holder as a variable of the binding
		binding.a(48, this);
	}

	/**
	 * Read and replaced through RequestHolder; null until setRequest is called.
	 */
	private b_2 request;

	@Override
	public final b_2 getRequest() {
		return this.request;
	}

	@Override
	public final void setRequest(b_2 request) {
		this.request = request;
	}
}
