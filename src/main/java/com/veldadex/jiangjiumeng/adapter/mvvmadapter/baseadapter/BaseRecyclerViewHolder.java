/*
 * Base holder that inflates a layout through data binding and keeps the generated binding.
 * onBaseBindViewHolder lets a subclass fill it, then applies the changes at once.
 */
package com.veldadex.jiangjiumeng.adapter.mvvmadapter.baseadapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class BaseRecyclerViewHolder<T,D extends ViewDataBinding> extends RecyclerView.ViewHolder {

    public D binding;

    public BaseRecyclerViewHolder(ViewGroup parent, int layoutId) {
        // Inflated with attachToParent false, because the RecyclerView adds the item view itself.
        super(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                layoutId, parent, false).getRoot());
        // Fetches the binding created for this root during inflation, so binding is set before any
        // bind call.
        binding = DataBindingUtil.getBinding(itemView);
    }

    public void onBaseBindViewHolder(T data, int position){
        // Subclasses set binding variables here. executePendingBindings then writes them to the
        // views at once, so a recycled row does not draw one frame of old values.
        onBindViewHolder(data,position);
        //刷新databinding
        binding.executePendingBindings();
    }

    public abstract void onBindViewHolder(T data, int position);

}
