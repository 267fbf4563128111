/*
 * Unity host activity whose only addition is to hand every activity result first to the photo
 * picker, which acts only on its own request codes, and then to the QQ SDK with no listener.
 */
package cn.tallavik.tools;

import android.content.Intent;
import android.os.Bundle;

import cn.tallavik.tools.getphoto.GetPhoto;

import com.tencent.tauth.Tencent;
import com.veldadex.jiangjiumeng.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		GetPhoto.onActivityResult(this, requestCode, resultCode, data);
		Tencent.onActivityResultData(requestCode, resultCode, data, null);
	}

}
