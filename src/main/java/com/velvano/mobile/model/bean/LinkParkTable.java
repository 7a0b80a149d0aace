/*
 * Ordered table of line-park ids and their display labels, kept in two parallel Vectors. add and
 * reset always change both together, so index i in one matches index i in the other.
 */
package com.velvano.mobile.model.bean;

import java.util.Vector;

public class LinkParkTable {
    private Vector mIdList = new Vector();
    private Vector mNameList = new Vector();
    
    public void reset()
    {
        mIdList.removeAllElements();
        mNameList.removeAllElements();
    }
    public void add(int lineParkId, String lineParkName)
    {
        // A linear scan rejects a duplicate id, so the first label given for an id is kept.
        for (int i = 0; i < mIdList.size(); i++)
        {
            int id = ((Integer)mIdList.elementAt(i)).intValue();
            if (id == lineParkId)
                return;
        }
        
        // Labels are one-based: id 4 with the name "Lobby" becomes "5 Lobby", and a null or empty
        // name leaves just "5".
        String lpName = String.valueOf(lineParkId+1);
        if (lineParkName != null && lineParkName.length() > 0)
            lpName += (" " + lineParkName);

        mIdList.addElement(new Integer(lineParkId));
        mNameList.addElement(lpName);
    }
    public int getCount()
    {
        return mIdList.size();
    }
    public int getLineParkId(int index)
    {
        // An out-of-range index returns 0, which cannot be told apart from a stored id 0.
        int lid = 0;
        if (index >= 0 && index < mIdList.size())
            lid = ((Integer)mIdList.elementAt(index)).intValue();
        return lid;
    }
    public String [] getLineParkNames ()
    {
        String [] nameArray = new String [mNameList.size()];
        mNameList.copyInto(nameArray);
        return nameArray;
    }
}
