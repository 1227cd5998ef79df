/*
 * An activity that fetches a single blob URL on a background thread and broadcasts the result. The
 * body goes either into memory, sent as a byte array, or into a fixed cache file whose path is
 * sent, as chosen by an intent flag. When the response has a Content-Length the bar shows a
 * percent after the message text; otherwise it spins indeterminately. Failure, a non-2xx status,
 * cancel or destroy ends with a toast or a silent stop, and success finishes the activity after
 * the broadcast.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadBlob extends Activity implements View.OnClickListener {
  String message;
  String blobUrl;
  int totalBytes;
  int downloadedBytes;
  boolean cancelled;
  /**
   * When true the body is saved to a cache file instead of memory, and the broadcast carries the
   * path rather than the bytes.
   */
  boolean useTmpFile;
  /**
   * Set when Content-Length is missing; it turns off byte counting and per-chunk progress updates.
   */
  boolean indeterminate;
  /**
   * Set in onDestroy and polled between chunks, so closing the activity stops the background read.
   */
  private boolean destroyed;
  TextView hintText;
  ProgressBar progressBar;

  private void readIntent() {
    Intent intent = this.getIntent();
    this.blobUrl = intent.getStringExtra("blob_url");
    this.message = intent.getStringExtra("message");
    this.useTmpFile = intent.getBooleanExtra("use_tmp_file", false);
  }

  /**
   * Copies the body in 4096-byte chunks to whichever of baos and tmp is non-null, returning true
   * only at end of stream. A cancel or destroy returns false without deleting tmp, and the finally
   * block closes the file in every case.
   */
  final boolean saveResponse(HttpResponse resp, ByteArrayOutputStream baos, File tmp) throws IOException {
    byte[] buf = new byte[4096];
    InputStream is = resp.getEntity().getContent();
    if(is == null) {
      return false;
    } else {
      FileOutputStream fos = null;

      try {
        if(tmp != null) {
          if(tmp.getParentFile().exists()) {
            tmp.getParentFile().mkdirs();
          }

          fos = new FileOutputStream(tmp);
        }

        for(int bytesRead = 0; bytesRead != -1; bytesRead = is.read(buf)) {
          if(baos != null) {
            baos.write(buf, 0, bytesRead);
          }

          if(fos != null) {
            fos.write(buf, 0, bytesRead);
          }

          if(this.destroyed || this.cancelled) {
            return false;
          }

          if(!this.indeterminate) {
            this.downloadedBytes += bytesRead;
            this.runOnUiThread(new Runnable() {
              public void run() {
                // Percent uses a long product to avoid int overflow; e.g. 512 of 2048 bytes gives
                // 25, shown right after the message text as message plus "25%".
                int percent = DownloadBlob.this.totalBytes == 0?0:(int)(DownloadBlob.this.downloadedBytes * 100L / DownloadBlob.this.totalBytes);
                String hintLabel = String.format("%s%d%%", DownloadBlob.this.message, percent);
                DownloadBlob.this.hintText.setText(hintLabel);
                DownloadBlob.this.progressBar.setProgress(DownloadBlob.this.downloadedBytes);
              }
            });
          }
        }

        return true;
      } catch (Exception e) {
        return false;
      } finally {
        if(fos != null) {
          try {
            fos.close();
          } catch (Exception ignored) {
          }
        }

      }
    }
  }

  private void bindViews() {
    this.progressBar = (ProgressBar)this.findViewById(ResHelper.id("wy_pb_download"));
    this.hintText = (TextView)this.findViewById(ResHelper.id("wy_tv_progress_hint"));
    // The message doubles as the initial hint and as the prefix for later percent updates.
    this.hintText.setText(this.message);
    Button btn = (Button)this.findViewById(ResHelper.id("wy_b_cancel"));
    btn.setOnClickListener(this);
  }

  final void showFailure() {
    this.runOnUiThread(new Runnable() {
      public void run() {
        Toast.makeText(DownloadBlob.this, ResHelper.string(DownloadBlob.this.cancelled?"wy_toast_cancelled_download_blob":"wy_toast_failed_to_download_blob"), Toast.LENGTH_SHORT).show();
        DownloadBlob.this.finish();
      }
    });
  }

  /**
   * Every request goes through the shared ApiClient settings.
   */
  final DefaultHttpClient createHttpClient() {
    return ApiClient.createClient();
  }

  public void onClick(View view) {
    if(view.getId() == ResHelper.id("wy_b_cancel")) {
      this.cancelled = true;
      // Finishing also leads to onDestroy, so the loop sees either flag.
      this.finish();
    }
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(ResHelper.layout("wy_activity_download_blob"));
    this.readIntent();
    this.bindViews();
  }

  protected void onDestroy() {
    this.destroyed = true;
    super.onDestroy();
  }

  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    Thread thread = new Thread() {
      public void run() {
        DefaultHttpClient httpClient = DownloadBlob.this.createHttpClient();

        try {
          HttpGet request = new HttpGet(AvatarLoader.normalizeUrl(DownloadBlob.this.blobUrl));
          HttpResponse response = httpClient.execute(request);
          int status = response.getStatusLine().getStatusCode();
          // Any status of 300 or more, including redirects, which are not followed here, ends in
          // the failure toast.
          if(status < 300) {
            Header h = response.getFirstHeader("Content-Length");
            if(h == null) {
              DownloadBlob.this.indeterminate = true;
              DownloadBlob.this.runOnUiThread(new Runnable() {
                public void run() {
                  DownloadBlob.this.progressBar.setIndeterminate(true);
                }
              });
            } else {
              DownloadBlob.this.totalBytes = AvatarLoader.parseInt(h.getValue());
              DownloadBlob.this.runOnUiThread(new Runnable() {
                public void run() {
                  DownloadBlob.this.progressBar.setMax(DownloadBlob.this.totalBytes);
                  DownloadBlob.this.progressBar.setProgress(0);
                }
              });
            }

            // Exactly one of baos and tmpFile is non-null, chosen by useTmpFile.
            ByteArrayOutputStream baos = DownloadBlob.this.useTmpFile?null:new ByteArrayOutputStream();
            // The cache file name is fixed, so each download overwrites the previous blob.
            File tmpFile = DownloadBlob.this.useTmpFile?new File(DownloadBlob.this.getCacheDir(), "wy_tmp_blob"):null;
            if(DownloadBlob.this.saveResponse(response, baos, tmpFile)) {
              Intent intent = new Intent("com.wiyun.game.BLOB_DOWNLOADED");
              if(baos != null) {
                intent.putExtra("blob", baos.toByteArray());
              }

              if(tmpFile != null) {
                intent.putExtra("tmp_path", tmpFile.getAbsolutePath());
              }

              // Only receivers registered at runtime get the result broadcast.
              intent.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
              DownloadBlob.this.sendBroadcast(intent);
              DownloadBlob.this.runOnUiThread(new Runnable() {
                public void run() {
                  DownloadBlob.this.finish();
                }
              });
            } else {
              DownloadBlob.this.showFailure();
            }
          } else {
            DownloadBlob.this.showFailure();
          }
        } catch (Exception e) {
          DownloadBlob.this.showFailure();
        } finally {
          // The connection manager is shut down on every path, including failure and cancel.
          httpClient.getConnectionManager().shutdown();
        }

      }
    };
    thread.setDaemon(true);
    thread.setName("Blob Download Thread");
    thread.setPriority(Thread.MIN_PRIORITY);
    thread.start();
  }

}
