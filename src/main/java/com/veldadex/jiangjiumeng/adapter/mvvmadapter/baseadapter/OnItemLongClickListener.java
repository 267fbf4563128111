/*
 * Callback that receives the long-pressed item and its position.
 */
package com.veldadex.jiangjiumeng.adapter.mvvmadapter.baseadapter;

public interface OnItemLongClickListener<T> {

    void onLongClick(T t,int position);

}
