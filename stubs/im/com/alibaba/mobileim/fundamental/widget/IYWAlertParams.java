/*
 * Stand-in for the IM kit (not served by any registry): the parameters of one of the kit's alert
 * dialogs.
 */
package com.alibaba.mobileim.fundamental.widget;

public interface IYWAlertParams {
}
