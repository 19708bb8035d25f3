/*
 * Room database for a single Coupon table at schema version 1. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates, drops, opens and validates that table, then hands it as
 * the callback to the configured SQLite open helper factory. The identity hash written into
 * room_master_table is also passed to RoomOpenHelper, which compares the two when an existing file
 * is opened to detect a changed schema. createInvalidationTracker registers Coupon so observers
 * are told when its rows change.
 */
package com.veldaren.rocketl.customcontent.coupons.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CouponDb_Impl extends CouponDb {
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the delegate is the schema version; raising it without a matching migration
    // makes Room fail or recreate the table, depending on how the database was configured.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL and id is the text primary key, so inserting a coupon with any
        // field missing fails at the SQLite level.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Coupon` (`id` TEXT NOT NULL, `category` TEXT NOT NULL, `code` TEXT NOT NULL, `dealtype` TEXT NOT NULL, `enddate` TEXT NOT NULL, `logo` TEXT NOT NULL, `merchant` TEXT NOT NULL, `merchantid` TEXT NOT NULL, `offer` TEXT NOT NULL, `restriction` TEXT NOT NULL, `startdate` TEXT NOT NULL, `url` TEXT NOT NULL, `isFavorite` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash stored here must equal the first hash argument passed to RoomOpenHelper below;
        // a file carrying a different value is treated as having a schema that does not match this
        // code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '639f32110893968e2208e52c593938a2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the Coupon table is dropped; registered callbacks are then told that a destructive
        // migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `Coupon`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference is stored and the invalidation tracker initialised before user
        // callbacks run, so a callback that queries or observes already sees a working database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's FTS content-sync triggers are removed before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected schema, column for column the same as the CREATE statement; the fourth argument
        // is the primary key position, 1 only for id and 0 for every other column.
        final HashMap<String, TableInfo.Column> _columnsCoupon = new HashMap<String, TableInfo.Column>(13);
        _columnsCoupon.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("dealtype", new TableInfo.Column("dealtype", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("enddate", new TableInfo.Column("enddate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("logo", new TableInfo.Column("logo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("merchant", new TableInfo.Column("merchant", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("merchantid", new TableInfo.Column("merchantid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("offer", new TableInfo.Column("offer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("restriction", new TableInfo.Column("restriction", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("startdate", new TableInfo.Column("startdate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCoupon.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCoupon = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCoupon = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCoupon = new TableInfo("Coupon", _columnsCoupon, _foreignKeysCoupon, _indicesCoupon);
        // The table as it really exists on disk is read back and compared with the expected
        // description; any difference in columns, keys or indices yields an invalid result
        // carrying both versions as text for the error message.
        final TableInfo _existingCoupon = TableInfo.read(_db, "Coupon");
        if (! _infoCoupon.equals(_existingCoupon)) {
          return new RoomOpenHelper.ValidationResult(false, "Coupon(com.veldaren.rocketl.customcontent.coupons.Coupon).\n"
                  + " Expected:\n" + _infoCoupon + "\n"
                  + " Found:\n" + _existingCoupon);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "639f32110893968e2208e52c593938a2", "c9823dcaabb1e1603009b5ef2d280189");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // With no shadow tables and no views, Coupon is the only table the tracker observes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Coupon");
  }
}
