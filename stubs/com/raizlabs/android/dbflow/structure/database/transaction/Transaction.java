package com.raizlabs.android.dbflow.structure.database.transaction;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

/**
 * Stand-in for DBFlow's Transaction (DBFlow is not served). execute() runs the work in one SQLite
 * transaction on the calling thread; as with DBFlow's queued run, a failure is logged and not
 * thrown back to the caller.
 */
public final class Transaction {
    private final ProcessModelTransaction<?> transaction;
    private final DatabaseDefinition database;

    Transaction(ProcessModelTransaction<?> transaction, DatabaseDefinition database) {
        this.transaction = transaction;
        this.database = database;
    }

    public void execute() {
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            db.beginTransaction();
            try {
                transaction.execute();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (RuntimeException e) {
            Log.e("Transaction", "transaction failed", e);
        }
    }

    public static final class Builder {
        private final ProcessModelTransaction<?> transaction;
        private final DatabaseDefinition database;

        public Builder(ProcessModelTransaction<?> transaction, DatabaseDefinition database) {
            this.transaction = transaction;
            this.database = database;
        }

        public Transaction build() {
            return new Transaction(transaction, database);
        }
    }
}
