/*
 * An AndroidViewModel that holds no state and adds nothing beyond the Application it receives.
 */
package com.veldadex.jiangjiumeng.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

public class NoViewModel extends AndroidViewModel {
    public NoViewModel(@NonNull Application application) {
        super(application);
    }
}
