/*
 * Keeps a list of items of type T as the store behind a RecyclerView and binds each row by handing
 * its item and position to the holder's onBaseBindViewHolder. The add, remove and clear methods
 * change only the list and send no notifyXxx calls. Callers must signal the change themselves or
 * the view stays stale. The click listeners are only stored here for subclasses to invoke.
 */
package com.veldadex.jiangjiumeng.adapter.mvvmadapter.baseadapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    /**
     * Row count and bind lookups both read this list, so every position the RecyclerView binds
     * must stay below data.size().
     */
    protected List<T> data = new ArrayList<T>();

    /**
     * Stored only; the base class never calls it, so subclasses or holders must wire it to a
     * view's click.
     */
    protected OnItemClickListener<T> listener;

    protected OnItemLongClickListener<T> onItemLongClickListener;

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        // A null holder is skipped instead of being bound.
        if (holder == null) return;
        // The holder is raw-typed here, so the item reaches onBaseBindViewHolder unchecked against
        // the holder's own T.
        holder.onBaseBindViewHolder(data.get(position), position);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The library's default sends this to the two-argument overload, so a payload-only update
        // still rebinds the whole row.
        super.onBindViewHolder(holder, position, payloads);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public void addAll(List<T> dataList){
        data.addAll(dataList);
    }


    public void add(T t){
        data.add(t);
    }

    public void clear(){
        data.clear();
    }

    public void remove(T t){
        data.remove(t);
    }

    public void remove(int position){
        data.remove(position);
    }

    public void removeAll(List<T> dataList){
        data.removeAll(dataList);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }


    /**
     * Returns the adapter's own list, so changes made through it bypass the methods above and
     * still need a notify call.
     */
    public List<T> getData() {
        return data;
    }


    public void setOnItemLongClickListener(OnItemLongClickListener<T> onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }


}
