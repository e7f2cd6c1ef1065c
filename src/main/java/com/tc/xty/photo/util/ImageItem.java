package com.tc.xty.photo.util;

/**
 * 相册中的一张图片（ImageBucket 的图片列表项）
 */
public class ImageItem {
}
