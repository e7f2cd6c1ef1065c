/*
 * Serializable holder for an organization's name, id, member count and level, each kept as a
 * String through plain getters and setters.
 */
package com.tc.xty.domain;

import java.io.Serializable;

public class Organization implements Serializable
{
    private static final String TAG = Organization.class.getSimpleName();

    private String mName;

    private String mOrgId;

    /**
     * Member count is kept as text, so no numeric check or conversion happens here.
     */
    private String mMembersCount;

    private String mOrgLevel;

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        this.mName = name;
    }

    public String getOrgId()
    {
        return mOrgId;
    }

    public void setOrgId(String orgId)
    {
        this.mOrgId = orgId;
    }

    public String getMembersCount()
    {
        return mMembersCount;
    }

    public void setMembersCount(String membersCount)
    {
        this.mMembersCount = membersCount;
    }

    @Override
    public String toString()
    {
        // Joins id and name with no separator; id "12" and name "Sales" give "12Sales", and a null
        // part prints as "null".
        return mOrgId+mName;
    }

    public String getOrgLevel()
    {
        return mOrgLevel;
    }

    public void setOrgLevel(String orgLevel)
    {
        this.mOrgLevel = orgLevel;
    }

}
