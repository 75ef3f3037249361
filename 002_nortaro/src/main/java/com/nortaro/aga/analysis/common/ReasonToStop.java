/*
 * Why a run ended: the user asked, it finished normally, or an exception occurred.
 */
package com.nortaro.aga.analysis.common;

public enum ReasonToStop
{
    USER_REQUEST,
    NORMAL,
    EXCEPTION;
}
