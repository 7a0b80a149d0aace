/*
 * Declares no members; subclasses supply the favorite-list and database-manager methods.
 */
package com.velvano.mobile.model.manager;

public abstract class AFavoriteManager implements IFavoriteManager, IDBManager{

}
