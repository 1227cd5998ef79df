/*
 * An activity that downloads one or more DLC files in turn on a background thread and reports them
 * to the game. Each id from the intent becomes a file under the app's files directory; ids already
 * on disk are skipped, others are fetched from the shop API, following one redirect, and streamed
 * to disk with byte progress shown. When the loop ends, for any reason, the client is shut down, a
 * failure toast is shown if any id failed, every newly saved file is sent to WiGame's handler with
 * its alias, the first may be used at once, and the activity finishes.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wiyun.game.model.ItemAttachment;
import com.wiyun.game.model.nearby.StoreItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DLCDownloader extends Activity implements View.OnClickListener {
  /**
   * Ids to fetch; aliases is read as parallel to it, index for index.
   */
  String[] dlcIds;
  String[] aliases;
  /**
   * Checked by saveResponse to stop a download, alongside cancelled.
   */
  boolean aborted;
  /**
   * Byte counters for the file being downloaded, reset before each file and read by UI-thread
   * runnables.
   */
  int totalBytes;
  int downloadedBytes;
  boolean cancelled;
  boolean useAfterDownload;
  TextView statusText;
  TextView hintText;
  ProgressBar progressBar;

  private void readIntent() {
    Intent intent = getIntent();
    this.dlcIds = intent.getStringArrayExtra("dlc_ids");
    this.aliases = intent.getStringArrayExtra("alias_array");
    this.useAfterDownload = intent.getBooleanExtra("use", false);
  }

  /**
   * Streams the body into tmp in 4096-byte chunks and returns true only when the stream reaches
   * its end. On cancel, abort or any exception the partial file is deleted and false is returned,
   * so a later run will not skip the id as already present.
   */
  final boolean saveResponse(HttpResponse resp, File tmp) throws IOException {
    byte[] buf = new byte[4096];
    InputStream is = resp.getEntity().getContent();
    if (is == null) {
      return false;
    } else {
      FileOutputStream fos = null;
      try {
        fos = new FileOutputStream(tmp);

        // The first pass writes zero bytes because bytesRead starts at 0; real data begins on the
        // next read.
        for (int bytesRead = 0; bytesRead != -1; bytesRead = is.read(buf)) {
          fos.write(buf, 0, bytesRead);
          if (this.aborted || this.cancelled) {
            fos.flush();
            fos.close();
            tmp.delete();
            return false;
          }
          this.downloadedBytes += bytesRead;
          this.runOnUiThread(new Runnable() {
            public void run() {
              // Shows bytes as done/total plus a percent; the long multiply avoids int overflow,
              // e.g. 30,000,000 bytes times 100 exceeds the int range. A missing length gives
              // total 0 and shows 0%.
              String hintLabel = String.format("%d/%d (%d%%)", DLCDownloader.this.downloadedBytes, DLCDownloader.this.totalBytes, DLCDownloader.this.totalBytes == 0?0:(int)(DLCDownloader.this.downloadedBytes * 100L / DLCDownloader.this.totalBytes));
              DLCDownloader.this.statusText.setText(hintLabel);
              DLCDownloader.this.progressBar.setProgress(DLCDownloader.this.downloadedBytes);
            }
          });
        }

        return true;
      } catch (Exception e) {
        try {
          tmp.delete();
        } catch (Exception ignored) {
        }

        return false;
      } finally {
        try {
          if (fos != null) {
            fos.flush();
            fos.close();
          }
        } catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * Compares canonical paths with a trailing separator added, so an id such as "../x" that
   * resolves outside the directory is rejected, and a sibling like "files2" does not match
   * "files".
   */
  private static boolean isInsideDir(File dir, File file) throws IOException {
    String base = dir.getCanonicalPath();
    String path = file.getCanonicalPath();
    return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
  }

  private void bindViews() {
    this.statusText = (TextView)this.findViewById(ResHelper.id("wy_text"));
    this.hintText = (TextView)this.findViewById(ResHelper.id("wy_text2"));
    this.progressBar = (ProgressBar)this.findViewById(ResHelper.id("wy_progress"));
    Button btn = (Button)this.findViewById(ResHelper.id("wy_button"));
    btn.setOnClickListener(this);
  }

  final void showFailure() {
    this.runOnUiThread(new Runnable() {
      public void run() {
        // Picks the cancelled message when the user pressed the button, otherwise the generic DLC
        // failure text, and then closes the activity.
        Toast.makeText(DLCDownloader.this, ResHelper.string(DLCDownloader.this.cancelled?"wy_toast_cancelled_download_blob":"wy_toast_failed_to_download_dlc"), Toast.LENGTH_SHORT).show();
        DLCDownloader.this.finish();
      }
    });
  }

  public void onClick(View view) {
    if (view.getId() == ResHelper.id("wy_button")) {
      // The flag is polled by the download loop, which stops at its next chunk.
      this.cancelled = true;
      this.finish();
    }
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(ResHelper.layout("wy_activity_dlc_downloader"));
    this.readIntent();
    this.bindViews();
  }

  /**
   * Starting the download only after creation completes means the views from bindViews are ready
   * for the UI runnables.
   */
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    Thread thread = new Thread() {
      public void run() {
        boolean errorOccurred = false;
        final ArrayList mountPoints = new ArrayList();
        final ArrayList aliases = new ArrayList();
        DefaultHttpClient httpClient = ApiClient.createClient();

        try {
          for(int i = 0; i < DLCDownloader.this.dlcIds.length; ++i) {
            try {
              String dlcId = DLCDownloader.this.dlcIds[i];
              File tmpFile = new File(DLCDownloader.this.getFilesDir(), dlcId);
              // An id that resolves outside the files directory counts as a failure but does not
              // stop the others.
              if(!isInsideDir(DLCDownloader.this.getFilesDir(), tmpFile)) {
                errorOccurred = true;
                continue;
              }

              // An existing file is neither downloaded again nor added to mountPoints, so it is
              // not reported to the handler.
              if(tmpFile.exists()) {
                continue;
              }

              if(tmpFile.getParentFile().exists() || tmpFile.getParentFile().mkdirs()) {
                HttpResponse response = ApiClient.request(httpClient, "/shop/dlc", "GET", new String[]{"dlc_id", dlcId});
                int status = response.getStatusLine().getStatusCode();
                // Only one redirect is followed; a second one fails the status check below.
                if(status == HttpStatus.SC_MOVED_TEMPORARILY) {
                  Header hdr = response.getFirstHeader("Location");
                  response = httpClient.execute(new HttpGet(hdr.getValue()));
                  status = response.getStatusLine().getStatusCode();
                }

                if(status < 300) {
                  Header h = response.getFirstHeader("Content-Length");
                  DLCDownloader.this.totalBytes = h == null?0:AvatarLoader.parseInt(h.getValue());
                  DLCDownloader.this.downloadedBytes = 0;

                  // Hint text is the 1-based file position, e.g. "2/3" for the second of three
                  // ids.
                  final String progress = String.format("%d/%d", i + 1, DLCDownloader.this.dlcIds.length);
                  DLCDownloader.this.runOnUiThread(new Runnable() {
                    public void run() {
                      DLCDownloader.this.progressBar.setMax(DLCDownloader.this.totalBytes);
                      DLCDownloader.this.progressBar.setProgress(0);
                      DLCDownloader.this.hintText.setText(progress);
                    }
                  });
                  if(DLCDownloader.this.saveResponse(response, tmpFile)) {
                    mountPoints.add(tmpFile.getAbsolutePath());
                    // Paths and aliases are added together, keeping the two lists aligned for the
                    // attachment loop.
                    aliases.add(DLCDownloader.this.aliases[i]);
                  } else {
                    errorOccurred = true;
                    if(DLCDownloader.this.cancelled) {
                      // Returning inside the try still runs the finally block, so the client is
                      // shut down, the failure toast shown and saved files reported.
                      return;
                    }

                    if(DLCDownloader.this.aborted) {
                      return;
                    }
                  }
                } else {
                  errorOccurred = true;
                }
              } else {
                errorOccurred = true;
              }
            } catch (Exception e) {
              errorOccurred = true;
            }
          }
        } finally {
          httpClient.getConnectionManager().shutdown();
          if(errorOccurred) {
            // The failure toast also finishes the activity, but files saved before the failure are
            // still reported below.
            DLCDownloader.this.showFailure();
          }

          if(!mountPoints.isEmpty()) {
            List attachments = new ArrayList();
            for(int i = 0; i < aliases.size(); ++i) {
              ItemAttachment attachment = new ItemAttachment();
              attachment.setAlias((String)aliases.get(i));
              attachment.setPath((String)mountPoints.get(i));
              attachments.add(attachment);
            }

            // Message code 1015 carries the list of alias and path attachments to WiGame's
            // handler.
            Message message = Message.obtain(WiGame.getHandler(), 1015, attachments);
            WiGame.getHandler().sendMessage(message);
            // Only the first successfully saved alias is used after download.
            final String alias = (String)aliases.get(0);
            DLCDownloader.this.runOnUiThread(new Runnable() {
              public void run() {
                if(DLCDownloader.this.useAfterDownload) {
                  String cached = FileUtils.lookupPath(alias);
                  if(FileUtils.exists(alias)) {
                    WiGame.useDlc(cached, alias, StoreItem.parse(FileUtils.readFile(alias)));
                  }
                }

              }
            });
          }

          DLCDownloader.this.runOnUiThread(new Runnable() {
            public void run() {
              DLCDownloader.this.finish();
            }
          });
        }
      }
    };
    thread.setDaemon(true);
    thread.setName("Blob Download Thread");
    thread.setPriority(Thread.MIN_PRIORITY);
    thread.start();
  }

}
