/*
 * Callback that receives the clicked item and its position.
 */
package com.veldadex.jiangjiumeng.adapter.mvvmadapter.baseadapter;

public interface OnItemClickListener<T> {

    void onClick(T t,int position);

}
