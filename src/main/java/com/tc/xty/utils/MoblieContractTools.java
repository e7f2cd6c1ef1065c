/*
 * Reads phone contacts through the Android contacts provider and turns each phone row into a User
 * holding a display name and number. Three search methods filter by a key through the phone filter
 * URI. One returns every match, one asks the provider for at most three, and one pages through
 * matches by skipping rows on the cursor. A fourth method counts aggregate contacts. Callers need
 * permission to read contacts, and key must not be null because each search calls key.toString().
 */
package com.tc.xty.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.tc.xty.domain.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机联系人
 */
public class MoblieContractTools {
    private static final String TAG = MoblieContractTools.class.getSimpleName();

    //查询字段
    private static String[] PROJECTION = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.Contacts.SORT_KEY_PRIMARY
    };

    /**
     * 模糊查询
     */
    public static List<User> getDataFromContact(Context context, String key) {
        List<User> contactList = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI;
        uri = Uri.withAppendedPath(uri, Uri.encode(key.toString()));
        Cursor cursor = resolver.query(uri, PROJECTION, null, null, null);

        while (cursor.moveToNext()) {
            User contact = new User();
            String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            contact.setName(displayName);
            contact.setMobile(phoneNumber);
            contactList.add(contact);
        }
        cursor.close();
        return contactList;
    }

    /**
     * 模糊查询限制数量
     */
    public static List<User> getDataFromContactByLitmit(Context context, String key) {
        List<User> contactList = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI;
        // Adds the limit query parameter before the key path segment, asking the provider for at
        // most three rows. A null cursor yields an empty list.
        uri = uri.buildUpon().appendQueryParameter("limit", "3").build();
        uri = Uri.withAppendedPath(uri, Uri.encode(key.toString()));

        Cursor cursor = resolver.query(uri, PROJECTION, null, null, null);
        if (cursor == null) {
            return contactList;
        } else {
            while (cursor.moveToNext()) {
                User contact = new User();
                String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                contact.setName(displayName);
                contact.setMobile(phoneNumber);
                contactList.add(contact);
            }
        }
        cursor.close();
        return contactList;
    }

    /**
     * 联系人总数
     */
    public static int getAllCounts(Context context) {
        ContentResolver resolver = context.getContentResolver();
        int count = 0;
        //读取所有主联系人
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null,
                null, null);
        while (cursor.moveToNext()) {
            count++;
        }
        cursor.close();
        return count;
    }

    /**
     * pageNum is zero-based and offset = pageNum * pageSize. With pageSize 20 and pageNum 2 it
     * skips 40 rows and returns rows 41 to 60, fewer at the end of the matches and none past them.
     * A null cursor returns an empty list.
     */
    public static List<User> getContactsByPage(Context context, String key, int pageSize, int pageNum) {
        int currentOffset = 0;
        if (pageNum != 0) {
            currentOffset = pageNum * pageSize;
        }
        Log.d(TAG, "getContactsByPage +" + key + ", pageSize:" + pageSize + ", pageNum:" + pageNum + " currentOffset" + currentOffset);
        List<User> contactList = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI;
        uri = Uri.withAppendedPath(uri, Uri.encode(key.toString()));

        Cursor cursor = resolver.query(uri, PROJECTION, null, null, null);
        if (cursor != null) {
            // 跳过 currentOffset 行，最多取 pageSize 行
            for (int row = 0; row < currentOffset && cursor.moveToNext(); row++) ;
            // The size check runs before moveToNext, so no row beyond the page is consumed.
            while (contactList.size() < pageSize && cursor.moveToNext()) {
                User contact = new User();
                String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                contact.setName(displayName);
                contact.setMobile(phoneNumber);
                Log.d(TAG, contact.toString());
                contactList.add(contact);
            }
            cursor.close();
        }
        return contactList;
    }
}
