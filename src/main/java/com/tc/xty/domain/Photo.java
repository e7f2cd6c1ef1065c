/*
 * Serializable, read-only holder of an image file name and a rotation degree, both fixed at
 * construction.
 */
package com.tc.xty.domain;

import java.io.Serializable;

public class Photo implements Serializable
{
    private static final String JSON_FILENAME = "filename";
    private static final String JSON_DEGREE = "degree";

    private String mFilename;

    private int mDegree;

    /**
     * With this constructor the degree stays at its default of 0.
     */
    public Photo(String filename)
    {
        mFilename = filename;
    }

    public Photo(String filename, int degree)
    {
        mFilename = filename;
        mDegree = degree;
    }

    public String getFilename()
    {
        return mFilename;
    }

    public int getDegree()
    {
        return mDegree;
    }

}
