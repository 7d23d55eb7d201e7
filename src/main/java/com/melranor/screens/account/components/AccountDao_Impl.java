/*
 * Stores and reads one account profile in a local Room database. The constructor prepares two
 * reusable statements on the shared RoomDatabase: an insert that flattens the profile, its
 * optional bonus and its optional discount into seven columns, and a delete that empties the
 * table. Each write runs in its own transaction. The two reads run the same LIMIT 1 query and
 * rebuild the nested objects from those columns: one returns a LiveData that re-queries when the
 * table changes, and the other is a blocking call. The columns written by bind and the columns
 * read back by name must stay in step with the table.
 */
package com.melranor.screens.account.components;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melranor.cabinet_api.models.response.CabinetProfileResponse;
import com.melranor.cabinet_api.models.response.Discount;

import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AccountDao_Impl implements AccountDao {
    // Database shared by all statements here; each write opens and ends its own transaction on it.
    private final RoomDatabase __db;

    // Adapter that compiles the insert once and binds one profile per call.
    private final EntityInsertionAdapter __insertionAdapterOfCabinetProfileResponse;

    // Delete statement shared across calls; it must be acquired before use and released afterwards
    // so the compiled statement can be reused.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllCabinetProfileResponses;

    public AccountDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCabinetProfileResponse =
                new EntityInsertionAdapter<CabinetProfileResponse>(__db) {
                    @Override
                    public String createQuery() {
                        // Placeholders are 1-based and follow the column list: 1 error, 2 key, 3
                        // name, 4 barcodeUrl, 5 amount, 6 availableProportion, 7 value. nullif
                        // makes a bound key of 0 reach the table as NULL rather than 0. OR REPLACE
                        // replaces a row that clashes on a key or unique constraint instead of
                        // failing.
                        return "INSERT OR REPLACE INTO `CabinetProfileResponse`(`error`,`key`,`name`,`barcodeUrl`,`amount`,`availableProportion`,`value`) VALUES (?,nullif(?, 0),?,?,?,?,?)";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement stmt, CabinetProfileResponse value) {
                        // Each nullable field is bound as NULL when absent, so an absent value
                        // reads back as null.
                        if (value.error == null) {
                            stmt.bindNull(1);
                        } else {
                            stmt.bindString(1, value.error);
                        }
                        // key is a primitive and is always bound; a value of 0 still arrives as
                        // NULL through nullif in the query.
                        stmt.bindLong(2, value.key);
                        if (value.name == null) {
                            stmt.bindNull(3);
                        } else {
                            stmt.bindString(3, value.name);
                        }
                        if (value.getBarcodeUrl() == null) {
                            stmt.bindNull(4);
                        } else {
                            stmt.bindString(4, value.getBarcodeUrl());
                        }

                        // The bonus is flattened into columns 5 and 6, and a null bonus writes
                        // NULL to both, which the reads turn back into a null bonus. For example,
                        // an amount of 10.0 with no proportion writes 10.0 and NULL, and it reads
                        // back as a Bonus of 10.0 with a null proportion.
                        final CabinetProfileResponse.Bonus _tmpBonus = value.bonus;
                        if (_tmpBonus != null) {
                            // amount is a primitive, so a present bonus always writes a number in
                            // column 5.
                            stmt.bindDouble(5, _tmpBonus.amount);
                            if (_tmpBonus.availableProportion == null) {
                                stmt.bindNull(6);
                            } else {
                                stmt.bindDouble(6, _tmpBonus.availableProportion);
                            }
                        } else {
                            stmt.bindNull(5);
                            stmt.bindNull(6);
                        }

                        // The discount only fills column 7. A discount whose value is null is
                        // written the same way as no discount, so it reads back as a null
                        // discount, not as a Discount holding null.
                        final Discount _tmpDiscount = value.discount;
                        if (_tmpDiscount != null) {
                            if (_tmpDiscount.getValue() == null) {
                                stmt.bindNull(7);
                            } else {
                                stmt.bindDouble(7, _tmpDiscount.getValue());
                            }
                        } else {
                            stmt.bindNull(7);
                        }
                    }
                };
        // Removes every row; both reads then return null until the next insert.
        this.__preparedStmtOfDeleteAllCabinetProfileResponses = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM cabinetprofileresponse";
                return _query;
            }
        };
    }

    @Override
    public void insertCabinetProfileResponse(final CabinetProfileResponse user) {
        // Room's guard against running this blocking write inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCabinetProfileResponse.insert(user);
            // Only a transaction marked successful is committed; if insert throws, endTransaction
            // in finally rolls the insert back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllCabinetProfileResponses() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it goes back for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCabinetProfileResponses.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllCabinetProfileResponses.release(_stmt);
        }
    }

    @Override
    public LiveData<CabinetProfileResponse> getCabinetProfileResponse() {
        // LIMIT 1 means at most one profile is read; the write path clears the table before
        // inserting, so normally only one row exists.
        final String _sql = "SELECT * FROM cabinetprofileresponse LIMIT 1";
        // Zero bind arguments, since the query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The callable runs while the LiveData is observed and again whenever
        // cabinetprofileresponse is invalidated by a write, so observers see each insert or
        // delete. false means the query is not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"cabinetprofileresponse"}, false, new Callable<CabinetProfileResponse>() {
            @Override
            public CabinetProfileResponse call() throws Exception {
                // The cursor is closed in finally on each run, but the statement is kept for later
                // runs.
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    // getColumnIndexOrThrow fails at once if a column written by bind is missing
                    // from the result.
                    final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
                    final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfBarcodeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "barcodeUrl");
                    final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
                    final int _cursorIndexOfAvailableProportion = CursorUtil.getColumnIndexOrThrow(_cursor, "availableProportion");
                    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
                    final CabinetProfileResponse _result;
                    // An empty table gives no first row, and the LiveData then emits null.
                    if (_cursor.moveToFirst()) {
                        final CabinetProfileResponse.Bonus _tmpBonus;
                        // A bonus is built when either bonus column holds a value. Only both
                        // columns being NULL means no bonus, which matches what bind writes for a
                        // null bonus.
                        if (!(_cursor.isNull(_cursorIndexOfAmount) && _cursor.isNull(_cursorIndexOfAvailableProportion))) {
                            _tmpBonus = new CabinetProfileResponse.Bonus();
                            _tmpBonus.amount = _cursor.getDouble(_cursorIndexOfAmount);
                            if (_cursor.isNull(_cursorIndexOfAvailableProportion)) {
                                _tmpBonus.availableProportion = null;
                            } else {
                                _tmpBonus.availableProportion = _cursor.getDouble(_cursorIndexOfAvailableProportion);
                            }
                        } else {
                            _tmpBonus = null;
                        }
                        final Discount _tmpDiscount;
                        // NULL in column 7 yields a null discount rather than a Discount holding
                        // null, mirroring the write side.
                        if (!_cursor.isNull(_cursorIndexOfValue)) {
                            final Double _tmpValue;
                            if (_cursor.isNull(_cursorIndexOfValue)) {
                                _tmpValue = null;
                            } else {
                                _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
                            }
                            _tmpDiscount = new Discount(_tmpValue);
                        } else {
                            _tmpDiscount = null;
                        }
                        _result = new CabinetProfileResponse();
                        _result.error = _cursor.getString(_cursorIndexOfError);
                        _result.key = _cursor.getInt(_cursorIndexOfKey);
                        _result.name = _cursor.getString(_cursorIndexOfName);
                        _result.setBarcodeUrl(_cursor.getString(_cursorIndexOfBarcodeUrl));
                        _result.bonus = _tmpBonus;
                        _result.discount = _tmpDiscount;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Releases the pooled query only when the callable is garbage-collected, because the
            // LiveData may re-run the query at any time until then.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public CabinetProfileResponse getCabinetProfileResponseSimple() {
        final String _sql = "SELECT * FROM cabinetprofileresponse LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Runs the query on the calling thread and returns only when the row has been mapped.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
            final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfBarcodeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "barcodeUrl");
            final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
            final int _cursorIndexOfAvailableProportion = CursorUtil.getColumnIndexOrThrow(_cursor, "availableProportion");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final CabinetProfileResponse _result;
            // Same row mapping as the LiveData read; an empty table returns null.
            if (_cursor.moveToFirst()) {
                final CabinetProfileResponse.Bonus _tmpBonus;
                if (!(_cursor.isNull(_cursorIndexOfAmount) && _cursor.isNull(_cursorIndexOfAvailableProportion))) {
                    _tmpBonus = new CabinetProfileResponse.Bonus();
                    _tmpBonus.amount = _cursor.getDouble(_cursorIndexOfAmount);
                    if (_cursor.isNull(_cursorIndexOfAvailableProportion)) {
                        _tmpBonus.availableProportion = null;
                    } else {
                        _tmpBonus.availableProportion = _cursor.getDouble(_cursorIndexOfAvailableProportion);
                    }
                } else {
                    _tmpBonus = null;
                }
                final Discount _tmpDiscount;
                if (!_cursor.isNull(_cursorIndexOfValue)) {
                    final Double _tmpValue;
                    if (_cursor.isNull(_cursorIndexOfValue)) {
                        _tmpValue = null;
                    } else {
                        _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
                    }
                    _tmpDiscount = new Discount(_tmpValue);
                } else {
                    _tmpDiscount = null;
                }
                _result = new CabinetProfileResponse();
                _result.error = _cursor.getString(_cursorIndexOfError);
                _result.key = _cursor.getInt(_cursorIndexOfKey);
                _result.name = _cursor.getString(_cursorIndexOfName);
                _result.setBarcodeUrl(_cursor.getString(_cursorIndexOfBarcodeUrl));
                _result.bonus = _tmpBonus;
                _result.discount = _tmpDiscount;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Unlike the LiveData read, this one-shot query releases its statement as soon as the
            // cursor is closed.
            _statement.release();
        }
    }
}
