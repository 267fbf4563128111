/*
 * Binds recommended links into rows that show a name, a description, two labels and an icon, plus
 * an action button whose image depends on the jump type. All binding happens in the inner holder;
 * the adapter's own bind overrides just pass through to the base adapter. The row and the button
 * both report the same entity and position to listener, so these arguments do not tell the two
 * clicks apart.
 */
package com.veldadex.jiangjiumeng.adapter.mvvmadapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.veldadex.jiangjiumeng.Uitls.LogUtil;
import com.veldadex.jiangjiumeng.Utils;
import com.veldadex.jiangjiumeng.adapter.mvvmadapter.baseadapter.BaseRecyclerViewAdapter;
import com.veldadex.jiangjiumeng.adapter.mvvmadapter.baseadapter.BaseRecyclerViewHolder;
import com.veldadex.jiangjiumeng.bean.RecStartInfo;
import com.veldadex.jiangjiumeng.view.CornerTransform;
import com.youban.xblmagic.R;
import com.youban.xblmagic.databinding.ItemRecSongMvvmBinding;

import java.util.List;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;

public class RecSetAppHFiveAdapter extends BaseRecyclerViewAdapter<RecStartInfo.InfoBean.LinkRecommendBean> {

    private static final String TAG = "RecSetAppHFiveAdapter";
    private Activity activity;
    private RequestOptions options;
    private boolean isfirstEnter=true;

    public RecSetAppHFiveAdapter(Activity activity) {
        this.activity = activity;
        // Shared by every row: centre crop, rounded corners of 6.67dp converted to pixels, and one
        // drawable as placeholder and error image.
        options = new RequestOptions().centerCrop()
                .transform(new CornerTransform(Utils.dip2px(activity, 6.67f), CornerTransform.CornerType.ALL))
                .placeholder(R.drawable.recommand_small_one)
                .error(R.drawable.recommand_small_one);
    }

    @Override
    @NonNull
    public BaseRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Density is adapted to the design width before each row layout is inflated.
        AutoSize.autoConvertDensity(activity, AutoSizeConfig.getInstance().getDesignWidthInDp(),true);
        return new ViewHolder(parent, R.layout.item_rec_song_mvvm);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    private class ViewHolder extends BaseRecyclerViewHolder<RecStartInfo.InfoBean.LinkRecommendBean, ItemRecSongMvvmBinding> {

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onBindViewHolder(final RecStartInfo.InfoBean.LinkRecommendBean entity, final int position) {
            try{
                binding.tvName.setText(entity.getName());
                // A null or empty description is shown as a fixed placeholder text.
                binding.txtDesc.setText(TextUtils.isEmpty(entity.getDesc())?"未配置描述":entity.getDesc());
                binding.tvAge.setText(entity.getFirstLabelName());
                binding.tvLabel.setText(entity.getSecondLabelName());
                Glide.with(activity).load(entity.getIconUrl()).apply(options).into(binding.ivIcon);
                int jumpType=entity.getJumpType();
                // A missing jump URL counts as empty, so the button icon is still set for that row.
                String jumpUrl=entity.getJumpUrl()==null?"":entity.getJumpUrl().trim();
                // Types 1 and 3 each set a fixed button image. Type 2 passes the trimmed jump URL
                // to Utils.isAppInstalled and shows the open image when that returns true,
                // otherwise the download image.
                switch (jumpType)
                {
                    case 1://跳转H5
                        binding.ivOpen.setImageResource(R.drawable.anniu_dakai);
                        break;
                    case 2://跳转app
                        if (Utils.isAppInstalled(activity,jumpUrl)){
                            binding.ivOpen.setImageResource(R.drawable.anniu_dakai);
                        }else{
                            binding.ivOpen.setImageResource(R.drawable.anniu_xiazai);
                        }
                        break;
                    case 3://去播放
                        binding.ivOpen.setImageResource(R.drawable.anniu_bofang);
                        break;
                    // Any other type leaves the button image as it was, so a recycled row keeps
                    // the icon from its last bind.
                    default:break;
                }

            }catch (Exception e){
                // A failure anywhere in the block is only logged, and the click handlers below are
                // still attached.
                LogUtil.e(TAG,"onBindViewHolder  error "+e.getMessage());
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(entity, position);
                    }
                }
            });

            // The button sends the same entity and position as a click on the row itself.
            binding.ivOpen.setOnClickListener(new View.OnClickListener() {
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
