/*
 * Binds community posts to recycler rows, showing each post's message, time, author name, profile
 * picture and an optional attached image loaded with Picasso. A long press on the attachment opens
 * a yes/no dialog; on yes the adapter checks the storage write permission on API 23 and up and
 * hands the attachment URL to downloadFile, which queues it with the system DownloadManager. The
 * context field is shared by image loading, the dialogs and the download, and is replaced by the
 * parent's context each time a holder is created.
 */
package com.ralbedor.thedailywheel.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.vo.MyCommunityPostData;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public class CommunityPostListAdapterNew extends RecyclerView.Adapter<CommunityPostListAdapterNew.CommunityPostHolder> {

    /**
     * Backing list read on every bind and count; the adapter keeps this reference, so the owner
     * must call the notify methods after changing it.
     */
    private List<MyCommunityPostData> myCommunityPostDataList;
    /**
     * Set by the constructor and then overwritten in onCreateViewHolder; every Picasso call,
     * dialog and the DownloadManager lookup use it.
     */
    private Context mContext;
    private static final String TAG = "CommunityPostAdapter";
    /**
     * Activity that the permission request and the rationale dialog are shown on.
     */
    private Activity activity;
    /**
     * Request code passed with the storage permission request, so the activity's permission result
     * can be matched to it.
     */
    private static final int MY_STORAGE_PERMISSION = 5;

    /**
     * The context must be an Activity, or the cast throws ClassCastException; a null list throws
     * when its size is logged.
     */
    public CommunityPostListAdapterNew(Context mContext, List<MyCommunityPostData> myCommunityPostDataList) {
        this.myCommunityPostDataList = myCommunityPostDataList;
        this.mContext = mContext;
        activity = (Activity) mContext;
        Log.d(TAG, "CommunityPostListAdapterNew: "+this.myCommunityPostDataList.size());
    }

    @Override
    public CommunityPostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the constructor's context, so later binds and dialogs use the context of the
        // RecyclerView's parent.
        mContext=parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_community_post, parent, false);
        return new CommunityPostHolder(view);
    }


    /**
     * Each branch sets or clears a view because holders are reused, except the time and user name,
     * which are only written when non-empty and otherwise keep what the holder showed before.
     */
    @Override
    public void onBindViewHolder(CommunityPostHolder holder, final int position) {

        // Stored text holds Java escape sequences; unescapeJava turns, for example, a backslash
        // followed by n into a real line break before display.
        if (!TextUtils.isEmpty(myCommunityPostDataList.get(position).getMessage_text())) {
            String message = StringEscapeUtils.unescapeJava(myCommunityPostDataList.get(position).getMessage_text());
            holder.mTextMessage.setText(message);
        } else {
            // Clears text left from the post this holder showed before.
            holder.mTextMessage.setText("");
        }

        if (!TextUtils.isEmpty(myCommunityPostDataList.get(position).getTime_diff())) {
            holder.mTextTime.setText(myCommunityPostDataList.get(position).getTime_diff());
        }

        // With a URL the placeholder shows while loading and on failure; without one the
        // placeholder drawable is loaded directly so an earlier picture does not remain.
        if (!TextUtils.isEmpty(myCommunityPostDataList.get(position).getProfile_image_url())) {
            Picasso.with(mContext).load(myCommunityPostDataList.get(position).getProfile_image_url())
                    .placeholder(R.drawable.profile_placeholder).into(holder.mImageProfilePic);
        } else {
            Picasso.with(mContext).load(R.drawable.profile_placeholder).into(holder.mImageProfilePic);
        }

        if (!TextUtils.isEmpty(myCommunityPostDataList.get(position).getUser_name())) {
            holder.mTextUserName.setText(myCommunityPostDataList.get(position).getUser_name());
        }

        // The attachment view is hidden with GONE when there is no URL, so the row takes no space
        // for it.
        if (!TextUtils.isEmpty(myCommunityPostDataList.get(position).getAttachment_url())) {
            holder.mImageAttachment.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(myCommunityPostDataList.get(position).getAttachment_url())
                    .placeholder(R.drawable.placeholder).into(holder.mImageAttachment);
        } else {
            holder.mImageAttachment.setVisibility(View.GONE);
        }

        // A new listener replaces the old one on each bind; it is only reachable while the
        // attachment is visible.
        holder.mImageAttachment.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setMessage(mContext.getResources().getString(R.string.str_download));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        // Below API 23 the storage permission is granted at install, so the
                        // download starts at once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                // When the system reports the user denied before, a dialog points
                                // to the app settings instead of asking again; no download happens
                                // in this path.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                                    builder.setTitle("Request Permission Denied");
                                    builder.setMessage("Go To Settings > App Settings > Select your App > Permission > Enable Permission");
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                            .setIcon(android.R.drawable.ic_dialog_alert);
                                    builder.create().show();
                                } else {
                                    // Only asks for the permission; the download is not started
                                    // here, so the user has to long-press again once it is
                                    // granted.
                                    ActivityCompat.requestPermissions(activity, new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, MY_STORAGE_PERMISSION);
                                }
                            } else {
                                // Reads the item by its current adapter position at click time
                                // rather than the position captured at bind, so the URL matches
                                // the post now shown.
                                downloadFile(myCommunityPostDataList.get(holder.getAdapterPosition()).getAttachment_url());
                            }
                        } else {
                            downloadFile(myCommunityPostDataList.get(holder.getAdapterPosition()).getAttachment_url());
                        }
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getString(R.string.str_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
                // Returning false leaves the long click unconsumed, so other handlers on the view
                // may still run.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return myCommunityPostDataList.size();
    }

    @Override
    public long getItemId(int position) {
        // Delegates to RecyclerView's default, which returns NO_ID since stable ids are not
        // enabled.
        return super.getItemId(position);
    }

    /**
     * Looks up the row's views once per inflated layout so binds only set their contents.
     */
    static class CommunityPostHolder extends RecyclerView.ViewHolder {

        TextView mTextMessage;
        TextView mTextTime;
        ImageView mImageProfilePic;
        ImageView mImageAttachment;
        TextView mTextUserName;

        CommunityPostHolder(View view) {
            super(view);
            mTextMessage = view.findViewById(R.id.text_message);
            mTextTime = view.findViewById(R.id.text_time);
            mTextUserName = view.findViewById(R.id.mycommunity_tv_username);
            mImageProfilePic = view.findViewById(R.id.iv_profile_image);
            mImageAttachment = view.findViewById(R.id.image_attach);
        }
    }

    /**
     * The URL must parse to a URI the DownloadManager accepts; the dialog confirming the download
     * is shown right after the request is queued.
     */
    private void downloadFile(String downloadurl) {
        // Creates a Mandala folder at the root of external storage if absent, logging whether
        // mkdirs succeeded.
        File direct = new File(Environment.getExternalStorageDirectory() + "/Mandala");
        if (!direct.exists()) {
            Log.d("CommunityAdapter", "downloadFile: " + direct.mkdirs());
        }

        // DownloadManager performs the transfer in the background after enqueue returns, outside
        // the adapter's lifecycle.
        DownloadManager mgr = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(downloadurl);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);

        // Wi-Fi or mobile data are allowed, but not roaming. The target is always
        // Mandala/fileName.jpg in the public Pictures directory, as from API 29 only the standard
        // directories are accepted.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("Image")
                .setDescription("Downloading...")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "Mandala/fileName.jpg");
        mgr.enqueue(request);
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setMessage(mContext.getResources().getString(R.string.str_downloaded));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
