/*
 * Shows subscription plans as rows with a title, a price and a background colour picked by
 * position. A row tap passes its adapter position to the ItemClickListener the host supplies,
 * which looks the plan up in the same list.
 */
package com.ralbedor.thedailywheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.subscription.models.SubscriptionPlan;

import java.util.ArrayList;
import java.util.List;

public class SkuListAdapter extends RecyclerView.Adapter<SkuListAdapter.ItemHolder> {

    private Context context;
    /**
     * The empty list is replaced by the constructor's argument, which the adapter keeps as given.
     */
    List<SubscriptionPlan> PLANS_SKU = new ArrayList<>();
    private ItemClickListener clickListener;

    public SkuListAdapter(Context context, List<SubscriptionPlan> list, ItemClickListener clickListener) {
        this.context = context;
        this.PLANS_SKU = list;
        this.clickListener = clickListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_subscription_plans, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // The holder's adapter position is used for both the plan lookup and the colour choice.
        int holderPos = holder.getAdapterPosition();
        holder.textPlanTitle.setText(PLANS_SKU.get(holderPos).getPlanTitle());
        holder.textPlanPrice.setText(PLANS_SKU.get(holderPos).getPlanPrice());
        // Colour depends only on position: 1, 2 and 3 get sub_plan_1, sub_plan_2 and sub_plan_3,
        // and every other position, 0 included, also gets sub_plan_3. With four plans the rows
        // show sub_plan_3, sub_plan_1, sub_plan_2, sub_plan_3.
        switch (holderPos){
            case 1:
                holder.mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.sub_plan_1));
                break;
            case 2:
                holder.mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.sub_plan_2));
                break;
            case 3:
                holder.mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.sub_plan_3));
                break;
            default:
                holder.mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.sub_plan_3));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return PLANS_SKU.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainLayout;
        TextView textPlanTitle, textPlanPrice;
        ItemHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.top_layout);
            textPlanTitle = view.findViewById(R.id.text_plan_name);
            textPlanPrice = view.findViewById(R.id.text_plan_price);
            // The tap reports getAdapterPosition at click time, so it matches the row's current
            // place in PLANS_SKU.
            itemView.setOnClickListener(view1 -> clickListener.onItemClick(getAdapterPosition()));

        }


    }

    /**
     * Implemented by the host; position indexes the list passed to the constructor.
     */
    public interface ItemClickListener{
        void onItemClick(int position);
    }
}
