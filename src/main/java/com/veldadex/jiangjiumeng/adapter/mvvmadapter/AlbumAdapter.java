/*
 * Binds album songs into a staggered grid where the first item is a full-width animated banner and
 * the rest are ordinary titled cells. The adapter's bind hands content to the inner holder first,
 * then sets span and margins on the item's layout params. The holder resizes the icon, shows or
 * hides the title and loads the image with one shared set of Glide options. Items come from the
 * base adapter's getData, and a click sends the item and its position to listener when it is set.
 */
package com.veldadex.jiangjiumeng.adapter.mvvmadapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.veldadex.jiangjiumeng.Uitls.LogUtil;
import com.veldadex.jiangjiumeng.Utils;
import com.veldadex.jiangjiumeng.adapter.mvvmadapter.baseadapter.BaseRecyclerViewAdapter;
import com.veldadex.jiangjiumeng.adapter.mvvmadapter.baseadapter.BaseRecyclerViewHolder;
import com.veldadex.jiangjiumeng.bean.AlbumInfo;
import com.veldadex.jiangjiumeng.constract.AppConst;
import com.veldadex.jiangjiumeng.view.CornerTransform;
import com.youban.xblmagic.R;
import com.youban.xblmagic.databinding.ItemSongMvvmBinding;

import java.util.List;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;

public class AlbumAdapter extends BaseRecyclerViewAdapter<AlbumInfo.ResultBean.SongBean> {

    private static final String TAG = "AlbumAdapter";
    private Activity activity;
    /**
     * Built once in the constructor and reused for every image: centre crop, rounded corners of
     * 6.67dp converted to pixels, and the same drawable as both placeholder and error image.
     */
    private RequestOptions options;
    /**
     * Counts the binds of position 0, which is laid out as the banner each time; every other
     * position is laid out as an ordinary cell.
     */
    private int enterIndex=0;

    public AlbumAdapter(Activity activity) {
        this.activity = activity;
        options = new RequestOptions().centerCrop()
                .transform(new CornerTransform(Utils.dip2px(activity, 6.67f), CornerTransform.CornerType.ALL))
                .placeholder(R.drawable.recommand_small_one)
                .error(R.drawable.recommand_small_one);
    }

    @Override
    @NonNull
    public BaseRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Density is adapted to the design width (true selects width) before each holder is
        // inflated, so the layout's sizes are scaled by it.
        AutoSize.autoConvertDensity(activity, AutoSizeConfig.getInstance().getDesignWidthInDp(),true);
        return new ViewHolder(parent, R.layout.item_song_mvvm);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        // Content is bound first; span and margins are then set on the same layout params object.
        holder.onBindViewHolder(getData().get(position), position);
        // This cast holds only while the list is laid out by a StaggeredGridLayoutManager.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        if (position == 0) {
            //设置当前item为整行显示
            layoutParams.setFullSpan(true);
            layoutParams.setMargins(10,15,10,10);
        } else {
            // Clearing full span is needed because holders are recycled: a former banner holder
            // reused at position 3 would otherwise still fill the whole row.
            layoutParams.setFullSpan(false);
        }
        holder.itemView.setLayoutParams(layoutParams);

    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Binds that carry payloads go straight to the base adapter, without the span handling
        // above.
        super.onBindViewHolder(holder, position, payloads);
    }

    private class ViewHolder extends BaseRecyclerViewHolder<AlbumInfo.ResultBean.SongBean, ItemSongMvvmBinding> {
        // The icon's size from the layout, restored when a banner holder is reused for a cell.
        private final int iconWidth;
        private final int iconHeight;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            // Read in the constructor, before any bind changes the params, so they hold the
            // layout's own size.
            iconWidth = binding.ivIcon.getLayoutParams().width;
            iconHeight = binding.ivIcon.getLayoutParams().height;
        }

        @Override
        public void onBindViewHolder(final AlbumInfo.ResultBean.SongBean entity, final int position) {
            // A failure while setting the title is logged instead of stopping the rest of the
            // bind.
            try {
                binding.tvName.setText(entity.getTitle());
            } catch (Exception e) {
                LogUtil.e(TAG, "can't find the file of word style");
            }
            if (position == 0) {
                LogUtil.e(TAG,"enterIndex "+enterIndex);
                RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) binding.ivIcon.getLayoutParams();
                // The banner size scales a 1080 by 507 design by the density factors; with
                // X_DENSITY at 1.0 the width is 1080 px.
                layoutParams.height= (int) (AppConst.Y_DENSITY * 507);
                layoutParams.width= (int) (AppConst.X_DENSITY * 1080);
                binding.ivIcon.setLayoutParams(layoutParams);
                binding.tvName.setVisibility(View.GONE);
                LogUtil.e(TAG,"first url "+entity.getArImage());
                // The banner is requested as a GIF and fades in over 200 ms.
                Glide.with(activity).asGif().load( entity.getArImage()).apply(options).transition(new DrawableTransitionOptions().crossFade(200)).into(binding.ivIcon);
                enterIndex++;
            }else {
                RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) binding.ivIcon.getLayoutParams();
                // Restoring the saved size undoes an earlier banner bind on a recycled holder.
                layoutParams.height= iconHeight;
                layoutParams.width= iconWidth;
                binding.ivIcon.setLayoutParams(layoutParams);
                binding.tvName.setVisibility(View.VISIBLE);
                Glide.with(activity).load( entity.getArImage()).apply(options).transition(new DrawableTransitionOptions().crossFade(200)).into(binding.ivIcon);
            }
            // A new listener is attached on every bind, so a click reports the entity and position
            // of the latest bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(entity, position);
                    }
                }
            });
        }
    }

}
