package com.tc.xty.adapter;

/**
 * 通讯录列表适配器；搜索页只声明了此类型的字段，未使用
 */
public class ContactListAdapter {
}
