/*
 * Stores and queries one model type in a SQLite file named data.db through xUtils DbUtils, scoping
 * the rows it touches to one user ID. The constructor picks the folder and opens the database.
 * Insert and both deleteRecord overloads fill or match the User_ID column. Every select adds
 * User_ID equal to the constructor's UID, so an instance only sees that user's rows. Database
 * errors are logged and reported as false or null instead of being thrown.
 */
package com.common.base.db;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBbean<T extends ModelBase> {

    private static final String TAG = DBbean.class.getName();
    private Context mContext;
    private DbUtils mdbUtils;
    private String DBpath = null,
            DBname = "data.db";

    /**
     * Column name used in every query and delete filter; it must match the column that the model's
     * mUserID maps to.
     */
    private static final String Col_User_ID = "User_ID";
    private Class<T> mType;
    private String mUID;

    public DBbean(Context context, Class<T> type, String UID) {
        mContext = context;
        mType = type;
        mUID = UID;

        DBpath = "/txb/data/";
        File root = Environment.getDataDirectory();
        // External storage is used only when it is mounted; otherwise the folder is created under
        // the data directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = Environment.getExternalStorageDirectory();
        }
        File rootPath = new File(root + DBpath);
        if (!rootPath.exists()) {
            // mkdir creates only the last directory level, so the parent of txb/data must already
            // exist for this call to succeed.
            rootPath.mkdir();
        }

        // getPath drops the trailing slash from the folder string before DbUtils opens data.db
        // inside it.
        DBpath = rootPath.getPath();
        mdbUtils = DbUtils.create(mContext, DBpath, DBname);
        mdbUtils.configAllowTransaction(true);
    }

    public Boolean insert(T model) {
        try {
            if (mdbUtils != null) {
                // A model with no user ID is stamped with this instance's UID before saving, so
                // later selects that filter on that UID find it. saveOrUpdate either inserts the
                // row or updates the existing one.
                if (model.mUserID == null || model.mUserID.length() == 0)
                    model.mUserID = getCurUserID();
                mdbUtils.saveOrUpdate(model);
                return true;
            }
            return false;
        } catch (DbException e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    public List<T> selectAll(String orderby, boolean desc) {
        // A null or empty orderby falls back to the unordered query. For example, ("time", true)
        // sorts the current user's rows by time in descending order.
        if (orderby == null || orderby.length() == 0)// 如果未排序的
        {
            return selectAll();
        } else {
            try {
                List<T> recList = null;
                if (mdbUtils != null)
                    recList = mdbUtils.findAll(Selector.from(mType).where(Col_User_ID, "=", getCurUserID()).orderBy(orderby, desc));

                return recList;
            } catch (DbException e) {
                // A failed query is taken to mean that the table is missing, so the table is
                // created and the call returns null. The caller must handle null on this first
                // call, and later calls query the new, empty table.
                try {// 表不存在，创建表
                    mdbUtils.createTableIfNotExist(mType);
                } catch (DbException e1) {
                    e1.printStackTrace();
                }
                Log.e(TAG, e.toString());
                return null;
            }
        }
    }

    public List<T> selectAll() {
        try {
            List<T> recList = null;
            if (mdbUtils != null)
                recList = mdbUtils.findAll(Selector.from(mType).where(Col_User_ID, "=", getCurUserID()));

            return recList;
        } catch (DbException e) {
            try {// 表不存在，创建表
                mdbUtils.createTableIfNotExist(mType);
            } catch (DbException e1) {
                e1.printStackTrace();
            }
            Log.e(TAG, e.toString());
            return null;
        }

    }

    public List<T> select(String Key, String KeyOption, Object Value) {
        try {
            List<T> recList = null;
            if (mdbUtils != null) {
                // The caller's condition is ANDed with the user filter. For example, ("state",
                // "=", 1) returns only this user's rows whose state is 1. Unlike selectAll, a
                // failure here returns null without creating the table.
                recList = mdbUtils.findAll(Selector.from(mType).where(Key, KeyOption, Value).and(Col_User_ID, "=", getCurUserID()));
            }
            return recList;
        } catch (DbException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    public Boolean deleteRecord(List<T> list) {
        List<T> delList = new ArrayList<T>();
        // Only items with mCheck set are deleted. With three items of which one is checked, one
        // row is removed. Unchecked items are left untouched.
        for (T item : list) {
            if (item.mCheck) {
                if (item.mUserID == null || item.mUserID.length() == 0)
                    item.mUserID = getCurUserID();
                delList.add(item);
            }
        }
        try {
            if (mdbUtils != null) {
                mdbUtils.deleteAll(delList);
                return true;
            }
        } catch (DbException e) {
            return false;
        }
        // The result has three states: true when deleted, false on a database error, and null when
        // no DbUtils is present.
        return null;
    }

    public Boolean deleteRecord(String Key, String KeyOption, int Value) {
        // The condition is ANDed with the user filter, so ("id", "=", 5) removes row 5 only if it
        // belongs to this UID.
        WhereBuilder where = WhereBuilder.b(Key, KeyOption, Value).and(Col_User_ID, "=", getCurUserID());
        try {
            if (mdbUtils != null) {
                mdbUtils.delete(mType, where);
                return true;
            }
            return false;
        } catch (DbException e) {
            Log.e(TAG, e.getMessage());
            return false;
        }

    }

    /**
     * Returns the UID given to the constructor; every user-scoped operation here reads it.
     */
    private String getCurUserID() {
        return mUID;
    }
}
