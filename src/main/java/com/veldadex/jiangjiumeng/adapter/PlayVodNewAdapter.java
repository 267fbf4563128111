/*
 * Shows an album's songs as picture cells in a RecyclerView and marks the row at playIndex as
 * playing, with a focus image, a playing caption and a different text color. The caller moves the
 * marker with play, which redraws only the old and new rows, or sets it with setCurrentPosition,
 * which redraws nothing. Clicks are passed by position to an optional listener. The song list is
 * held by reference, and setData swaps it without notifying the view.
 */
package com.veldadex.jiangjiumeng.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.veldadex.jiangjiumeng.Uitls.LogUtil;
import com.veldadex.jiangjiumeng.Utils;
import com.veldadex.jiangjiumeng.bean.AlbumInfo;
import com.veldadex.jiangjiumeng.view.CornerTransform;
import com.youban.xblmagic.R;

import java.util.List;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;

public class PlayVodNewAdapter extends RecyclerView.Adapter<PlayVodNewAdapter.ViewHolder>{
	private LayoutInflater mInflater;
	private List<AlbumInfo.ResultBean.SongBean> mData;
	private OnItemClickListener mOnItemClickListener;
	/**
	 * -1 means no row is marked, since no position matches it.
	 */
	private int playIndex=-1;
	private Activity mContext;
	public PlayVodNewAdapter(Activity context, List<AlbumInfo.ResultBean.SongBean> datas){
		mInflater = LayoutInflater.from(context);
		mData = datas;
		mContext=context;
	}

	/**
	 * 设置Item点击监听
	 * @param mListener
	 */
	public void setOnItemClickListener(OnItemClickListener mListener) {
		this.mOnItemClickListener = mListener;
	}

	public void setCurrentPosition(int pos){
		this.playIndex=pos;
	}

	@Override
	public int getItemCount() {
		return mData==null?0:mData.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		try{
			view = mInflater.inflate(R.layout.item_playvod_new, parent, false);
		}catch (Exception e){
			LogUtil.e("PlayVodNewAdapter", "error  "+e.getMessage());
			// On an inflation failure the error is logged and null is returned in place of a
			// holder.
			return null;
		}
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int pos) {
		// Before each bind, density is adapted to the design height; false selects height rather
		// than width as the base.
		AutoSize.autoConvertDensity(mContext, AutoSizeConfig.getInstance().getDesignHeightInDp(),false);
		if (holder==null || holder.mPicIv==null)
		{
			return;
		}
			// The title set here is replaced below by the playing caption when this row is the
			// marked one.
			final AlbumInfo.ResultBean.SongBean bean = mData.get(pos);
			holder.mTxt.setText(bean.getTitle());
			RequestOptions options = new RequestOptions().centerCrop()
					.transform(new CornerTransform(Utils.dip2px(mContext, 6.67f), CornerTransform.CornerType.ALL))
					.placeholder(R.drawable.recommand_small_one)
					.error(R.drawable.recommand_small_one);
			Glide.with(mContext).load(bean.getImage()).apply(options).into(holder.mPicIv);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (mOnItemClickListener != null) {
						// The position captured when this row was bound is the one passed on.
						mOnItemClickListener.onItemClick(pos);
					}
				}
			});
			// Both branches set the focus image, text, selection and color, because a recycled
			// holder may still show the other state.
			if (pos == playIndex) {//正在播放状态
				holder.mFocusIv.setVisibility(View.VISIBLE);
				holder.mTxt.setText("正在播放......");
				holder.mTxt.setSelected(true);
				holder.mTxt.setTextColor(mContext.getResources().getColor(R.color.yb_color_663300));
			} else {
				holder.mFocusIv.setVisibility(View.GONE);
				holder.mTxt.setText(bean.getTitle());
				holder.mTxt.setSelected(false);
				holder.mTxt.setTextColor(mContext.getResources().getColor(R.color.white));
			}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public TextView mTxt;
		public ImageView mPicIv;
		public ImageView mFocusIv;
		public ViewHolder(View view){
			super(view);
			mTxt = (TextView) view.findViewById(R.id.tv_playvod_item_text);
			mPicIv = (ImageView) view.findViewById(R.id.iv_playvod_item_icon);
			mFocusIv=(ImageView)view.findViewById(R.id.iv_focus);
		}
	}

	/**
	 * 自定义Item点击接口
	 */
	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public void play(int playPostion){
		LogUtil.e("PlayVodNewAdapter ", "playPostion "+playPostion);
		int prePostion=playIndex;
		playIndex=playPostion;
		// Example: moving from row 2 to row 5 rebinds only rows 2 and 5, clearing the marker on
		// one and drawing it on the other.
		notifyItemChanged(prePostion);
		notifyItemChanged(playIndex);
	}

	public void setData(List<AlbumInfo.ResultBean.SongBean> datas){
		// No notify call follows, so the caller has to refresh the list itself.
		this.mData=datas;
	}
}
