/*
 * Downloads an image from a URL on whatever thread runs it, decodes it into a Bitmap, and hands it
 * to SdkHelper.saveImageToGallery on the main thread. Any exception in download or decode is only
 * logged.
 */
package app.ui.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.syvador.game.slsdk.sdk.SLGameSDK;

import app.sdk.SdkHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 自定义图片下载处理类
 */
public class ImageSaveTask implements Runnable {
    public final String url; // 图片下载链接

    public ImageSaveTask(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        try {

            // This is a blocking network read, so it must stay off the main thread; JsBridge runs
            // the task on a new Thread.
            InputStream inputStream = new URL(url).openStream();

            // 将流转换为字节数组
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Reads 1 KB chunks until end of stream, so the whole image sits in memory before
            // decoding.
            byte[] data = new byte[1024];
            int nRead;
            while ((nRead = inputStream.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.close();

            // 获取字节数组
            byte[] imageData = buffer.toByteArray();

            // 解码字节数组为 Bitmap
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

            // 主线程中保存图片到相册
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    SdkHelper.saveImageToGallery(SLGameSDK.context, bitmap);
                }
            });
        } catch (Exception e) {
            SdkUtil.logDebug("crash:" + e.toString());
        }
    }
}
