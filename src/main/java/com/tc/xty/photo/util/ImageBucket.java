/*
 * Mutable holder pairing a bucket name with ImageItem list and count.
 */
package com.tc.xty.photo.util;

import java.util.List;

public class ImageBucket
{
    public int count = 0;

    public String bucketName;

    public List<ImageItem> imageList;
}
