/*
 * Runs a started Android service that downloads files one at a time through a Fetch instance,
 * mirrors each download's state into a Room-style DAO, and shows progress in a foreground
 * notification. Each start intent carries a DownloadRequest; startDownload turns it into a Fetch
 * Request, appends it to a queue, and enqueueRequest hands Fetch the next item only when none is
 * active. The shared fetchListener reacts to Fetch callbacks by updating the stored state, the
 * notification and an EventBus event. Completion, error or cancellation clears isDownloading and
 * pulls the next item. When the queue is exhausted the service stops itself.
 */
package com.ralbedor.thedailywheel.offline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.ui.MandalaApplication;
import com.ralbedor.thedailywheel.messaging.model.DownloadEvent;
import com.ralbedor.thedailywheel.offline.db.DownloadRequest;
import com.ralbedor.thedailywheel.offline.db.DownloadsDao;
import com.ralbedor.thedailywheel.util.S3Utils;
import com.ralbedor.thedailywheel.util.S3Utils.Constants;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.EnqueueAction;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds all queue state in memory, so the queue lasts only as long as this service instance.
 */
public class FileDownloadService extends Service {

    /**
     * Request code for the "all downloads complete" PendingIntent; it is post-incremented on each
     * use, so 525, then 526, and so on, and each completion notification keeps its own intent.
     */
    private static int ALL_DOWNLOADS_COMPLETE = 525;

    private static final String TAG = "FileDownloadService";

    /**
     * Fetch instance obtained in onCreate and closed in onDestroy.
     */
    Fetch fetch;
    private NotificationManager notificationManager;
    /**
     * Queue of Fetch requests in arrival order; items are only appended, never removed, and
     * currentDownloadIndex marks how far it has been consumed.
     */
    List<Request> downloadRequestObjectList;
    /**
     * Maps the Fetch request id, which is also used as the notification id and the Download id in
     * callbacks, back to the caller's DownloadRequest.
     */
    SparseArray<DownloadRequest> downloadRequestArray;
    /**
     * Fetch ids of finished downloads; only checked for being non-empty when the queue runs out.
     */
    SparseIntArray completedDownloads;
    DownloadsDao downloadsDao;
    /**
     * isDownloading is true while one request is handed to Fetch and not yet finished;
     * isAttachedListener ensures fetchListener is added only once.
     */
    boolean isDownloading, isAttachedListener;
    /**
     * Index of the last request taken from the queue; -1 means none yet. With two queued requests
     * it becomes 0, then 1, and at 1 the queue counts as exhausted.
     */
    int currentDownloadIndex = -1;

    private NotificationCompat.Builder notificationBuilder;

    private final String DOWNLOAD_NOTIFICATION_CHANNEL_ID = "mandala_offline_download";

    private final String GROUP_KEY_MANDALA_DOWNLOADS
            = "com.ralbedor.thedailywheel.MANDALA_DOWNLOADS";

    @Override
    public void onCreate() {
        super.onCreate();
        fetch = S3Utils.getFetchObject(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        downloadsDao = ((MandalaApplication) getApplication()).getMandalaDatabase().downloadsDao();
        downloadRequestObjectList = new ArrayList<>();
        downloadRequestArray = new SparseArray<>();
        completedDownloads = new SparseIntArray();
        Crashlytics.log("Service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            DownloadRequest downloadRequest = intent.getParcelableExtra("downloadRequest");
            // The intent is expected to carry a parcelable "downloadRequest" extra.
            Crashlytics.log("Download request " + downloadRequest.toString());
            startDownload(downloadRequest);
        } else {
            Crashlytics.log("Intent is null");
        }
        // START_REDELIVER_INTENT makes the system redeliver the last intent if the process is
        // killed, so an interrupted request is started again.
        return START_REDELIVER_INTENT;
    }

    /**
     * Builds a high-priority Fetch request for any network that replaces an existing entry for the
     * same request. It registers the request in both collections before possibly starting the
     * queue, because enqueueRequest reads the request back by index and id.
     */
    void startDownload(DownloadRequest downloadRequest) {
        File file = S3Utils.createFile(downloadRequest.getDownloadPath());
        final Request request = new Request(downloadRequest.getDownloadUrl(), file.getAbsolutePath());
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);
        request.setEnqueueAction(EnqueueAction.REPLACE_EXISTING);
        // Keyed by the id Fetch computes for the request; the listener callbacks look the
        // DownloadRequest up with download.getId(), which matches this key.
        downloadRequestArray.put(request.getId(), downloadRequest);
        downloadRequestObjectList.add(request);
        // If a download is already running, the new request just waits in the list until a
        // finishing callback calls enqueueRequest.
        if (!isDownloading) {
            enqueueRequest(null);
        }
    }

    /**
     * Advances the queue by one: it takes the next unconsumed request and hands it to Fetch, or,
     * if none remain, optionally posts a completion notification and stops the service.
     * downloadName is non-null only when called from onCompleted.
     */
    void enqueueRequest(String downloadName) {
        // Example: with 3 queued requests and currentDownloadIndex 1, the condition 1 < 2 holds,
        // so the index becomes 2 and the third request is sent.
        if (currentDownloadIndex < downloadRequestObjectList.size() - 1) {
            Request request = downloadRequestObjectList.get(++currentDownloadIndex);
            DownloadRequest downloadRequest = downloadRequestArray.get(request.getId());
            isDownloading = true;

            // Fetch answers asynchronously; the success lambda receives the accepted request and
            // the error lambda receives a Fetch Error.
            this.fetch.enqueue(request, updatedRequest -> {
                // The stored downloadId is later used by removeOrDeleteRequest to find this
                // download among Fetch's downloads. The DAO insert runs on a fresh background
                // executor so the database is not touched on the calling thread.
                downloadRequest.setDownloadId(updatedRequest.getId());
                Executors.newSingleThreadExecutor().execute(() -> downloadsDao.insertAll(downloadRequest));

                // The listener is attached after the first accepted request and stays attached
                // until onDestroy. The flag stops later requests from adding it again and
                // receiving each callback twice.
                if (!isAttachedListener) {
                    isAttachedListener = true;
                    this.fetch.addListener(fetchListener, true, true);
                }

            }, error -> {
                Throwable throwable = error.getThrowable();
                // This message means Fetch's own store already has a record for the same target
                // file; deleting that id clears the record so the file path can be used again.
                if (throwable != null && throwable.getMessage() != null
                        && throwable.getMessage().contains("UNIQUE constraint failed: requests._file")) {
                    throwable.printStackTrace();
                    this.fetch.delete(request.getId());
                }
                // The rejected request is passed over and the queue moves on.
                isDownloading = false;
                enqueueRequest(null);
            });
        } else {

            /**Show download complete only if a download has completed*/
            if (completedDownloads.size() != 0 && downloadName != null) {
                // Tapping the summary notification opens DownloadsActivity, reusing an existing
                // instance on top of the stack.
                Intent notificationIntent = new Intent(this, DownloadsActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, ALL_DOWNLOADS_COMPLETE++, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The summary uses a time-based id so it does not replace any per-download
                // notification, which use Fetch ids.
                int notificationId = (int) SystemClock.uptimeMillis();
                NotificationCompat.Builder downloadProgressBuilder = getNotificationBuilder(ALL_DOWNLOADS_COMPLETE);
                downloadProgressBuilder.setContentTitle(getResources().getString(R.string.download_completed, downloadName))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)
                        .setOngoing(false);
                // Passing false keeps this summary from becoming the foreground notification.
                updateNotification(notificationId, downloadProgressBuilder, false);
            }
            // The one-second delay lets the last notification and the posted DAO writes be issued
            // before the service stops.
            new Handler().postDelayed(this::stopSelf, 1000L);
        }
    }

    /**
     * Looks up Fetch's downloads asynchronously and, for the one whose id equals the stored
     * downloadId, either deletes it (record and file) or removes it (record only, file kept).
     */
    private void removeOrDeleteRequest(DownloadRequest downloadRequest, boolean deleteDownloadRequest) {
        if (this.fetch != null) {
            fetch.getDownloads(downloads -> {
                for (Download download : downloads) {
                    if (download.getId() == downloadRequest.getDownloadId()) {
                        if (deleteDownloadRequest) {
                            fetch.delete(download.getId());
                        } else {
                            fetch.remove(download.getId());
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows a determinate bar out of 100 using Fetch's percentage, e.g. 37 shows as 37 percent.
     * Passing true makes this the foreground notification.
     */
    void updateProgress(int notificationId, int progress) {
        NotificationCompat.Builder downloadProgressBuilder = getNotificationBuilder(notificationId);
        downloadProgressBuilder.setProgress(100, progress, false);
        updateNotification(notificationId, downloadProgressBuilder, true);
    }

    /**
     * Returns one builder shared by every download. The pause and cancel actions are created only
     * on first use with that first id, so updateStatus clears and re-adds actions when the id must
     * change.
     */
    private NotificationCompat.Builder getNotificationBuilder(int notificationId) {
        if (notificationBuilder != null) {
            return notificationBuilder.setGroup(GROUP_KEY_MANDALA_DOWNLOADS);
        }

        PendingIntent pauseAction = getPauseAction(notificationId);
        PendingIntent cancelAction = getCancelAction(notificationId);

        notificationBuilder = new NotificationCompat.Builder(this,
                DOWNLOAD_NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.notify_icon)
                .setAutoCancel(false)
                .setContentTitle("Mandala")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setColor(ContextCompat.getColor(this, R.color.primary_color))
                .addAction(R.drawable.ic_pause, getString(R.string.pause), pauseAction)
                .addAction(R.drawable.ic_cancel, getString(R.string.str_cancel), cancelAction)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.about_mandala));
        return notificationBuilder;
    }

    /**
     * Restyles the shared builder for the given status, then stores the status (or deletes the row
     * on error or cancel), posts an EventBus event, and re-posts the notification under the
     * download's id.
     */
    void updateStatus(int notificationId, int mediaId, String status, String downloadName) {
        NotificationCompat.Builder downloadProgressBuilder = getNotificationBuilder(notificationId);
        // For WAITING and WAITING_FOR_NETWORK the existing actions are kept, and the indeterminate
        // flag means the 40 and 60 values are not shown as a fill level.
        if (status.equals(Constants.WAITING)) {
            downloadProgressBuilder.setContentTitle(getResources().getString(R.string.loading) + " - " + downloadName)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setProgress(100, 40, true);
        } else if (status.equals(Constants.PAUSED)) {
            // Actions are cleared before adding new ones so that a pause button becomes resume and
            // buttons are not duplicated on the reused builder.
            downloadProgressBuilder.mActions.clear();
            PendingIntent resumeAction = getResumeAction(notificationId);
            PendingIntent cancelAction = getCancelAction(notificationId);
            downloadProgressBuilder
                    .setContentTitle(getResources().getString(R.string.paused) + " - " + downloadName)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setOngoing(true)
                    .setProgress(0, 0, false)
                    .addAction(R.drawable.ic_resume, getString(R.string.resume), resumeAction)
                    .addAction(R.drawable.ic_cancel, getString(R.string.str_cancel), cancelAction);
        } else if (status.equals(Constants.IN_PROGRESS)) {
            downloadProgressBuilder.mActions.clear();
            PendingIntent pauseAction = getPauseAction(notificationId);
            PendingIntent cancelAction = getCancelAction(notificationId);
            downloadProgressBuilder
                    .setContentTitle(getResources().getString(R.string.str_downloading) + " - " + downloadName)
                    .setOngoing(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setProgress(100, 20, true)
                    .addAction(R.drawable.ic_pause, getString(R.string.pause), pauseAction)
                    .addAction(R.drawable.ic_cancel, getString(R.string.str_cancel), cancelAction);
        } else if (status.equals(Constants.WAITING_FOR_NETWORK)) {
            downloadProgressBuilder
                    .setContentTitle(getResources().getString(R.string.waiting_for_network) + " - " + downloadName)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setProgress(100, 60, true);
        } else if (status.equals(Constants.CANCELED)) {
            downloadProgressBuilder.mActions.clear();
            downloadProgressBuilder
                    .setContentTitle(getResources().getString(R.string.canceled) + " - " + downloadName)
                    .setOngoing(false)
                    .setSmallIcon(R.drawable.notify_icon)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setProgress(0, 0, false);
        } else if (status.equals(Constants.COMPLETED)) {
            downloadProgressBuilder.mActions.clear();
            downloadProgressBuilder
                    .setContentTitle("Download complete" + " - " + downloadName)
                    .setOngoing(false)
                    .setSmallIcon(R.drawable.notify_icon)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setProgress(0, 0, false);
        } else {
            // Any status not matched above, including ERROR, is shown as a failed download.
            downloadProgressBuilder.mActions.clear();
            downloadProgressBuilder
                    .setContentTitle(getResources().getString(R.string.failed_to_download) + " - " + downloadName)
                    .setOngoing(false)
                    .setSmallIcon(R.drawable.notify_icon)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setProgress(0, 0, false);
        }
        // notificationId is the Fetch id here, so it doubles as the key into downloadRequestArray.
        DownloadRequest downloadRequest = downloadRequestArray.get(notificationId);
        // Failed and canceled downloads are dropped from the database; every other status is saved
        // on the row.
        if (status.equals(Constants.ERROR) || status.equals(Constants.CANCELED)) {
            Executors.newSingleThreadExecutor().execute(() -> downloadsDao.delete(downloadRequest));
        } else {
            downloadRequest.setDownloadState(status);
            Executors.newSingleThreadExecutor().execute(() -> downloadsDao.update(downloadRequest));
        }
        // The event carries the Fetch id, the media id and the status string for any EventBus
        // subscriber.
        postDownloadStatus(notificationId, mediaId, status);
        updateNotification(notificationId, downloadProgressBuilder, true);
    }

    private void postDownloadStatus(int notificationId, int mediaId, String status) {
        EventBus.getDefault().post(new DownloadEvent(notificationId, mediaId, status));
    }

    private PendingIntent getPauseAction(int downloadId) {
        Intent pauseIntent = new Intent(this, NotificationActionReceiver.class);
        pauseIntent.setAction("com.ralbedor.thedailywheel.pause");
        pauseIntent.putExtra("downloadId", downloadId);
        // The request code is fixed per action, so with FLAG_UPDATE_CURRENT a newer pause intent
        // rewrites the downloadId extra seen by earlier pause PendingIntents.
        return PendingIntent.getBroadcast(this, 485, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getCancelAction(int downloadId) {
        Intent cancelIntent = new Intent(this, NotificationActionReceiver.class);
        cancelIntent.setAction("com.ralbedor.thedailywheel.cancel");
        cancelIntent.putExtra("downloadId", downloadId);
        return PendingIntent.getBroadcast(this, 487, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getResumeAction(int downloadId) {
        Intent resumeIntent = new Intent(this, NotificationActionReceiver.class);
        resumeIntent.setAction("com.ralbedor.thedailywheel.resume");
        resumeIntent.putExtra("downloadId", downloadId);
        return PendingIntent.getBroadcast(this, 486, resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Ensures the channel exists before building, since on Android O and later a notification on
     * an unknown channel is not shown.
     */
    private void updateNotification(int notificationId, NotificationCompat.Builder builder, boolean setOngoing) {
        if (notificationManager != null) {
            registerNotificationChannel(notificationManager);
            Notification buildNotification = builder.build();
            // startForeground with the same id promotes the service to the foreground, so this
            // progress notification cannot be swiped away while downloading.
            if (setOngoing) {
                startForeground(notificationId, buildNotification);
            }
            notificationManager.notify(notificationId, buildNotification);
        }
    }

    /**
     * Creates the low-importance download channel once; Android keeps a channel's settings after
     * creation, so later edits here take effect only on fresh installs or after the channel is
     * deleted.
     */
    private void registerNotificationChannel(NotificationManager notificationManager) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(DOWNLOAD_NOTIFICATION_CHANNEL_ID);
            if (notificationChannel == null) {
                AudioAttributes.Builder attributes = new AudioAttributes.Builder();
                attributes.setUsage(AudioAttributes.USAGE_NOTIFICATION);
                notificationChannel = new NotificationChannel(DOWNLOAD_NOTIFICATION_CHANNEL_ID,
                        "Mandala Offline Download", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription("Shows the current status of active downloads in queue fashion (recommended)");
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(false);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attributes.build());
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Detaching the listener before closing Fetch stops callbacks from reaching a destroyed
        // service.
        if (this.fetch != null) {
            this.fetch.removeListener(fetchListener);
            this.fetch.close();
        }
        super.onDestroy();
    }

    /**
     * Receives Fetch events for downloads; each handler that matters looks up the DownloadRequest
     * by Fetch id, sets its state, writes it in the background and refreshes the notification.
     */
    FetchListener fetchListener = new FetchListener() {
        @Override
        public void onDeleted(@NonNull Download download) {
            Log.d(TAG, "onDeleted: ");
        }

        @Override
        public void onRemoved(@NonNull Download download) {
            Log.d(TAG, "onRemoved: ");
        }

        @Override
        public void onCancelled(@NonNull Download download) {
            Log.d(TAG, "onCancelled: ");
            // Cancellation is reached through the cancel action handled by
            // NotificationActionReceiver. The Fetch entry and file are deleted, and the queue
            // moves to the next request.
            DownloadRequest downloadRequest = downloadRequestArray.get(download.getId());
            downloadRequest.setDownloadState(Constants.CANCELED);
            Executors.newSingleThreadExecutor().execute(() -> downloadsDao.update(downloadRequest));
            updateStatus(download.getId(), downloadRequest.getMediaId(), Constants.CANCELED, downloadRequest.getDownloadName());
            removeOrDeleteRequest(downloadRequest, true);
            isDownloading = false;
            enqueueRequest(null);
        }

        @Override
        public void onResumed(@NonNull Download download) {
            Log.d(TAG, "onResumed: ");
        }

        @Override
        public void onPaused(@NonNull Download download) {
            Log.d(TAG, "onPaused: ");
            // Pausing does not clear isDownloading, so no new request starts until this one
            // finishes, fails or is canceled.
            DownloadRequest downloadRequest = downloadRequestArray.get(download.getId());
            downloadRequest.setDownloadState(Constants.PAUSED);
            Executors.newSingleThreadExecutor().execute(() -> downloadsDao.update(downloadRequest));
            updateStatus(download.getId(), downloadRequest.getMediaId(), Constants.PAUSED, downloadRequest.getDownloadName());
        }

        @Override
        public void onProgress(@NonNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {

            Log.d(TAG, "onProgress: etaInMilliSeconds " + S3Utils.getETAString(FileDownloadService.this, etaInMilliSeconds));
            Log.d(TAG, "onProgress: downloadedBytesPerSecond " + S3Utils.getDownloadSpeedString(FileDownloadService.this, downloadedBytesPerSecond));
            // Fetch reports progress as a percentage from 0 to 100.
            int progress = download.getProgress();
            Log.d(TAG, "onProgress: progress " + progress);

            // The row is written on every progress tick, so the stored state stays IN_PROGRESS
            // while the bar moves.
            DownloadRequest downloadRequest = downloadRequestArray.get(download.getId());
            downloadRequest.setDownloadState(Constants.IN_PROGRESS);
            Executors.newSingleThreadExecutor().execute(() -> downloadsDao.update(downloadRequest));

            updateProgress(download.getId(), progress);

        }

        @Override
        public void onStarted(@NonNull Download download, @NonNull List<? extends DownloadBlock> list, int i) {
            Log.d(TAG, "onStarted: " + i);
            Log.d(TAG, "onStarted: " + download.toString());

            // On start the notification switches to the downloading title with pause and cancel
            // actions bound to this download's id.
            DownloadRequest downloadRequest = downloadRequestArray.get(download.getId());

            downloadRequest.setDownloadState(Constants.IN_PROGRESS);
            Executors.newSingleThreadExecutor().execute(() -> downloadsDao.update(downloadRequest));

            updateStatus(download.getId(), downloadRequest.getMediaId(), Constants.IN_PROGRESS, downloadRequest.getDownloadName());
        }

        @Override
        public void onDownloadBlockUpdated(@NonNull Download download, @NonNull DownloadBlock downloadBlock, int i) {
            Log.d(TAG, "onDownloadBlockUpdated: " + i);
        }

        @Override
        public void onError(@NonNull Download download, @NonNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
            Log.d(TAG, "onError: ");
            if (throwable != null) throwable.printStackTrace();
            DownloadRequest downloadRequest = downloadRequestArray.get(download.getId());
            downloadRequest.setDownloadState(Constants.ERROR);
            Executors.newSingleThreadExecutor().execute(() -> downloadsDao.update(downloadRequest));
            updateStatus(download.getId(), downloadRequest.getMediaId(), Constants.ERROR, downloadRequest.getDownloadName());
            // The file and the Fetch record of a failed download are deleted before the next
            // request is taken.
            removeOrDeleteRequest(downloadRequest, true);
            isDownloading = false;
            enqueueRequest(null);
        }

        @Override
        public void onCompleted(@NonNull Download download) {
            Log.d(TAG, "onCompleted: " + download.toString());
            // Recording the id makes completedDownloads non-empty, which lets enqueueRequest show
            // the summary notification once the queue ends.
            completedDownloads.put(download.getId(), download.getId());
            DownloadRequest downloadRequest = downloadRequestArray.get(download.getId());
            downloadRequest.setDownloadState(Constants.COMPLETED);
            // remove rather than delete, so the downloaded file stays on disk while Fetch forgets
            // the entry.
            removeOrDeleteRequest(downloadRequest, false);
            Executors.newSingleThreadExecutor().execute(() -> downloadsDao.update(downloadRequest));
            updateStatus(download.getId(), downloadRequest.getMediaId(), Constants.COMPLETED, downloadRequest.getDownloadName());
            isDownloading = false;
            // Passing the name lets the summary notification title the last finished download if
            // the queue is now empty.
            enqueueRequest(downloadRequest.getDownloadName());
        }

        @Override
        public void onWaitingNetwork(@NonNull Download download) {
            Log.d(TAG, "onWaitingNetwork: ");
            // Stored and shown as WAITING, not WAITING_FOR_NETWORK, so the loading title is used.
            DownloadRequest downloadRequest = downloadRequestArray.get(download.getId());
            downloadRequest.setDownloadState(Constants.WAITING);
            Executors.newSingleThreadExecutor().execute(() -> downloadsDao.update(downloadRequest));
            updateStatus(download.getId(), downloadRequest.getMediaId(), Constants.WAITING, downloadRequest.getDownloadName());
        }

        @Override
        public void onQueued(@NonNull Download download, boolean b) {
            Log.d(TAG, "onQueued: " + b);
        }

        @Override
        public void onAdded(@NonNull Download download) {
            Log.d(TAG, "onAdded: " + download.toString());
        }
    };

}
