/*
 * Holds dial-plan data for the client: an operator number, country dialing prefixes replaced
 * together through setCountryDial, and three table objects created with the configuration. The
 * table getters return those same instances, so callers fill or change them in place rather than
 * replacing them.
 */
package com.velvano.mobile.model.bean;

public class SysConfiguration
{
    private String mOperatorNumber  = "";

    private byte mCountryIndex = 0;
    private String mCountryCode = "1";
    private String mAreaCode = "?";
    private String mDomesticCode = "1";
    private String mInternationalCode = "011";

    private NumberPlanTable mNumberPlanTable = new NumberPlanTable();
    private LinkParkTable mLinkParkTable = new LinkParkTable();
    private AATable mAATable = new AATable();

    // Operator Number
    public String getOperatorNumber()
    {
        return mOperatorNumber;
    }

    public void setOperatorNumber(String number)
    {
        // Null is stored as "", so getOperatorNumber does not return null.
        if (number != null)
        {
            mOperatorNumber = number;
        }
        else
        {
            mOperatorNumber = "";
        }
    }

    // Number plan table, link park table, and AA table
    public NumberPlanTable getNumberPlanTable()
    {
        // Returns the same instance on each call, so changes callers make to it stay in this
        // configuration.
        return mNumberPlanTable;
    }

    public LinkParkTable getLinkParkTable()
    {
        return mLinkParkTable;
    }

    public AATable getAATable()
    {
        return mAATable;
    }

    // Country codes
    public void setCountryDial(byte ci, String cc, String ac, String dc, String ic)
    {
        // All five values are stored as given, with no null check, replacing the defaults
        // together.
        mCountryIndex = ci;
        mCountryCode = cc;
        mAreaCode = ac;
        mDomesticCode = dc;
        mInternationalCode = ic;
    }

    public byte getCountryIndex()
    {
        return mCountryIndex;
    }

    public String getCountryCode()
    {
        return mCountryCode;
    }

    public String getAreaCode()
    {
        return mAreaCode;
    }

    public String getDomesticCode()
    {
        return mDomesticCode;
    }

    public String getInternationalCode()
    {
        return mInternationalCode;
    }
}
