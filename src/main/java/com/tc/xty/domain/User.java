/*
 * Serializable data holder for one user record with plain getters and setters. Besides person
 * fields it carries group fields: a member list, owner JIDs, creator, creation time, member count
 * and joined member JIDs and names. Only two methods do more than get or set: toString joins five
 * fields with spaces, and isOwner(String) searches the owner JID list. No setter checks or links
 * its value to another field, so keeping related fields in agreement is up to callers.
 */
package com.tc.xty.domain;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable
{
    /**
     * Java serialization compares this value on read, so changing it stops earlier serialized
     * Users from deserializing.
     */
    private static final long serialVersionUID = 1L;


    private static final String TAG = User.class.getSimpleName();
    private long mId;

    private String mName;

    private String mPhone;

    private String sortLetters;

    private String mEmail;

    private String mPassWord;

    private String mPostName;

    /**
     * Starts unchecked; only setChecked changes it.
     */
    private boolean mChecked = false;

    private long mStanzaDate;

    private long mUnReadMsgCount;
    /**
     * Set only through setOwner and unrelated to mOwnersJid; isOwner(String) answers from the list
     * instead.
     */
    private boolean isOwner;
    private boolean mUnCheckAble;

    /**
     * memberNumber, memberJids and memberNames are set on their own and are never derived from
     * this list, so they can disagree with it.
     */
    private List<User> mMembers;

    private List<String> mOwnersJid;

    private String mCreaterJid;

    private long mCreateTime;

    private String mOrgId;

    private Photo mPhoto;

    private String mPhotoUrl;

    private boolean isQuit;

    private boolean isTop;

    private boolean isNotDisturb;

    private int memberNumber;

    private String memberJids;

    private String memberNames;

    private String mJid;


    private String compId;

    private String companyName;

    private String tempCompId;

    private String mMobile;

    private String mOrg;

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mobile) {
        this.mMobile = mobile;
    }

    public String getOrg() {
        return mOrg;
    }

    public void setOrg(String org) {
        this.mOrg = org;
    }

    /**
     * Leaves every field at its default: null references, zero numbers, false flags.
     */
    public User() {

    }

    /**
     * Sets only JID and name; everything else keeps its default.
     */
    public User(String jid, String name) {
        this.mJid = jid;
        this.mName = name;
    }

    public String getTempCompId() {
        return tempCompId;

    }

    public void setTempCompId(String tempCompId) {
        this.tempCompId = tempCompId;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public long getId()
    {
        return mId;
    }

    public void setId(long id)
    {
        this.mId = id;
    }

    public String getJid()
    {
        return mJid;
    }

    public void setJid(String jid)
    {
        this.mJid = jid;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        this.mName = name;
    }

    public String getPhone()
    {
        return mPhone;
    }

    public void setPhone(String phone)
    {
        this.mPhone = phone;
    }

    public String getSortLetters()
    {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters)
    {
        this.sortLetters = sortLetters;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public void setEmail(String email)
    {
        this.mEmail = email;
    }

    public String getPassWord()
    {
        return mPassWord;
    }

    public void setPassWord(String passWord)
    {
        this.mPassWord = passWord;
    }

    @Override
    public String toString()
    {

        // Nulls print as "null": JID "a", name "b" and nothing else set give "a b null null null".
        return mJid+" "+ mName + " " + mMobile + " " + mPhone + " "+ mOrgId;
    }

    public String getPostName()
    {
        return mPostName;
    }

    public void setPostName(String postName)
    {
        this.mPostName = postName;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public long getStanzaDate()
    {
        return mStanzaDate;
    }

    public void setStanzaDate(long stanzaDate)
    {
        this.mStanzaDate = stanzaDate;
    }

    public long getUnReadMsgCount()
    {
        return mUnReadMsgCount;
    }

    public void setUnReadMsgCount(long unReadMsgCount)
    {
        this.mUnReadMsgCount = unReadMsgCount;
    }

    public boolean isOwner()
    {
        return isOwner;
    }

    public void setOwner(boolean isOwner)
    {
        this.isOwner = isOwner;
    }

    public boolean isUnCheckAble()
    {
        return mUnCheckAble;
    }

    public void setUnCheckAble(boolean unCheckAble)
    {
        this.mUnCheckAble = unCheckAble;
    }

    public List<User> getMembers()
    {
        return mMembers;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getMembers.
     */
    public void setMembers(List<User> members)
    {
        this.mMembers = members;
    }

    public List<String> getOwnersJid()
    {
        return mOwnersJid;
    }

    public void setOwnersJid(List<String> ownersJid)
    {
        this.mOwnersJid = ownersJid;
    }

    public String getCreaterJid()
    {
        return mCreaterJid;
    }

    public void setCreaterJid(String createrJid)
    {
        this.mCreaterJid = createrJid;
    }

    public long getCreateTime()
    {
        return mCreateTime;
    }

    public void setCreateTime(long createTime)
    {
        this.mCreateTime = createTime;
    }

    public String getOrgId()
    {
        return mOrgId;
    }

    public void setOrgId(String OrgId)
    {
        this.mOrgId = OrgId;
    }

    public boolean isQuit()
    {
        return isQuit;
    }

    public void setQuit(boolean quit)
    {
        isQuit = quit;
    }

    public boolean isTop()
    {
        return isTop;
    }

    public void setTop(boolean top)
    {
        isTop = top;
    }

    public boolean isNotDisturb()
    {
        return isNotDisturb;
    }

    public void setNotDisturb(boolean notDisturb)
    {
        isNotDisturb = notDisturb;
    }

    public int getMemberNumber()
    {
        return memberNumber;
    }

    public void setMemberNumber(int memberNumber)
    {
        this.memberNumber = memberNumber;
    }

    public String getMemberJids()
    {
        return memberJids;
    }

    public void setMemberJids(String memberJids)
    {
        this.memberJids = memberJids;
    }

    public String getMemberNames()
    {
        return memberNames;
    }

    public void setMemberNames(String memberNames)
    {
        this.memberNames = memberNames;
    }

    /**
     * Linear search comparing userJid to each owner JID with equals, so the match is
     * case-sensitive. A null list or null userJid returns false instead of throwing; a null entry
     * in the list never matches. Example: owners ["a","b"] and "b" return true on the second
     * entry.
     */
    public boolean isOwner(String userJid)
    {
        if (mOwnersJid == null || userJid == null)
        {
            return false;
        }

        for (int i = 0; i < mOwnersJid.size(); i++)
        {
            if (userJid.equals(mOwnersJid.get(i)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * mPhoto and mPhotoUrl are stored separately; setting one leaves the other unchanged.
     */
    public Photo getPhoto()
    {
        return mPhoto;
    }

    public void setPhoto(Photo photo)
    {
        this.mPhoto = photo;
    }

    public String getmPhotoUrl() {
        return mPhotoUrl;
    }

    public void setmPhotoUrl(String mPhotoUrl) {
        this.mPhotoUrl = mPhotoUrl;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
