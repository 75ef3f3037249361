/*
 * Source of the current date and current time in milliseconds.
 */
package com.nortaro.aga.common.utils;

import java.util.Date;

public interface IDates {
    Date newDate();

    long currentTimeMillis();
}
