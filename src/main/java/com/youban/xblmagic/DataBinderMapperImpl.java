/*
 * Lets the data binding library build a binding for an inflated root view from its layout id. Only
 * activity_recommand and item_rec_song_mvvm are mapped; every other lookup returns null or 0.
 */
package com.youban.xblmagic;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.youban.xblmagic.databinding.ActivityRecommandBinding;
import com.youban.xblmagic.databinding.ItemRecSongMvvmBinding;

/** The app module's layout-to-binding mapper, as the binding compiler would generate it. */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Each binding looks up its child views by id in its constructor, so the view passed in
        // must be the root of that layout.
        if (layoutId == R.layout.activity_recommand) {
            return new ActivityRecommandBinding(component, view);
        }
        if (layoutId == R.layout.item_rec_song_mvvm) {
            return new ItemRecSongMvvmBinding(component, view);
        }
        // Layouts other than these two get no binding here.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Layouts with several root views are not mapped, so this form always returns null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // The layouts carry no binding tags.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // No BR ids have names here.
        return null;
    }
}
