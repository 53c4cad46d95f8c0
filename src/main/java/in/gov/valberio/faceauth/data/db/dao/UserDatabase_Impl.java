package in.gov.valberio.faceauth.data.db.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dao.UserDao;
import dao.UserDao_Impl;

import o0.e;
import o0.g_2;

import s0.c_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDatabase_Impl extends UserDatabase {
  // Volatile, so the double-checked locking in userDao publishes a fully built DAO to other
  // threads.
  public volatile UserDao _userDaoImpl;

  @Override
  public c_2 e(o0.a_2 configuration) {
    // The first of the two hash strings passed at the end of this call is the same literal that a
    // writes into room_master_table.
    final g_2 _openCallback = new g_2(configuration, new g_2.a_2(1) {
      @Override
      public void a(s0.b_2 _db) {
        final t0.a_2 _frameworkDb = (t0.a_2) _db;
        // txnId is the TEXT primary key, and txnStatus and createdAt are NOT NULL, so every row
        // needs all three. IF NOT EXISTS makes rerunning the statement harmless.
        _frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS `users` (`txnId` TEXT NOT NULL, `txnStatus` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `updatedAt` TEXT, `domainName` TEXT, `userId` TEXT, `userName` TEXT, `lastFourDigitsOfAadhaar` TEXT, `photoId` TEXT, `capturedEmbeddings` TEXT, `captureDetails` TEXT, PRIMARY KEY(`txnId`))");
        // b expects exactly this index name, uniqueness flag and column list, so renaming it here
        // alone would make the schema check fail.
        _frameworkDb.b.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_users_txnId` ON `users` (`txnId`)");
        _frameworkDb.b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps a single row however often this runs.
        _frameworkDb.b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6ef3781c04d4efc1a21f050cc2655c1c')");
      }

      @Override
      public g_2.b_2 b(s0.b_2 _db) {
        // Arguments are name, type, not-null flag, primary-key position, default and a trailing
        // flag. For example, txnId gets position 1 because it is the only key column, and every
        // other column gets 0.
        final HashMap<String, q0.c_2.a_2> _columnsUsers = new HashMap<String, q0.c_2.a_2>(11);
        _columnsUsers.put("txnId", new q0.c_2.a_2("txnId", "TEXT", true, 1, null, 1));
        _columnsUsers.put("txnStatus", new q0.c_2.a_2("txnStatus", "TEXT", true, 0, null, 1));
        _columnsUsers.put("createdAt", new q0.c_2.a_2("createdAt", "TEXT", true, 0, null, 1));
        _columnsUsers.put("updatedAt", new q0.c_2.a_2("updatedAt", "TEXT", false, 0, null, 1));
        _columnsUsers.put("domainName", new q0.c_2.a_2("domainName", "TEXT", false, 0, null, 1));
        _columnsUsers.put("userId", new q0.c_2.a_2("userId", "TEXT", false, 0, null, 1));
        _columnsUsers.put("userName", new q0.c_2.a_2("userName", "TEXT", false, 0, null, 1));
        _columnsUsers.put("lastFourDigitsOfAadhaar", new q0.c_2.a_2("lastFourDigitsOfAadhaar", "TEXT", false, 0, null, 1));
        _columnsUsers.put("photoId", new q0.c_2.a_2("photoId", "TEXT", false, 0, null, 1));
        _columnsUsers.put("capturedEmbeddings", new q0.c_2.a_2("capturedEmbeddings", "TEXT", false, 0, null, 1));
        _columnsUsers.put("captureDetails", new q0.c_2.a_2("captureDetails", "TEXT", false, 0, null, 1));
        // No foreign keys are expected, so the on-disk table must have none for the comparison to
        // pass.
        final HashSet<q0.c_2.b_2> _foreignKeysUsers = new HashSet<q0.c_2.b_2>(0);
        final HashSet<q0.c_2.d_2> _indicesUsers = new HashSet<q0.c_2.d_2>(1);
        _indicesUsers.add(new q0.c_2.d_2("index_users_txnId", true, Arrays.asList("txnId")));
        final q0.c_2 _infoUsers = new q0.c_2("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        final t0.a_2 _frameworkDb = (t0.a_2) _db;

        // Columns of the table as it exists on disk
        final HashMap<String, q0.c_2.a_2> _existingColumns = new HashMap<String, q0.c_2.a_2>();
        final Cursor _columnsCursor = _frameworkDb.c("PRAGMA table_info(`users`)");
        try {
          // When the cursor reports no columns, the map stays empty and the comparison below
          // fails.
          if (_columnsCursor.getColumnCount() > 0) {
            final int _nameIndex = _columnsCursor.getColumnIndex("name");
            final int _typeIndex = _columnsCursor.getColumnIndex("type");
            final int _notNullIndex = _columnsCursor.getColumnIndex("notnull");
            final int _primaryKeyIndex = _columnsCursor.getColumnIndex("pk");
            final int _defaultValueIndex = _columnsCursor.getColumnIndex("dflt_value");
            while (_columnsCursor.moveToNext()) {
              final String _columnName = _columnsCursor.getString(_nameIndex);
              final String _columnType = _columnsCursor.getString(_typeIndex);
              final boolean _notNull = _columnsCursor.getInt(_notNullIndex) != 0;
              final int _primaryKeyPosition = _columnsCursor.getInt(_primaryKeyIndex);
              final String _defaultValue = _columnsCursor.getString(_defaultValueIndex);
              _existingColumns.put(_columnName, new q0.c_2.a_2(_columnName, _columnType, _notNull, _primaryKeyPosition, _defaultValue, 2));
            }
          }
        } finally {
          _columnsCursor.close();
        }

        // Foreign keys of the table as it exists on disk
        final HashSet<q0.c_2.b_2> _existingForeignKeys = new HashSet<q0.c_2.b_2>();
        final Cursor _foreignKeysCursor = _frameworkDb.c("PRAGMA foreign_key_list(`users`)");
        try {
          final int _idIndex = _foreignKeysCursor.getColumnIndex("id");
          final int _seqIndex = _foreignKeysCursor.getColumnIndex("seq");
          final int _tableIndex = _foreignKeysCursor.getColumnIndex("table");
          final int _onDeleteIndex = _foreignKeysCursor.getColumnIndex("on_delete");
          final int _onUpdateIndex = _foreignKeysCursor.getColumnIndex("on_update");
          // The reference rows are read once up front and then matched by id inside the loop
          // below.
          final List<q0.c_2.c_3> _references = q0.c_2.a(_foreignKeysCursor);
          final int _count = _foreignKeysCursor.getCount();
          for (int _position = 0; _position < _count; _position++) {
            _foreignKeysCursor.moveToPosition(_position);
            // A multi-column key appears as several rows sharing one id. Only its seq 0 row
            // creates an entry, collecting the from and to columns of every reference with that
            // id. For example, key id 3 over two columns gives rows seq 0 and 1, which become one
            // entry with two column pairs.
            if (_foreignKeysCursor.getInt(_seqIndex) == 0) {
              final int _id = _foreignKeysCursor.getInt(_idIndex);
              final ArrayList<String> _fromColumns = new ArrayList<String>();
              final ArrayList<String> _toColumns = new ArrayList<String>();
              for (q0.c_2.c_3 _reference : _references) {
                if (_reference.b == _id) {
                  _fromColumns.add(_reference.o);
                  _toColumns.add(_reference.p);
                }
              }
              _existingForeignKeys.add(new q0.c_2.b_2(_foreignKeysCursor.getString(_tableIndex),
                  _foreignKeysCursor.getString(_onDeleteIndex), _foreignKeysCursor.getString(_onUpdateIndex),
                  _fromColumns, _toColumns));
            }
          }
        } finally {
          _foreignKeysCursor.close();
        }

        // Indices created by the schema; null when they cannot be read completely
        HashSet<q0.c_2.d_2> _existingIndices = null;
        final Cursor _indicesCursor = _frameworkDb.c("PRAGMA index_list(`users`)");
        try {
          final int _indexNameIndex = _indicesCursor.getColumnIndex("name");
          final int _originIndex = _indicesCursor.getColumnIndex("origin");
          final int _uniqueIndex = _indicesCursor.getColumnIndex("unique");
          // If any of these three columns is missing, _existingIndices stays null.
          if (_indexNameIndex != -1 && _originIndex != -1 && _uniqueIndex != -1) {
            final HashSet<q0.c_2.d_2> _indices = new HashSet<q0.c_2.d_2>();
            boolean _complete = true;
            while (_indicesCursor.moveToNext()) {
              // Only indices with origin c, those made by CREATE INDEX, are compared. Indices that
              // SQLite builds for primary keys or UNIQUE constraints are skipped.
              if (!"c".equals(_indicesCursor.getString(_originIndex))) {
                continue;
              }
              final q0.c_2.d_2 _index = q0.c_2.b(_frameworkDb, _indicesCursor.getString(_indexNameIndex),
                  _indicesCursor.getInt(_uniqueIndex) == 1);
              // A single unreadable index stops the scan and leaves the whole index set null
              // instead of a partial set.
              if (_index == null) {
                _complete = false;
                break;
              }
              _indices.add(_index);
            }
            if (_complete) {
              _existingIndices = _indices;
            }
          }
        } finally {
          _indicesCursor.close();
        }

        final q0.c_2 _existingUsers = new q0.c_2("users", _existingColumns, _existingForeignKeys, _existingIndices);
        // On a mismatch the result carries false and a message with both the expected and found
        // descriptions, for locating the differing column or index.
        if (! _infoUsers.equals(_existingUsers)) {
          return new g_2.b_2(false, "users(in.gov.valberio.faceauth.data.db.dao.entity.UserEntity).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }
        return new g_2.b_2(true, null);
      }
    }, "6ef3781c04d4efc1a21f050cc2655c1c", "c0b3488d4f3728832ec2e315958936d8");
    final Context _context = configuration.b;
    final String _name = configuration.c;
    // A null context is rejected before the helper configuration is built.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final c_2.b_2 _sqliteConfig = new c_2.b_2(_context, _name, _openCallback);
    final c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public e d() {
    // Both maps are empty because this schema has no shadow tables or views, and users is the only
    // table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new e(this, _shadowTablesMap, _viewTables, "users");
  }

  @Override
  public UserDao userDao() {
    // The lock-free read serves the common case. The second null check inside the lock stops two
    // threads that both saw null from each creating a DAO.
    if (_userDaoImpl != null) {
      return _userDaoImpl;
    } else {
      synchronized(this) {
        if(_userDaoImpl == null) {
          _userDaoImpl = new UserDao_Impl(this);
        }
        return _userDaoImpl;
      }
    }
  }
}
