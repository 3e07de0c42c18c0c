/*
 * Keeps named key-value preference sets in a shared SQLite table and caches them per process.
 * getInstance hands out one instance per name; each instance reads its rows into an in-memory
 * Entry map when created, answers get, contains and getAll from that map, and re-reads single rows
 * that invalidate has marked stale. commitAll and clearAll write through DbSession, which holds a
 * process-wide ReentrantLock plus an exclusive lock on a shared file for the whole session, so
 * database work from different threads and processes is serialized. After writing, they broadcast
 * change or clear intents that carry the preference name and the sender's pid.
 */
package com.pelvorix.vbox.main.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

import androidx.core.database.DatabaseUtilsCompat;

import com.pelvorix.vbox.main.ESApplication;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;

public class MultiProcessPreferences
{
  /**
   * Resolved with getFileStreamPath, so the lock file sits in the app's private files directory,
   * where every process of the app reaches the same file.
   */
  private static final String lockFileName = "mpsp.lock";
  private static final String databaseName = "vbsp.db";
  /**
   * Created once and shared by all instances, so every session locks the same file channel.
   */
  private static LockManager lockManager;
  private static Map<String, MultiProcessPreferences> instances = new HashMap<String, MultiProcessPreferences>();
  /**
   * Per-name cache of key to Entry. The map is also the monitor that guards every read and write
   * of this instance.
   */
  private Map<String, Entry> entries;
  private String prefName;
  private Uri uri;
  private Context context;

  private MultiProcessPreferences(Context context, String name)
  {
    this.context = context;
    prefName = name;
    uri = Uri.parse("content://" + context.getPackageName()
            + Columns.AUTHORITY_SUFFIX + "/" + name);
    entries = new HashMap<String, Entry>();
    synchronized (entries)
    {
      load();
    }
  }

  /**
   * Synchronized so lockManager and the instances map are created and filled once per process.
   * Repeated calls with the same name return the same object, and later context arguments are
   * ignored.
   */
  public static synchronized MultiProcessPreferences getInstance(Context context, String prefName)
  {
    if (lockManager == null)
    {
      lockManager = new LockManager(context, context.getFileStreamPath(lockFileName));
    }
    MultiProcessPreferences p = instances.get(prefName);
    if (p == null)
    {
      // Built with the application instance rather than the passed context, so the cached object
      // outlives any activity.
      p = new MultiProcessPreferences(ESApplication.getInstance(), prefName);
      instances.put(prefName, p);
    }
    return p;
  }

  /**
   * Adds this name's rows to the cache without clearing it first; clear and getAll empty the map
   * before calling. If the session could not be opened, session is null, the query throws, and the
   * catch leaves the cache as it was.
   */
  private void load()
  {
    DbSession session = lockManager.openSession(false);
    try
    {
      Cursor cursor = session.getDatabase().query(Columns.TABLE,
              Columns.VALUE_PROJECTION, Columns.NAME + " = ? ",
              new String[]{prefName}, null, null, null);

      while (cursor.moveToNext())
      {
        Entry entry = new Entry();
        entry.key = cursor.getString(0);
        // Indexes 1 and 2 are the value and tag columns of VALUE_PROJECTION.
        entry.value = parseValue(cursor.getString(1), cursor.getString(2));
        entry.needsReload = false;
        entries.put(entry.key, entry);
      }

      cursor.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (session != null)
      {
        session.close();
      }
    }
  }

  /**
   * Tells other listeners that every key of this name was removed; the pid lets a receiver
   * recognise broadcasts sent by its own process.
   */
  private void sendClearBroadcast()
  {
    Intent intent = new Intent(Columns.ACTION_CLEAR);
    intent.putExtra(Columns.NAME, prefName);
    intent.putExtra(Columns.EXTRA_PID, Process.myPid());
    context.sendBroadcast(intent);
  }

  /**
   * Returns a cached value, re-reading it first if invalidate marked it stale. A key whose row no
   * longer exists is dropped from the cache, and null is returned.
   */
  public Object get(String key)
  {
    synchronized (entries)
    {
      Entry entry = entries.get(key);
      if (entry == null)
      {
        return null;
      }
      else if (entry.needsReload && !reloadEntry(entry))
      {
        return null;
      }
      else
      {
        return entry.getValue();
      }
    }
  }

  public Uri getUri()
  {
    return uri;
  }

  /**
   * Rebuilds the cache from the database without deleting anything; clearAll is the call that
   * deletes rows.
   */
  public void clear()
  {
    synchronized (entries)
    {
      entries.clear();
      load();
    }
  }

  /**
   * Creates a placeholder for unknown keys, so a value written by another process becomes visible
   * on the next get or contains. If no row exists, reloadEntry then removes the placeholder.
   */
  public void invalidate(String key)
  {
    synchronized (entries)
    {
      Entry entry = entries.get(key);

      if (entry == null)
      {
        entry = new Entry();
        entries.put(key, entry);
      }

      entry.key = key;
      entry.needsReload = true;
    }
  }

  /**
   * Uses the same stale-reload rule as get, so a marked key whose row was deleted reports false.
   */
  public boolean contains(String key)
  {
    synchronized (entries)
    {
      Entry entry = entries.get(key);
      if (entry == null)
      {
        return false;
      }
      else if (entry.needsReload && !reloadEntry(entry))
      {
        return false;
      }
      else
      {
        return true;
      }
    }
  }

  /**
   * A single stale entry triggers a full reload of this name rather than per-key reloads. Values
   * are copied through Entry.getValue, so returned sets are independent of the cache.
   */
  public Map<String, Object> getAll()
  {
    Map<String, Object> all = new HashMap<String, Object>();
    synchronized (entries)
    {
      boolean needStale = false;
      for (Map.Entry<String, Entry> m : entries.entrySet())
      {
        if (m.getValue().needsReload)
        {
          needStale = true;
          break;
        }
      }
      if (needStale)
      {
        entries.clear();
        load();
      }
      for (Map.Entry<String, Entry> entry : entries.entrySet())
      {
        all.put(entry.getKey(), entry.getValue().getValue());
      }
    }
    return all;
  }

  /**
   * Writes each map entry and returns true if at least one row was inserted, replaced or deleted.
   * A value that is null or the very same object as def (compared by reference, not equals) means
   * delete. Example: if "a" is cached as 5, committing {"a": 5} writes nothing and returns false.
   */
  public boolean commitAll(Map<String, Object> map, Object def)
  {
    Set<String> changedKeys = new HashSet<String>();
    synchronized (entries)
    {
      DbSession s = null;
      try
      {
        // A write session; if it cannot be opened, s is null, the first database call throws, and
        // the catch ends the loop with nothing written.
        s = lockManager.openSession(true);
        for (Map.Entry<String, Object> m : map.entrySet())
        {
          String key = m.getKey();
          Object value = m.getValue();
          if (value == def || value == null)
          {
            // The transaction starts lazily on the first actual change. DbSession.close commits
            // it, so all changes of one call land together.
            s.beginTransaction();
            String whereClause = DatabaseUtilsCompat.concatenateWhere(Columns.NAME + " = ? ", Columns.KEY + "= ?");
            if (s.getDatabase().delete(Columns.TABLE, whereClause, new String[]{prefName, key}) > 0)
            {
              changedKeys.add(key);
            }
            // The cache entry is dropped even when no row existed; only a deleted row counts as a
            // change.
            entries.remove(key);
            continue;
          }
          Entry entry = entries.get(key);
          if (entry == null)
          {
            entry = new Entry();
          }
          // A stale entry is refreshed from the database first, so the comparison below is made
          // against the value currently stored rather than an outdated cached one.
          if (entry.needsReload)
          {
            Cursor cursor = s.getDatabase().query(Columns.TABLE,
                    Columns.VALUE_PROJECTION, DatabaseUtilsCompat.concatenateWhere(Columns.NAME + " = ? ", Columns.KEY + "= ?"),
                    new String[]{prefName, entry.key}, null, null, null);
            if (cursor.moveToNext())
            {
              entry.value = parseValue(cursor.getString(1), cursor.getString(2));
            }
            else
            {
              entry.value = null;
            }
            cursor.close();
            entry.needsReload = false;
          }
          // New entries start with a null value, so any non-null value counts as a change for a
          // key not yet cached.
          if (value != null ? !value.equals(entry.value) : entry.value != null)
          {
            s.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(Columns.KEY, key);
            values.put(Columns.VALUE, serialize(value));
            values.put(Columns.TAG, tagOf(value).getTagValue());
            values.put(Columns.NAME, prefName);
            // Replace relies on the unique index over name and key to overwrite an existing row.
            // The cache is updated only when the write succeeded (return value not -1).
            if (s.getDatabase().replace(Columns.TABLE, null, values) != -1)
            {
              changedKeys.add(key);
              entry.key = key;
              entry.value = value;
              entries.put(key, entry);
            }
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        if (s != null)
        {
          s.close();
        }
      }
    }
    // Broadcasts are sent after the entries lock and the database session are released, one intent
    // per changed key.
    notifyChanged(changedKeys);
    return changedKeys.size() > 0;
  }

  /**
   * Sets become JSON arrays, booleans become "1" or "0", and everything else uses String.valueOf.
   * Example: true gives "1", and the set {"a"} gives ["a"].
   */
  private String serialize(Object value)
  {
    String serializedValue;
    if (value instanceof Set<?>)
    {
      Set<?> set = (Set<?>) value;
      JSONArray jsonArray = new JSONArray(new ArrayList<Object>(set));
      serializedValue = jsonArray.toString();
    }
    else if (value instanceof Boolean)
    {
      serializedValue = String.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
    }
    else
    {
      serializedValue = String.valueOf(value);
    }
    return serializedValue;
  }

  /**
   * Empties the cache first, then deletes every row of this name. It returns true and broadcasts a
   * clear only when at least one row was removed.
   */
  public boolean clearAll()
  {
    int affected = 0;
    synchronized (entries)
    {
      entries.clear();
      DbSession s = lockManager.openSession(true);
      try
      {
        String whereClause = Columns.NAME + " = ? ";
        affected = s.getDatabase().delete(Columns.TABLE, whereClause, new String[]{prefName});
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        if (s != null)
        {
          s.close();
        }
      }
    }
    if (affected > 0)
    {
      sendClearBroadcast();
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Each intent carries the name, the key and this process's pid.
   */
  private void notifyChanged(Set<String> changedKeys)
  {
    for (String key : changedKeys)
    {
      Intent intent = new Intent(Columns.ACTION_CHANGE);
      intent.putExtra(Columns.NAME, prefName);
      intent.putExtra(Columns.KEY, key);
      intent.putExtra(Columns.EXTRA_PID, Process.myPid());
      context.sendBroadcast(intent);
    }
  }

  /**
   * Returns false and removes the entry from the cache when its row is gone. It returns true and
   * clears the stale flag when the row was found. A failed query also counts as found, leaving the
   * old cached value in place.
   */
  private boolean reloadEntry(Entry entry)
  {
    boolean deleted = false;
    DbSession session = lockManager.openSession(false);
    try
    {
      Cursor cursor = session.getDatabase().query(Columns.TABLE,
              Columns.VALUE_PROJECTION, DatabaseUtilsCompat.concatenateWhere(Columns.NAME + " = ? ", Columns.KEY + "= ?"),
              new String[]{prefName, entry.key}, null, null, null);

      if (cursor.moveToNext())
      {
        entry.value = parseValue(cursor.getString(1), cursor.getString(2));
      }
      else
      {
        deleted = true;
      }
      cursor.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (session != null)
      {
        session.close();
      }
    }
    if (deleted)
    {
      entries.remove(entry.key);
      return false;
    }
    else
    {
      entry.needsReload = false;
      return true;
    }
  }

  /**
   * Converts a stored string back to the type named by its tag; an unknown tag falls back to
   * String through fromTagValue.
   */
  private Object parseValue(String rawValue, String tag)
  {
    switch (ValueTag.fromTagValue(tag))
    {
      case TAG_STRING:
        return String.valueOf(rawValue);
      case TAG_BOOLEAN:
        // Reverses serialize: exactly "1" means true and any other number means false.
        int value = Integer.valueOf(rawValue);
        if (value == 1)
        {
          return true;
        }
        else
        {
          return false;
        }
      case TAG_FLOAT:
        return Float.valueOf(rawValue);
      case TAG_LONG:
        return Long.valueOf(rawValue);
      case TAG_INTEGER:
        return Integer.valueOf(rawValue);
      // Rebuilds a HashSet of strings from the JSON array; malformed JSON yields null.
      case TAG_SET:
        try
        {
          JSONArray jsonArray = new JSONArray(rawValue);
          Set<String> set = new HashSet<String>();
          for (int i = 0; i < jsonArray.length(); ++i)
          {
            set.add((String) jsonArray.get(i));
          }
          return set;
        }
        catch (JSONException e)
        {
          e.printStackTrace();
          return null;
        }
    }
    return null;
  }

  /**
   * Types not listed are tagged as strings. Example: a Double 1.5 is stored as "1.5" and read back
   * as the String "1.5".
   */
  private ValueTag tagOf(Object value)
  {
    if (value instanceof Integer)
    {
      return ValueTag.TAG_INTEGER;
    }
    else if (value instanceof String)
    {
      return ValueTag.TAG_STRING;
    }
    else if (value instanceof Float)
    {
      return ValueTag.TAG_FLOAT;
    }
    else if (value instanceof Long)
    {
      return ValueTag.TAG_LONG;
    }
    else if (value instanceof Set<?>)
    {
      return ValueTag.TAG_SET;
    }
    else if (value instanceof Boolean)
    {
      return ValueTag.TAG_BOOLEAN;
    }
    else
    {
      return ValueTag.TAG_STRING;
    }
  }

  /**
   * Column names, broadcast actions and SQL shared by the cache code and DbHelper.
   */
  public static class Columns
  {
    public static final String AUTHORITY_SUFFIX = ".multiprocess.preference";
    public static final String ACTION_CHANGE = "shared_pref_change";
    public static final String ACTION_CLEAR = "shared_pref_clear";
    public static final String EXTRA_PID = "pid";
    public static String KEY = "sp_key";
    public static String VALUE = "sp_value";
    public static String TAG = "sp_tag";
    public static String NAME = "sp_name";
    public static String TABLE = "sp_form";
    public static String INDEX = "sp_index";
    public static String ID = "_id";

    public static String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLE + " (" +
            KEY + " TEXT, " +
            VALUE + " TEXT ," +
            TAG + " TEXT ," +
            NAME + " TEXT )";

    /**
     * The unique pair of name and key is what lets replace in commitAll and writeAll overwrite an
     * existing row instead of adding a second one.
     */
    public static String CREATE_INDEX_SQL = "CREATE UNIQUE INDEX if not exists " + INDEX +
            " on " + TABLE + " (" +
            NAME + ", " +
            KEY + ")";

    public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE;

    /**
     * Key, value, tag order: readers take the value from index 1 and the tag from index 2.
     */
    public static final String[] VALUE_PROJECTION = new String[]{KEY, VALUE, TAG};

    public static final String[] PROJECTION = new String[]{NAME, KEY, VALUE, TAG};
  }

  /**
   * One cached preference; value holds the parsed typed object.
   */
  private static class Entry
  {
    public String key;

    private Object value;

    /**
     * Set by invalidate; get, contains, getAll and commitAll re-read the row before using the
     * value.
     */
    public boolean needsReload;

    /**
     * Sets are copied, so a caller changing the returned set cannot change the cached one.
     */
    public Object getValue()
    {
      if (value instanceof Set<?>)
      {
        return new HashSet<Object>((Set<?>) value);
      }
      else
      {
        return value;
      }
    }
  }

  enum ValueTag
  {
    TAG_INTEGER("tag_integer"),
    TAG_SET("tag_set"),
    TAG_BOOLEAN("tag_boolean"),
    TAG_LONG("tag_long"),
    TAG_FLOAT("tag_float"),
    TAG_STRING("tag_string");

    private String tagValue;

    ValueTag(String tag)
    {
      tagValue = tag;
    }

    public String getTagValue()
    {
      return tagValue;
    }

    /**
     * Any unrecognised tag string maps to TAG_STRING.
     */
    public static ValueTag fromTagValue(String tagValue)
    {
      switch (tagValue)
      {
        case "tag_integer":
          return TAG_INTEGER;
        case "tag_string":
          return TAG_STRING;
        case "tag_float":
          return TAG_FLOAT;
        case "tag_long":
          return TAG_LONG;
        case "tag_boolean":
          return TAG_BOOLEAN;
        case "tag_set":
          return TAG_SET;
      }
      return TAG_STRING;
    }
  }

  // Holds an in-process lock and a file lock so that only one process touches the database at a time.
  private static class DbSession
  {
    /**
     * Static so all sessions in the process share it. FileChannel locks are held for the whole
     * JVM, so a second thread requesting the lock on the same channel would get an
     * OverlappingFileLockException instead of waiting; this lock makes threads queue first.
     */
    private static ReentrantLock LOCK = new ReentrantLock();
    private SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private FileLock fileLock;
    /**
     * Tracks whether beginTransaction started a transaction that close must finish.
     */
    private boolean inTransaction;

    private boolean closed;

    /**
     * Takes the in-process lock, then the file lock, then opens the database. Each new session
     * builds and later closes its own DbHelper.
     */
    public DbSession(Context context, FileChannel fileChannel, boolean write) throws IOException
    {
      LOCK.lock();
      try
      {
        fileLock = fileChannel.lock();

        helper = new DbHelper(context);

        if (write)
        {
          database = helper.getWritableDatabase();
        }
        else
        {
          database = helper.getReadableDatabase();
        }
      }
      catch (Exception e)
      {
        // On failure, both locks taken so far are released before rethrowing, so a failed open
        // leaves nothing held.
        if (fileLock != null)
        {
          try
          {
            fileLock.release();
          }
          catch (Exception e2)
          {

          }
        }
        LOCK.unlock();
        throw e;
      }
    }

    /**
     * Repeated calls within one session start only one transaction.
     */
    public void beginTransaction()
    {
      if (!inTransaction)
      {
        inTransaction = true;
        database.beginTransaction();
      }
    }

    public void endTransaction()
    {
      if (inTransaction)
      {
        inTransaction = false;
        database.setTransactionSuccessful();
        database.endTransaction();
      }
    }

    public SQLiteDatabase getDatabase()
    {
      return database;
    }

    /**
     * Idempotent through the closed flag. It commits any open transaction, closes the database and
     * helper, releases the file lock, and unlocks the in-process lock last, so another thread
     * cannot request the file lock while this session still holds it.
     */
    public void close()
    {
      if (closed)
      {
        return;
      }
      try
      {
        if (inTransaction)
        {
          inTransaction = false;
          database.setTransactionSuccessful();
          database.endTransaction();
        }
        database.close();
        helper.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      try
      {
        fileLock.release();
      }
      catch (Exception e)
      {
      }
      LOCK.unlock();
      closed = true;
    }

    /**
     * Calls close when a session is garbage collected; the closed flag makes this a no-op for
     * sessions already closed.
     */
    @Override
    protected void finalize() throws Throwable
    {
      close();
    }
  }

  /**
   * Holds one read-write channel to the lock file for the life of the process. If the file cannot
   * be opened, channel stays null and every later session open fails.
   */
  private static class LockManager
  {
    private Context context;
    private FileChannel channel;

    public LockManager(Context context, File file)
    {
      this.context = context;
      try
      {
        channel = new RandomAccessFile(file, "rw").getChannel();
      }
      catch (Exception e)
      {

      }
    }

    /**
     * Returns null instead of throwing when the locks or the database cannot be obtained.
     */
    public DbSession openSession(boolean write)
    {
      try
      {
        return new DbSession(context, channel, write);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return null;
      }
    }
  }

  /**
   * Opens the database file named by databaseName at version 2.
   */
  private static class DbHelper extends SQLiteOpenHelper
  {
    private static final int VERSION = 2;

    public DbHelper(Context context)
    {
      super(context, databaseName, null, VERSION);
    }

    /**
     * Groups all rows by preference name, then by key. Rows with an empty name, key, value or tag
     * are skipped, and a failure partway returns the rows read so far.
     */
    private Map<String, Map<String, Row>> readAll(SQLiteDatabase database)
    {
      Map<String, Map<String, Row>> result = new HashMap<String, Map<String, Row>>();
      try
      {
        Cursor cursor = database.query(Columns.TABLE, Columns.PROJECTION, null, null, null, null, null);
        while (cursor.moveToNext())
        {
          String name = cursor.getString(0);
          String key = cursor.getString(1);
          String value = cursor.getString(2);
          String tag = cursor.getString(3);
          if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || TextUtils.isEmpty(tag))
          {
            continue;
          }
          Map<String, Row> map = result.get(name);
          if (map == null)
          {
            map = new HashMap<String, Row>();
            result.put(name, map);
          }
          Row row = map.get(key);
          if (row == null)
          {
            row = new Row();
            map.put(key, row);
          }
          row.tag = tag;
          row.value = value;
        }
        cursor.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return result;
    }

    /**
     * Drops, recreates and indexes the table, so a fresh database starts empty and carries the
     * unique index.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
      db.execSQL(Columns.DROP_TABLE_SQL);
      db.execSQL(Columns.CREATE_TABLE_SQL);
      db.execSQL(Columns.CREATE_INDEX_SQL);
    }

    /**
     * Writes every row in one transaction with replace. An exception skips
     * setTransactionSuccessful, so endTransaction rolls back all rows of the call.
     */
    private void writeAll(SQLiteDatabase db, Map<String, Map<String, Row>> map)
    {
      try
      {
        db.beginTransaction();
        for (Map.Entry<String, Map<String, Row>> m : map.entrySet())
        {
          String name = m.getKey();
          for (Map.Entry<String, Row> entry : m.getValue().entrySet())
          {
            String key = entry.getKey();
            Row row = entry.getValue();
            ContentValues values = new ContentValues();
            values.put(Columns.NAME, name);
            values.put(Columns.KEY, key);
            values.put(Columns.VALUE, row.value);
            values.put(Columns.TAG, row.tag);
            db.replace(Columns.TABLE, null, values);
          }
        }
        db.setTransactionSuccessful();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        db.endTransaction();
      }
    }

    /**
     * Left empty, so an older database keeps its table and rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Raw stored value and tag of one row, as read by readAll and written by writeAll.
     */
    private static class Row
    {
      public String value;
      public String tag;
    }
  }
}
