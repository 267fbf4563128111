/*
 * Builds and sends a WeChat share request for text, an image file or a web link. The scene code
 * picks chat, moments or favorites as the target. Image and link shares attach a 120x120 PNG
 * thumbnail decoded from imgPath when that file exists. Each call also resets WeiXin.respFor to
 * None.
 */
package cn.tallavik.tools.wxopen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.tallavik.tools.utils.BitmapTool;
import cn.tallavik.tools.utils.Debug;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;

public class WeiXinShare
{
    /**
     * 分享
     * @param type 0文字 1图片 2链接
     * @param scene 0分享给好友 1分享到朋友圈 2收藏
     * @param url 链接地址
     * @param text 文字内容或标题
     * @param imgPath 图片路径
     */
    public static void share(int type, int scene, String url, String text, String imgPath)
    {
        WeiXin.respFor = WeiXin.RespFor.None;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        WXMediaMessage msg = new WXMediaMessage();
        Bitmap thumb;
        if(type == 0)// “text”
        {
            WXTextObject obj_text = new WXTextObject();
            obj_text.text = text;
            msg.mediaObject = obj_text;
            msg.description = text;

            req.transaction = buildTransaction("text"); // transation字段用于唯一标识一个请求
            req.message = msg;
        }
        else if(type == 1)//"img"
        {
            File img = new File(imgPath);
            // When the file is missing, the message gets no mediaObject and no thumbnail, but the
            // request is still sent.
            if(img.exists())
            {
                Debug.log("Img Exists");
                thumb = BitmapFactory.decodeFile(imgPath);
                msg.mediaObject = new WXImageObject(thumb);
                // bmpToByteArray recycles the scaled copy once it is encoded. The full-size bitmap
                // is recycled on the next line, after both uses.
                msg.thumbData = BitmapTool.bmpToByteArray(Bitmap.createScaledBitmap(thumb, 120, 120, true),true);
                thumb.recycle();
            }

            req.transaction = buildTransaction("img");
            req.message = msg;
        }
        else if(type == 2)// "webpage"
        {
            WXWebpageObject obj_url = new WXWebpageObject();
            obj_url.webpageUrl = url;
            msg.mediaObject = obj_url;
            msg.title = text;
            msg.description = text;
            File thumbFile = new File(imgPath);
            if(thumbFile.exists())
            {
                Debug.log("Img Exists");
                thumb = BitmapFactory.decodeFile(imgPath);
                msg.thumbData = BitmapTool.bmpToByteArray(Bitmap.createScaledBitmap(thumb,120,120,true),true);
                thumb.recycle();
            }
            req.transaction = buildTransaction("webpage");
            req.message = msg;
        }

        // An unrecognised type leaves req.message unset, and an unrecognised scene leaves
        // req.scene unassigned.
        if(scene == 0)//SendFriend
            req.scene = SendMessageToWX.Req.WXSceneSession;
        else if(scene == 1)//SendFriendZone
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        else if(scene == 2)//SendFavorite
            req.scene = SendMessageToWX.Req.WXSceneFavorite;

        WeiXin.api.sendReq(req);
    }

    /**
     * Appends the current time in milliseconds to the type label, for example img1700000000000. A
     * null type yields the bare timestamp.
     */
    static private String buildTransaction(String type)
    {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
