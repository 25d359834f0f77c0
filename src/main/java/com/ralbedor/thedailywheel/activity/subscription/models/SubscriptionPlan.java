/*
 * Holds the SKU, title and price text of one subscription plan as strings that are set once in the
 * constructor and only read through getters afterwards.
 */
package com.ralbedor.thedailywheel.activity.subscription.models;

public class SubscriptionPlan {

    private String planSKU;
    private String planTitle;
    private String planPrice;

    public SubscriptionPlan(String planSKU, String planTitle, String planPrice) {
        this.planSKU = planSKU;
        this.planTitle = planTitle;
        this.planPrice = planPrice;
    }

    public String getPlanSKU() {
        return planSKU;
    }

    public String getPlanTitle() {
        return planTitle;
    }

    public String getPlanPrice() {
        return planPrice;
    }
}
