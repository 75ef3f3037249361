package com.nortaro.aga.common.utils;

/**
 * An amount, possibly negative, to add to one <code>Calendar</code> field.
 */
public class DateIncrement {
    /**
     * Immutable. Example: DAY_OF_MONTH with amount -7 means one week back.
     */
    private final int field;
    private final int amount;

    /**
     * @param field  A <code>Calendar</code> field, such as <code>Calendar.DAY_OF_MONTH</code>.
     * @param amount The amount to add to that field.
     */
    public DateIncrement(int field, int amount) {
        this.field = field;
        this.amount = amount;
    }

    public int getField() {
        return field;
    }

    public int getAmount() {
        return amount;
    }
}
