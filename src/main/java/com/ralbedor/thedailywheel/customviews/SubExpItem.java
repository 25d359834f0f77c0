package com.ralbedor.thedailywheel.customviews;

/**
 * A child row of the drawer's expandable list.
 */
public class SubExpItem {
}
