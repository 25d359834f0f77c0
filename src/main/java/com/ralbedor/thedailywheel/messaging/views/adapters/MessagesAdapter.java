/*
 * Renders a room's chat messages, choosing the own-message or other-sender layout per row, and
 * routes taps on the reply button, the quoted parent and the image to a listener. Each bind fills
 * the sender label, relative time, text with mention highlights, an optional quoted parent found
 * by id in conversationMap, the avatar and an optional image. The current user's id is read from
 * shared preferences once at construction and compared with each senderId to pick layout, label
 * and avatar. selectedItemPos, set through toggleSelection, makes the matching row blink when it
 * is next bound.
 */
package com.ralbedor.thedailywheel.messaging.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.customviews.CircleImageView;
import com.ralbedor.thedailywheel.messaging.data.SharedPreferenceHelper;
import com.ralbedor.thedailywheel.messaging.data.StaticConfig;
import com.ralbedor.thedailywheel.messaging.model.Message;
import com.ralbedor.thedailywheel.messaging.model.RoomMember;
import com.ralbedor.thedailywheel.util.BlurTransformation;
import com.ralbedor.thedailywheel.util.RoundedTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageViewHolder> {
    private static final String TAG = "MessagesAdapter";
    /**
     * Positions in this list are the adapter positions used by binding and by every click handler.
     */
    private ArrayList<Message> conversationList;
    /**
     * Message id to message, read only to find the parent of a reply.
     */
    private HashMap<String, Message> conversationMap;
    private Context context;
    private String userId;
    private String userAvatar;
    /**
     * Sender id to avatar URL; updateAvatars writes into this same map.
     */
    private HashMap<String, String> avatarsMap;
    /**
     * When true every row uses the own-message layout and the reply button is hidden.
     */
    private boolean isOnlyReplies;
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onReplyClick(Message message);

        void onRepliedMessageClick(int position);

        void onImageAttachmentClick(String imageUrl);
    }

    private ArrayList<RoomMember> membersList;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedItemPos = -1;

    public MessagesAdapter(Context context, ArrayList<RoomMember> membersList, ArrayList<Message> conversationList, HashMap<String, Message> conversationMap, HashMap<String, String> avatarsMap, boolean isOnlyReplies, ItemClickListener listener) {
        this.context = context;
        this.membersList = membersList;
        this.conversationList = conversationList;
        this.conversationMap = conversationMap;

        this.avatarsMap = avatarsMap;
        this.isOnlyReplies = isOnlyReplies;
        this.listener = listener;
        // The stored int id, default 0, is turned into a string so it can be compared with
        // message.senderId, e.g. 42 becomes "42".
        this.userId = String.valueOf(context.getSharedPreferences("MANDALA KIT", Context.MODE_PRIVATE).getInt("user_ref_no", 0));
        // When non-null this avatar wins over avatarsMap for the user's own messages.
        this.userAvatar = SharedPreferenceHelper.getInstance(context).getUserInfo().avatar;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType; any other value falls through to the own-message
        // layout.
        if (viewType == StaticConfig.VIEW_TYPE_FRIEND_MESSAGE) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_message_friend, parent, false);
            return new MessageViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_message_user, parent, false);
            return new MessageViewHolder(itemView);
        }

    }


    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {

        final int pos = holder.getAdapterPosition();

        // The first row gets 10 px of top padding instead of 8; both branches set padding because
        // holders are recycled.
        if (pos == 0) {
            holder.layoutMain.setPadding(0, 10, 0, 8);
        } else {
            holder.layoutMain.setPadding(0, 8, 0, 8);
        }

        Message message = conversationList.get(pos);
        // Formats the timestamp relative to now at minute resolution, switching to an absolute
        // date once it is more than a week old.
        String date = DateUtils.getRelativeDateTimeString(context, message.timestamp, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();

        // senderId must be non-null, as equals is called on it.
        if (message.senderId.equals(userId)) {
            holder.textSender.setText(context.getString(R.string.str_you));
        } else {
            holder.textSender.setText(message.senderName);
        }
        holder.textTime.setText(date);
        if (!TextUtils.isEmpty(message.text)) {
            SpannableString spannableMessage = new SpannableString(message.text);
            // For each member whose id occurs anywhere inside mentionId, the first occurrence of
            // that member's name in the text is coloured.
            if (message.mentionId != null && !message.mentionId.isEmpty()) {
                // Check for matching user id and highlight the mentions
                for (RoomMember roomMember : membersList) {
                    if (message.mentionId.contains(roomMember.id)) {
                        int start = message.text.indexOf(roomMember.name);
                        if (start != -1) {
                            // The span starts one character before the name to cover the "@",
                            // clamped at 0; e.g. in "hi @Sam" the name starts at 4, so indices 3
                            // to 7 are coloured.
                            spannableMessage.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_color)), Math.max(0, start - 1), start + roomMember.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            Log.d(TAG, "onBindViewHolder: Invalid mention");
                        }
                    } else {
                        Log.d(TAG, "onBindViewHolder: Mentioned user not found");
                    }
                }

            } else {
                Log.d(TAG, "onBindViewHolder: No mentionId");
            }
            // Visibility is set on both branches because a recycled holder may carry the previous
            // row's state.
            holder.txtContent.setVisibility(View.VISIBLE);
            holder.txtContent.setText(spannableMessage);
        } else {
            holder.txtContent.setVisibility(View.GONE);
        }

        holder.highlightView(pos);

        if (message.replyToMessageId != null && !TextUtils.isEmpty(message.replyToMessageId)) {
            // If the parent is not in the map the quote block is hidden rather than left from a
            // recycled row.
            Message parentMessage = conversationMap.get(message.replyToMessageId);
            if (parentMessage != null) {
                holder.layoutReplyingTo.setVisibility(View.VISIBLE);

                // The parent's text must be non-null.
                if (parentMessage.text.isEmpty()) {
                    holder.textParentMessagePost.setVisibility(View.GONE);
                } else {
                    holder.textParentMessagePost.setVisibility(View.VISIBLE);
                    holder.textParentMessagePost.setText(parentMessage.text);
                }
                holder.textParentMessageSender.setText(parentMessage.senderName);

                if (parentMessage.attachment != null) {
                    // Loads into the holder's Target, which shrinks the bitmap to 160 px wide
                    // before showing it.
                    holder.picasso.load(parentMessage.attachment).transform(new RoundedTransformation(16, 0)).into(holder.parentMessageTarget);
                    holder.imageParentMessagePost.setVisibility(View.VISIBLE);
                } else {
                    holder.imageParentMessagePost.setVisibility(View.GONE);
                }
            } else {
                holder.layoutReplyingTo.setVisibility(View.GONE);
            }
        } else {
            holder.layoutReplyingTo.setVisibility(View.GONE);
        }

        // The sender's own rows prefer the stored user avatar and fall back to the map; other rows
        // use the map only.
        if (message.senderId.equals(userId)) { //user is the sender of this message, show current avatar
            if (userAvatar != null) {
                holder.picasso.load(userAvatar).placeholder(R.drawable.profile_placeholder).error(R.drawable.profile_placeholder).into(holder.avatar);
            } else {
                holder.picasso.load(avatarsMap.get(message.senderId)).placeholder(R.drawable.profile_placeholder).error(R.drawable.profile_placeholder).into(holder.avatar);
            }
        } else {
            holder.picasso.load(avatarsMap.get(message.senderId)).placeholder(R.drawable.profile_placeholder).error(R.drawable.profile_placeholder).into(holder.avatar);

        }


        if (message.attachment != null) {

            // Loads in two passes: first a blurred, rounded 400x400 centre crop, then on success
            // the same URL again fitted to the view and rounded but not blurred, so the blurred
            // version acts as a preview.
            holder.picasso.load(message.attachment).
                    placeholder(R.drawable.progress_animation)
                    .resize(400, 400)
                    .centerCrop()
                    .transform(new BlurTransformation(context))
                    .transform(new RoundedTransformation(16, 0))
                    .into(holder.imagePost, new Callback() {
                        @Override
                        public void onSuccess() {
                            Picasso.with(context).
                                    load(message.attachment)
                                    .placeholder(R.drawable.progress_animation)
                                    .fit()
                                    .centerCrop()
                                    .transform(new RoundedTransformation(16, 0))
                                    .into(holder.imagePost);
                        }

                        @Override
                        public void onError() {

                        }
                    });

            holder.imagePost.setVisibility(View.VISIBLE);
        } else {
            holder.imagePost.setVisibility(View.GONE);
        }


        if (isOnlyReplies) {
            holder.layoutReplyButton.setVisibility(View.GONE);
        } else {
            holder.layoutReplyButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return conversationList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // In replies-only mode every row gets the own-message type regardless of sender.
        if (!isOnlyReplies) {
            return conversationList.get(position).senderId.equals(userId) ? StaticConfig.VIEW_TYPE_USER_MESSAGE : StaticConfig.VIEW_TYPE_FRIEND_MESSAGE;
        } else {
            return StaticConfig.VIEW_TYPE_USER_MESSAGE;
        }
    }


    class MessageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imagePost, imageParentMessagePost;
        private CircleImageView avatar;
        private TextView textSender, txtContent, textTime, textParentMessagePost, textParentMessageSender;
        private RelativeLayout layoutMain, layoutReplyButton, layoutReplyingTo;
        private View highlightView;
        private Target parentMessageTarget;
        /**
         * Each holder takes its own Picasso reference from the context at creation.
         */
        private Picasso picasso = Picasso.with(context);

        MessageViewHolder(final View itemView) {
            super(itemView);
            highlightView = itemView.findViewById(R.id.highlight_view);
            layoutMain = itemView.findViewById(R.id.layout_main);
            layoutReplyingTo = itemView.findViewById(R.id.layout_reply_parent);
            layoutReplyButton = itemView.findViewById(R.id.layout_reply_button);
            textParentMessageSender = itemView.findViewById(R.id.text_parent_message_sender);
            textParentMessagePost = itemView.findViewById(R.id.text_parent_message_post);
            txtContent = itemView.findViewById(R.id.text_message);
            textSender = itemView.findViewById(R.id.text_sender);
            textTime = itemView.findViewById(R.id.text_time);
            avatar = itemView.findViewById(R.id.image_sender);
            imagePost = itemView.findViewById(R.id.image_post);
            imageParentMessagePost = itemView.findViewById(R.id.image_parent_message_post);
            // Hands the message at the holder's current position to the listener.
            layoutReplyButton.setOnClickListener(view -> {
                final int positionClicked = getAdapterPosition();
                Message clickedMessage = conversationList.get(positionClicked);
                listener.onReplyClick(clickedMessage);

            });

            // Searches the list in order for the parent's key; if none matches, index stays equal
            // to the list size, one past the last row, e.g. 20 for 20 messages, and the listener
            // must handle that value. messageKey must be non-null for every message scanned.
            layoutReplyingTo.setOnClickListener(view -> {
                int positionClicked = getAdapterPosition();
                Message message = conversationList.get(positionClicked);
                String parentMessageId = message.replyToMessageId;
                int index = conversationList.size();
                for (int i = 0; i < conversationList.size(); i++) {
                    if (conversationList.get(i).messageKey.equals(parentMessageId)) {
                        index = i;
                        break;
                    }
                }
                listener.onRepliedMessageClick(index);
            });

            // Only a non-empty attachment URL is reported.
            imagePost.setOnClickListener(view -> {
                int positionClicked = getAdapterPosition();
                Message message = conversationList.get(positionClicked);
                String imageUrl = message.attachment;
                if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                    listener.onImageAttachmentClick(imageUrl);
                }
            });

            // Kept in a field so one Target per holder serves every parent-image load; failure and
            // prepare do nothing, so the view keeps whatever it showed before.
            parentMessageTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    imageParentMessagePost.setImageBitmap(resize(bitmap));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
        }

        /**
         * Blinks the overlay only when this row's position equals selectedItemPos; -1 never
         * matches, and every other row hides the overlay in case it was recycled.
         */
        void highlightView(int position) {
            if (selectedItemPos == position && position != -1) {
                // The overlay is sized from the row's last measured height, less 13 px.
                int height = itemView.getMeasuredHeight() - 13;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                highlightView.setLayoutParams(params);

                // Fades 0 to 1 over 500 ms after a 20 ms delay, then repeats once in reverse, so
                // the overlay fades in and out and is hidden when the animation ends.
                AlphaAnimation blinkAnimation = new AlphaAnimation(0.0F, 1.0F);
                blinkAnimation.setDuration(500);
                blinkAnimation.setStartOffset(20);
                blinkAnimation.setRepeatMode(Animation.REVERSE);
                blinkAnimation.setRepeatCount(1);
                blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        highlightView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        highlightView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                highlightView.startAnimation(blinkAnimation);
            } else {
                highlightView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Scales to a fixed width of 160 px keeping the aspect ratio, e.g. 800x600 gives ratio 1.333
     * and height 120.
     */
    private static Bitmap resize(Bitmap bitmap) {
        float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        int width = 160;
        int height = (int) (width / aspectRatio);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Only stores the position; the row blinks when it is next bound, and it blinks again on every
     * later bind until the position is changed.
     */
    public void toggleSelection(int pos) {
        selectedItemPos = pos;
    }

    /**
     * Writes into the shared map without notifying; rows show the new avatar when they are
     * rebound.
     */
    public void updateAvatars(String userId, String newAvatar) {
        this.avatarsMap.put(userId, newAvatar);
    }

    /**
     * Affects mention highlighting only on later binds; no redraw is triggered.
     */
    public void updateMembersList(ArrayList<RoomMember> membersList) {
        this.membersList = membersList;
    }
}
