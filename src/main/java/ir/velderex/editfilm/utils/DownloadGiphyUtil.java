/*
 * Downloads one GIF from a URL into a fixed folder on external storage. It drives a list row's
 * buttons and progress bar from the HTTP callbacks of the xUtils library.
 */
package ir.velderex.editfilm.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import ir.velderex.editfilm.widgets.adapters.SearchGiphyAdapter;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownloadGiphyUtil {


    private static int currentProgress;

    private static String dir;

    /**
     * Saves to <external storage>/youpai/gif/<name>.gif, so name 42 becomes .../youpai/gif/42.gif.
     * When the download starts, the download button hides and the progress bar shows. On success,
     * a toast appears and the use button replaces the download button. On error or cancel, the
     * download button comes back, and the progress bar hides once the request finishes either way.
     */
    public static void downloadImagesByUrl(final Context context, String url, int name, final SearchGiphyAdapter.MyHolder holder) {

        dir = Environment.getExternalStorageDirectory().toString() + "/youpai/gif/";
        RequestParams entity = new RequestParams(url);
        entity.setSaveFilePath(dir+name+".gif");
        entity.setAutoRename(true);
        x.http().get(entity, new Callback.ProgressCallback<File>() {


            @Override
            public void onSuccess(File result) {

                Toast.makeText(context, "成功", Toast.LENGTH_SHORT).show();
                holder.btn_download.setVisibility(View.GONE);
                holder.btn_use.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
                holder.btn_download.setVisibility(View.VISIBLE);

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                holder.btn_download.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinished() {
                holder.progress_bar.setVisibility(View.GONE);

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                holder.btn_download.setVisibility(View.GONE);
                holder.progress_bar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress as a whole percentage. For example, 512 of 2048 bytes gives 512 * 100 /
                // 2048 = 25. Multiplying before dividing keeps the integer result from truncating
                // to 0.
                long aa=current*100/total;
                currentProgress= (int) aa;
                Log.i("sssss", String.valueOf(aa));
            }
        });
    }

}
