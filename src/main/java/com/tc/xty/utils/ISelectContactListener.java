/*
 * Callback that receives the chosen contacts as a list when a contact selection completes.
 */
package com.tc.xty.utils;

import com.alibaba.mobileim.contact.IYWContact;

import java.util.List;

public interface ISelectContactListener {
    void onSelectCompleted(List<IYWContact> data);
}
