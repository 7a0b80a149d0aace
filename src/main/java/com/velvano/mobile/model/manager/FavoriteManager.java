/*
 * Keeps an in-memory Vector of Favorite entries, both extensions and phone-book contacts, and
 * persists it as an XML file in the user profile directory. load parses that file into the list.
 * Mutators that set isModified call saveFavorites, which serializes the whole list, rewrites the
 * file and clears the flag. Extension favorites are subscribed by sending their CLIDs in a command
 * of type 36 through the app's transport and processor. Line-state events and extension status
 * updates are matched back to entries to update their state and activity.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.Contact;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.ExtensionStatus;
import com.velvano.mobile.model.bean.Favorite;
import com.velvano.mobile.model.bean.NumberInfo;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.model.helper.XMLUtils;
import com.velvano.mobile.persistent.mobility.command.AddToFavoritesCommand;
import com.velvano.mobile.persistent.net.bean.command.GetExtStatusCommand;
import com.velvano.mobile.persistent.net.bean.event.LineStChgEvent;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.util.Collections;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FavoriteManager extends AFavoriteManager {
    private MobileApp _app;

    /**
     * Holds only Favorite objects. Every lookup scans it linearly, and most additions re-sort it
     * with Collections.sort.
     */
    protected Vector favoriteList;

    /**
     * Dirty flag. saveFavorites writes only when it is true and clears it after each write
     * attempt, while load and clear reset it.
     */
    protected boolean isModified;

    /**
     * Set to the entry most recently created by addExtension or either addContact overload.
     */
    protected Favorite newFav;

    private static final String ROOT = "Favorites";

    private static final String ITEM = "entry";

    private static final String FILE_NAME = "Favorites.xml";

    public FavoriteManager(final MobileApp papp) {
        _app = papp;
        favoriteList = new Vector();
        isModified = false;
    }

    public MobileApp app() {
        return _app;
    }

    /**
     * Clears the list first. An IOException leaves the list empty and isModified unchanged. A
     * parse error inside loadFavorites keeps the entries read before it.
     */
    public void load() {
        favoriteList.removeAllElements();
        try {
            final InputStream is =
                    app().device().openUrlInput(
                            "file://" + app().device().getUserProfilePath()
                                    + FILE_NAME);
            loadFavorites(is);
            is.close();

            isModified = false;
        } catch (final IOException e) {
            Utils.e(e.getMessage(), e);
        }

    }

    @Override
    public boolean onEventStateChange(final LineStChgEvent event) {
        if (favoriteList == null) {
            return false;
        }
        for (int i = 0; i < favoriteList.size(); i++) {
            final Favorite fav = (Favorite) favoriteList.elementAt(i);
            if ((fav.getUID() != null && fav.getUID().equals(
                    event.getOther().getUserId()))
                    || (fav.getNumber() != null && fav.getNumber()
                            .equalsIgnoreCase(event.getOther().getAddress()))) {
                fav.setState(event.getLineState());
                fav.setActivity(event.getLineState());
                return true;
            }
        }
        return false;
    }

    @Override
    public void setExtActivity(final int extNumber, final int activity) {
        if (favoriteList == null) {
            return;
        }
        // Only the first extension favorite with that number is updated.
        for (int i = 0; i < favoriteList.size(); i++) {
            final Favorite fav = (Favorite) favoriteList.elementAt(i);
            if (fav.isExtension() && fav.getExtNumber() == extNumber) {
                fav.setActivity(activity);
                return;
            }
        }
    }

    /**
     * Clears the caller's vector and copies references into it. The caller gets its own vector but
     * shares the Favorite objects.
     */
    public void getFavorites(final Vector favList) {
        favList.removeAllElements();
        for (int i = 0; i < favoriteList.size(); i++) {
            favList.addElement(favoriteList.elementAt(i));
        }
    }

    /**
     * entry is reset to null after each miss, so a full scan with no match returns null and a
     * match returns the first hit.
     */
    public NumberInfo getNumberInfo(final long id) {
        Favorite entry = null;
        for (int i = 0; i < favoriteList.size(); i++) {
            entry = (Favorite) favoriteList.elementAt(i);
            if (entry.getId() == id) {
                break;
            }
            entry = null;
        }
        return entry;
    }

    /**
     * Copies identity and presence fields from the directory extension. The favorite's id and
     * number are left as they are.
     */
    private void favFromExtension(final Favorite fav, final Extension ext) {
        fav.setUID(ext.getUID());
        fav.setExtType(ext.getType());
        fav.setFirstName(ext.getFirstName());
        fav.setLastName(ext.getLastName());
        fav.setActivity(ext.getActivity());
        fav.setState(ext.getState());
        fav.setMemo(ext.getMemo());
    }

    /**
     * Works only on an existing extension favorite with the address. It refreshes and subscribes
     * that favorite only if it is not yet subscribed. isModified is not set, so nothing is saved
     * here.
     */
    public boolean updateExtension(final Extension ext) {
        final Favorite fav = getFavoriteByAddress(ext.getAddress());
        if (fav == null) {
            return false;
        }
        if (!fav.isSubscribed()) {
            favFromExtension(fav, ext);
            sendFavToServer(fav);
        }
        return true;
    }

    /**
     * With no extension favorite at the address, a new entry with id 0 is created from the
     * extension number and name and the list is re-sorted. It returns false only when the entry is
     * already subscribed.
     */
    public boolean addExtension(final Extension ext) {
        Favorite fav = getFavoriteByAddress(ext.getAddress());

        if (fav == null) {
            fav = new Favorite(0, ext.getNumber());
            fav.setFirstName(ext.getFirstName());
            fav.setLastName(ext.getLastName());
            favoriteList.addElement(fav);
            newFav = fav;
            Collections.sort(favoriteList);
        }

        if (!fav.isSubscribed()) {
            favFromExtension(fav, ext);
            sendFavToServer(fav);
            isModified = true;
            saveFavorites();
            return true;
        }

        return false;
    }

    @Override
    public String getTableName() {
        return "Favorite";
    }

    @Override
    public void addEntry(final NumberInfo entry) {
        // Adds only Favorite instances whose address is not already an extension favorite. It does
        // not sort or save.
        if (entry instanceof Favorite
                && !existExtension(entry.getAddress())) {
            favoriteList.addElement(entry);
        }
    }

    @Override
    public void setCookie(final String cookie, final boolean isParsed) {

    }

    public String getCookie() {
        return null;
    }

    /**
     * Sends the favorite's single CLID. The subscribed flag is set only when the transport returns
     * a command, so a null command leaves it unsubscribed for a later retry.
     */
    private void sendFavToServer(final Favorite fav) {
        final Vector favList = new Vector();
        favList.addElement(fav.getCLID());

        if (favList.size() > 0) {
            final AddToFavoritesCommand command =
                    (AddToFavoritesCommand) app().transport()
                            .newCommand(36);
            if (command != null) {
                command.setData(favList);
                app().processor().sendAsynCmd(command);
                fav.setSubscribed(true);
            }
        }
    }

    /**
     * Does nothing but log when updateExtInfo is false. Otherwise it refreshes each extension
     * favorite that the directory can find, marks it subscribed, and sends all collected CLIDs in
     * one command. saveFavorites writes only if something else already set isModified.
     */
    public void setFavoriteExtList(final boolean updateExtInfo) {
        final Vector favList = new Vector();
        Utils.i("setFavoriteExtList called with updateExtInfo is "
                + updateExtInfo);

        if (updateExtInfo) {
            for (int i = 0; i < favoriteList.size(); i++) {
                final Favorite fav = (Favorite) favoriteList.elementAt(i);
                if (!fav.isExtension()) {
                    Utils.i("fav is not an extension " + fav.getAddress());
                } else {
                    final Extension ext =
                            _app.getDirectoryManager()
                                    .getExtensionByNumber(fav.getNumber());
                    if (ext == null) {
                        Utils.i("Cannot find extension " + fav.getNumber());
                    } else {
                        this.favFromExtension(fav, ext);
                        final CLID clid = fav.getCLID();
                        favList.addElement(clid);
                        Utils.i("add fav into monitor list " + clid);
                        fav.setSubscribed(true);
                    }
                }
            }
            this.saveFavorites();
            if (favList.size() > 0) {
                final AddToFavoritesCommand command =
                        (AddToFavoritesCommand) app().transport().newCommand(
                                36);
                if (command != null) {
                    command.setData(favList);
                    app().processor().sendAsynCmd(command);
                }
            }
        }
    }

    public void setFavoriteContactList() {
        int i = 0;
        // The index advances only when an entry is kept, because removeElementAt shifts later
        // entries down. For example, removing index 2 of 5 moves the old index 3 to 2, which is
        // checked next.
        while (i < favoriteList.size()) {
            final Favorite fav = (Favorite) favoriteList.elementAt(i);
            if (!fav.isContact()) {
                i++;
                continue;
            }
            final Contact contact =
                    _app.getDirectoryManager()
                            .getContactByNumber(fav.getNumber());
            if (contact != null) {
                i++;
                continue;
            }
            favoriteList.removeElementAt(i);
            isModified = true;
        }
        saveFavorites();
    }

    /**
     * Adds the CLID of each extension favorite to the status command.
     */
    public void getExtensionPadList(final GetExtStatusCommand cmd) {
        for (int i = 0; i < favoriteList.size(); i++) {
            final Favorite fav = (Favorite) favoriteList.elementAt(i);
            if (fav.isExtension()) {
                cmd.addLine(fav.getCLID());
            }
        }
    }

    public void setExtensionStatus(final ExtensionStatus status) {
        for (int i = 0; i < favoriteList.size(); i++) {
            final Favorite fav = (Favorite) favoriteList.elementAt(i);
            // Updates every extension favorite whose CLID matches, not just the first.
            if (fav.isExtension() && fav.getCLID().equals(status.getCLID())) {
                fav.setState(status.getState());
                fav.setActivity(status.getActivity());
            }
        }
    }

    /**
     * A null or empty number counts as already present, so nothing is added. The new entry has
     * contact id 0 and number type 102, and the formatted name is set from name.
     */
    public boolean addContact(final String number, final String name) {
        if (!existContact(number)) {
            final Favorite entry = new Favorite(0);
            entry.setContactId(0);
            entry.setNumberType(102);
            entry.setNumber(number);
            entry.setFormattedName(name);
            favoriteList.addElement(entry);
            newFav = entry;
            Collections.sort(favoriteList);
            isModified = true;
            saveFavorites();
            return true;
        }
        return false;
    }

    /**
     * Same duplicate check by number among contact favorites. Here the contact id and number type
     * come from the caller and the name goes into the first name.
     */
    public boolean addContact(final int contactId, final int numberType,
            final String name, final String number) {
        if (!existContact(number)) {
            final Favorite entry = new Favorite(0, contactId, numberType);
            entry.setFirstName(name);
            entry.setNumber(number);
            favoriteList.addElement(entry);
            newFav = entry;
            Collections.sort(favoriteList);
            isModified = true;
            saveFavorites();
            return true;
        }
        return false;
    }

    public boolean existExtension(final String address) {
        for (int i = 0; i < favoriteList.size(); i++) {
            final Favorite fav = (Favorite) favoriteList.elementAt(i);
            if (fav.isExtension() && fav.getAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }

    public Favorite getFavoriteByAddress(final String address) {
        for (int i = 0; i < favoriteList.size(); i++) {
            final Favorite fav = (Favorite) favoriteList.elementAt(i);
            if (fav.isExtension() && fav.getAddress().equals(address)) {
                return fav;
            }
        }
        return null;
    }

    /**
     * Checks extension favorites only. A null or empty number reports true, so callers treat it as
     * already present.
     */
    public boolean existNumber(final String number) {
        if (number == null || number.length() == 0) {
            return true;
        }

        for (int i = 0; i < favoriteList.size(); i++) {
            final Favorite fav = (Favorite) favoriteList.elementAt(i);
            if (fav.isExtension() && fav.getNumber().equals(number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like existNumber, but checks contact favorites only, those that are not extensions.
     */
    public boolean existContact(final String number) {
        if (number == null || number.length() == 0) {
            return true;
        }

        for (int i = 0; i < favoriteList.size(); i++) {
            final Favorite fav = (Favorite) favoriteList.elementAt(i);
            if (!fav.isExtension() && fav.getNumber().equals(number)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void deleteExtension(final String uid) {
        for (int i = 0; i < favoriteList.size(); i++) {
            final Favorite fav = (Favorite) favoriteList.elementAt(i);
            if (fav.getUID() != null && fav.getUID().equals(uid)) {
                favoriteList.removeElementAt(i);
                isModified = true;
                saveFavorites();
                return;
            }
        }
    }

    /**
     * Removes the first entry with the id and saves. The search stops after one removal.
     */
    public void delete(final int _id) {
        int i = 0;
        while (i < favoriteList.size()) {
            final Favorite entry = (Favorite) favoriteList.elementAt(i);
            if (entry.getId() == _id) {
                favoriteList.removeElementAt(i);
                if (entry.isExtension()) {
                }
                isModified = true;
                saveFavorites();
                break;
            }
            i++;
        }
    }

    public boolean isModified() {
        return isModified;
    }

    /**
     * Deletes any existing file and creates a new one, then writes the whole XML. The file is left
     * alone when genXMLString returns null.
     */
    protected void saveFavorites() {
        if (isModified) {
            final String xml = genXMLString();
            if (xml == null) {
                return;
            }
            Utils.i(xml);

            try {
                final FileConnection fc =
                        (FileConnection) app().device().openConnection(
                                "file://" + app().device().getUserProfilePath()
                                        + FILE_NAME);
                if (fc.exists()) {
                    fc.delete();
                }
                fc.create();

                final OutputStreamWriter writer =
                        new OutputStreamWriter(fc.openOutputStream());
                writer.write(xml);
                writer.close();
                fc.close();
            } catch (final IOException e) {
                Utils.e(e.getMessage(), e);
            }

            isModified = false;
        }
    }

    /**
     * Each entry becomes an ITEM element keyed by id with AddrType, uid and Address. Contact
     * entries also write ContactId, and both kinds write ContactName from getName. Any exception
     * yields null.
     */
    private String genXMLString() {
        try {
            final StringBuffer xmlBuffer = new StringBuffer();
            XMLUtils.beginTag(xmlBuffer, ROOT);
            for (int i = 0; i < favoriteList.size(); i++) {
                final Favorite entry = (Favorite) favoriteList.elementAt(i);
                XMLUtils.beginTag(xmlBuffer, ITEM, entry.getId());
                XMLUtils.appendChild(xmlBuffer, "AddrType", entry
                        .getNumberType());
                XMLUtils.appendChild(xmlBuffer, "uid", entry.getUID());
                XMLUtils.appendChild(xmlBuffer, "Address", entry.getNumber());
                if (!entry.isExtension()) {
                    XMLUtils.appendChild(xmlBuffer, "ContactId", entry
                            .getContactId());
                    XMLUtils.appendChild(xmlBuffer, "ContactName", entry
                            .getName());
                } else {
                    XMLUtils
                            .appendChild(xmlBuffer, "ContactName", entry.getName());
                }
                XMLUtils.endTag(xmlBuffer, ITEM);
            }
            XMLUtils.endTag(xmlBuffer, ROOT);
            return xmlBuffer.toString();
        } catch (final Exception e) {
            Utils.e(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Each child of the root element becomes one Favorite with id 0. AddrType or NumberType, and
     * Address or Number, are accepted as alternative tags, numeric values fall back to 0, and
     * unknown tags are ignored.
     */
    private void loadFavorites(final InputStream is) {
        try {
            final Document xmldoc = app().buildDOM(is);
            if (xmldoc != null) {
                final Element root = xmldoc.getDocumentElement();
                final NodeList nodeFavoriteList = root.getChildNodes();
                for (int i = 0; i < nodeFavoriteList.getLength(); i++) {
                    final Favorite entry = new Favorite(0);
                    final Node nodeFavorite = nodeFavoriteList.item(i);
                    final NodeList nodeFavoriteProps =
                            nodeFavorite.getChildNodes();
                    for (int k = 0; k < nodeFavoriteProps.getLength(); k++) {
                        final Node nodeProp = nodeFavoriteProps.item(k);
                        final String tagName = nodeProp.getNodeName();
                        final String tagValue =
                                XMLUtils.getAttFromNode(nodeProp);
                        if (tagName.equals("AddrType")
                                || tagName.equals("NumberType")) {
                            entry.setNumberType(XMLUtils.getIntValue(tagValue,
                                    0));
                        } else if (tagName.equals("uid")) {
                            entry.setUID(tagValue);
                        } else if (tagName.equals("Address")
                                || tagName.equals("Number")) {
                            entry.setNumber(tagValue);
                        } else if (tagName.equals("ContactId")) {
                            entry.setContactId(XMLUtils.getIntValue(tagValue,
                                    0));
                        } else if (tagName.equals("ContactName")) {
                            // The stored name is loaded into the first name, whichever name field
                            // genXMLString read it from.
                            entry.setFirstName(tagValue);
                        }

                    }
                    favoriteList.addElement(entry);
                    // Re-sorted after every added entry, so the list stays ordered even if parsing
                    // stops at an exception.
                    Collections.sort(favoriteList);
                }
            }
        } catch (final Exception e) {
            Utils.e("loadFavorites: " + e.getMessage(), e);
        }
    }

    /**
     * Empties the list and clears the dirty flag without touching the saved file.
     */
    public void clear() {
        favoriteList.removeAllElements();
        isModified = false;
    }
}
