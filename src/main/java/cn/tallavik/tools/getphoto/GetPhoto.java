/*
 * Lets Unity get an image from the gallery or the camera, saved at a caller-given path, and
 * reports that path, or "" when no photo was obtained, to a GameObject method. The start methods
 * store path and callback in static fields and launch an activity with request code 0 or 1;
 * MainActivity routes the result back into onActivityResult, which reads those fields. Only one
 * request is tracked at a time, since a new one overwrites the stored path and callback.
 */
package cn.tallavik.tools.getphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import cn.tallavik.tools.utils.BitmapTool;
import cn.tallavik.tools.utils.Debug;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class GetPhoto {
	/**
	 * Also the value sent to Unity; set to "" when the result fails.
	 */
	private static String currSavePath = ""; // 图片保存的全路径
	private static String currCallbackGo; // 回调的GameObject名
	private static String currCallbackFun; // 回调的方法名
	public static final int Get_Photo_FROM_ALBUM = 0;
	public static final int Get_Photo_FROM_CAMERA = 1;

	public static void getPhotoFromAlbum(String savePath, String goName, String funcName) {
		doGetPhotoFromAlbum(UnityPlayer.currentActivity, savePath, goName, funcName);
	}

	public static void doGetPhotoFromAlbum(final Activity activity, String savePath, String goName, String funcName) {
		Debug.log("GetPhoto-->doGetPhotoFromAlbum");	

		currSavePath = savePath; 
		currCallbackGo = goName;
		currCallbackFun = funcName;
		// Any image app may answer; the album branch reads the chosen image through the URI in
		// data.getData().
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, Get_Photo_FROM_ALBUM);
	}

	public static void getPhotoFromCamera(String savePath, String goName, String funcName) {
		doGetPhotoFromCamera(UnityPlayer.currentActivity, savePath, goName, funcName);
	}

	public static void doGetPhotoFromCamera(final Activity activity, String savePath, String goName, String funcName) {
		Debug.log("GetPhoto-->doGetPhotoFromCamera");	

		currSavePath = savePath; 
		currCallbackGo = goName;
		currCallbackFun = funcName;
		// Without mounted external storage only a toast is shown and Unity gets no callback for
		// this request.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 创建Intent，用于启动手机预装的照相机应用程序
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			String filePath = getPathFromFullPath(currSavePath);
			File dir = new File(filePath);
			if(!dir.exists()){
			    dir.mkdirs();
			}
			// The camera writes the full image to this file, so onActivityResult needs only the
			// result code.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(currSavePath)));		
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			activity.startActivityForResult(intent, Get_Photo_FROM_CAMERA);
		} else {
			Toast.makeText(activity, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}
	
	// 从全路径中获取所在目录
	static String getPathFromFullPath(String path){
	    // For "/sdcard/pic/a.jpg" this gives "/sdcard/pic"; a path with no "/" makes lastIndexOf
	    // return -1 and substring throw.
	    int pos = path.lastIndexOf("/");
	    return path.substring(0, pos);
	}

	public static void onActivityResult(final Activity activity,
			final int requestCode, final int resultCode, final Intent data) {
		
		Debug.log("GetPhoto-->onActivityResult");		
		
		boolean gotResult = false;
		switch(requestCode) {
		case Get_Photo_FROM_ALBUM:
		{
			// resultCode is not checked here; whether saveBitmap succeeds decides the result.
			if(data != null) {
				Bitmap bitmap = BitmapTool.getBitmapFromUri(activity, data.getData());
				gotResult = BitmapTool.saveBitmap(bitmap, currSavePath);				
			}
		}
		break;
		case Get_Photo_FROM_CAMERA:
		{
			// The camera wrote its image to currSavePath through EXTRA_OUTPUT only if the user took one.
			gotResult = resultCode == Activity.RESULT_OK;
			Debug.log("GetPhoto-->getedPhoto = " + gotResult);
		}
		break;
		default:
			// Not a photo request, such as the QQ login result.
			return;
		} 
		if(gotResult == false) {
			currSavePath = "";
		}
		
		// Both stay null until a request has started, so a result arriving before that is dropped.
		if (currCallbackGo != null && currCallbackFun != null) {
		    Debug.log("GetPhoto-->UnitySendMessage：" + currSavePath);
		    UnityPlayer.UnitySendMessage(currCallbackGo, currCallbackFun, currSavePath);
		}
	}
}
