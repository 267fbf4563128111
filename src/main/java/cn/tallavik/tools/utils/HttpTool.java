package cn.tallavik.tools.utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET off the main thread; the callback runs on OkHttp's thread with code 0 and the body, or the
 * HTTP status (-1 when no answer came) and the message.
 */
public class HttpTool
{
    private static final OkHttpClient client = new OkHttpClient();

    public interface HttpCallback
    {
        void callback(int code, String response);
    }

    public static void HttpGet(String url, final HttpCallback callback)
    {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                callback.callback(-1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String body = response.body().string();
                if (response.isSuccessful())
                    callback.callback(0, body);
                else
                    callback.callback(response.code(), response.message());
            }
        });
    }
}
