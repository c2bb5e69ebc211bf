/*
 * Queues statistics records in a local SQLite table and posts them in batches to a stats server
 * over HTTP. logData stores each JSONObject as text with a timestamp in seconds and, if no send is
 * pending, posts a delayed task on a Handler. That task reads every row, builds a URL-encoded form
 * body plus the list of row IDs it covered, and passes both to transferData. The POST runs on a
 * new thread and reports back on the main looper. Success deletes exactly those rows and keeps the
 * one-minute delay, while failure switches to fifteen minutes, schedules a retry and purges rows
 * older than seven days.
 */
package com.renlevex.visiomoveessential.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlevex.visiomoveessential.utils.VMECryptography;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class VMEStatisticsHelper extends SQLiteOpenHelper {

  private static final String kServerUrl = "https://s.stats.example/stats/SDKStatLogger.php";
  private static final String kDatabaseName = "statData.db";
  private static final int kDatabaseVersion = 1;
  private static final String kStatTable = "stats";
  private static final String kColumnId = "id";
  private static final String kColumnData = "data";
  private static final String kColumnTimeStamp = "tm";
  /**
   * This is 604,800,000 ms, which still fits in an int. deleteOldData divides the cutoff by 1000
   * to compare it with the seconds stored in tm.
   */
  private static final long kOldLogMillis = 1000 * 60 * 60 * 24 * 7; // 7 days
  private static final String kServerKeyLog = "log";
  private static final String kServerKeyHash = "hash";
  private static final String kServerKeyTimeStampSec = "sdk_timestamp";
  private static final String kServerKeyCompress = "compress";
  private static final long kShortDelayMillis = 1000 * 60; // 1 min
  private static final long kLongDelayMillis = 1000 * 60 * 15; // 15 min
  private static final String kStatTableCreate =
      "CREATE TABLE " + kStatTable + " (" +
          kColumnId + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
          kColumnData + " TEXT, " +
          kColumnTimeStamp + " INTEGER);";
  private static final String TAG = "VisioMoveEssential";
  /**
   * Set once by getInstance and never cleared.
   */
  private static VMEStatisticsHelper mInstance;
  private SQLiteDatabase mDB;
  private Runnable mSendStatsRunnable = null;
  /**
   * The delay used by the next scheduleSendData call. It is one minute at start and after a
   * success, and fifteen minutes after a failed post.
   */
  private long mSendDelayMillis = kShortDelayMillis;
  /**
   * Non-null only while a send is pending. scheduleSendData checks it to avoid queuing a second
   * task, and the send task clears it when it runs.
   */
  private Handler mSendStatsHandler = null;
  private String mServerUrl = kServerUrl;

  // ---------------------------------------------------------------------------------------------
  private VMEStatisticsHelper(@NonNull final Context context) {
    super(context, kDatabaseName, null, kDatabaseVersion);
    // The database is opened at once, so the first getInstance call opens the database file on the
    // calling thread.
    this.openDB();
    // Globally set the default CookieManager
    CookieManager manager = new CookieManager();
    // HttpURLConnection uses the default CookieHandler, so cookies set by the stats server are
    // stored and sent back on later posts in this process.
    CookieHandler.setDefault(manager);
    mSendStatsRunnable = new Runnable() {
      @Override
      public void run() {
        // Read all data from the DB
        final StringBuilder jsonHash = new StringBuilder();
        final StringBuilder rowIDsToDelete = new StringBuilder();
        // readAndEncodeData returns false for an empty table. In that case nothing is sent and the
        // task only clears the handler.
        if (readAndEncodeData(jsonHash, rowIDsToDelete)) {
          // The data has been prepared, start the data transfer
          transferData(jsonHash.toString(), rowIDsToDelete.toString());
        }
        // Clearing the handler lets the next logData call, or a retry after a failed transfer,
        // schedule a new send.
        mSendStatsHandler = null;
      }
    };
  }

  // ---------------------------------------------------------------------------------------------
  private void closeDB() {
    mDB.close();
  }

  // ---------------------------------------------------------------------------------------------
  private void deleteOldData() {
    try {
      // The cutoff is in seconds. For a current time of 1,000,000,000,000 ms it is
      // (1,000,000,000,000 - 604,800,000) / 1000 = 999,395,200.
      final String where = kColumnTimeStamp + " < '" + ((System.currentTimeMillis() - kOldLogMillis) / 1000) + "'";
      mDB.delete(kStatTable, where, null);
    } catch (SQLException e) {
    }
  }

  // ---------------------------------------------------------------------------------------------
  private boolean deleteRows(@NonNull final String idToDelete) {
    boolean result = false;
    try {
      // idToDelete is the comma-separated list built by readAndEncodeData, such as 0,3,5.
      final String where = kColumnId + " IN (" + idToDelete + ")";
      // SQLiteDatabase.delete returns the number of rows removed, so any completed delete counts
      // as success even when it removes nothing. A SQLException leaves the result false.
      result = mDB.delete(kStatTable, where, null) != -1;
    } catch (SQLException e) {
    }
    return result;
  }

  // ---------------------------------------------------------------------------------------------
  private void dispose() {
    // A pending send is cancelled before the database is closed, so no queued task reads from a
    // closed handle.
    if (mSendStatsHandler != null) {
      mSendStatsHandler.removeCallbacksAndMessages(null);
      mSendStatsHandler = null;
    }
    mSendStatsRunnable = null;

    this.closeDB();
  }

  // ---------------------------------------------------------------------------------------------
  public static synchronized VMEStatisticsHelper getInstance(@NonNull final Context pContext) {
    // The Context is used only on the first call. Later calls return the existing instance,
    // whatever context they pass.
    if (mInstance == null) {
      mInstance = new VMEStatisticsHelper(pContext);
    }
    return mInstance;
  }

  // ---------------------------------------------------------------------------------------------
  // The statistics server the data is sent to (kServerUrl by default)
  public void setServerUrl(@NonNull final String pServerUrl) {
    mServerUrl = pServerUrl;
  }

  // ---------------------------------------------------------------------------------------------
  private void openDB() {
    try {
      mDB = this.getWritableDatabase();
    } catch (SQLiteException ex) {
      // If no writable handle can be opened, a read-only one is used. Inserts and deletes then
      // raise SQLException, which logData and the delete helpers catch.
      mDB = this.getReadableDatabase();
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Builds the URL-encoded post data from all stored rows and the comma separated list of their IDs
  private boolean readAndEncodeData(@NonNull final StringBuilder pDataOutHash, @NonNull final StringBuilder pIDsOutToDelete) {
    boolean result = false;
    if (pDataOutHash != null && pIDsOutToDelete != null) {
      // The condition "where 1" matches every row, so each send covers the whole table, including
      // rows kept after earlier failures.
      final Cursor cursor = mDB.rawQuery("select * from " + kStatTable + " where 1", null);
      // An empty table leaves both builders unchanged and returns false.
      if (cursor != null && cursor.getCount() != 0) {

        cursor.moveToFirst();
        // Each row holds JSONObject.toString output, so joining the rows with commas inside
        // brackets gives JSON array text. For example, rows {"a":1} and {"b":2} give
        // [{"a":1},{"b":2}].
        String dataArray = "[";
        // Starting the list with 0 lets each real ID be appended with a leading comma, so IDs 3
        // and 5 give 0,3,5. SQLite AUTOINCREMENT IDs start at 1, so the 0 matches no row.
        String deleteIDsString = "0";
        int rowCount = 0;
        while (!cursor.isAfterLast()) {
          if (rowCount > 0) {
            dataArray += ",";
          }
          dataArray += cursor.getString(cursor.getColumnIndex(kColumnData));
          deleteIDsString += ("," + cursor.getString(cursor.getColumnIndex(kColumnId)));
          rowCount++;
          cursor.moveToNext();
        }
        cursor.close();
        dataArray += "]";
        // The ID list is fixed at this point, so rows inserted after this read are not deleted
        // when this batch succeeds.
        pIDsOutToDelete.append(deleteIDsString); // update data deleting IDs

        // The hash is the VMECryptography.encryptX result over the array text with a fixed suffix
        // appended. It is sent to the server alongside the log.
        final String hash = VMECryptography.encryptX(dataArray + "<STATS_HASH_SALT>");

        try {
          /// Post data
          Long timeStamp = System.currentTimeMillis() / 1000;

          // The form body has four URL-encoded fields in this order: log, hash, compress set to
          // false, and sdk_timestamp in Unix seconds.
          String postData = URLEncoder.encode(kServerKeyLog, "UTF-8") + "=" + URLEncoder.encode(dataArray, "UTF-8");
          postData += "&" + URLEncoder.encode(kServerKeyHash, "UTF-8") + "=" + URLEncoder.encode(hash, "UTF-8");
          postData += "&" + URLEncoder.encode(kServerKeyCompress, "UTF-8") + "=" + URLEncoder.encode("false", "UTF-8");
          postData += "&" + URLEncoder.encode(kServerKeyTimeStampSec, "UTF-8") + "=" + URLEncoder.encode(timeStamp.toString(), "UTF-8");
          // The body is appended only after all four encodings succeed, so on failure the caller
          // gets no partial body and returns without sending.
          pDataOutHash.append(postData);
          result = true;
        } catch (UnsupportedEncodingException e) {
        }
      }
    }
    return result;
  }

  // ---------------------------------------------------------------------------------------------
  private void scheduleSendData() {
    // Only one delayed send is pending at a time. Rows logged while a send is queued are simply
    // included in that batch.
    if (mSendStatsHandler == null) {
      // new Handler() binds to the Looper of the calling thread, so the send task runs on that
      // thread.
      mSendStatsHandler = new Handler();
      mSendStatsHandler.postDelayed(mSendStatsRunnable, mSendDelayMillis);
    }
  }

  // ---------------------------------------------------------------------------------------------
  private void sendData(@NonNull final String pData, @Nullable final Callback pCallback) {
    // Each call runs the POST on a new thread, which keeps network I/O off the caller's thread.
    Runnable transmit = new Runnable() {
      @Override
      public void run() {
        boolean lResult = false;
        try {
          URL url = new URL(mServerUrl);
          HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
          urlConnection.setRequestMethod("POST");
          urlConnection.setDoOutput(true);
          OutputStream os = urlConnection.getOutputStream();
          BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
          writer.write(pData);
          writer.flush();
          writer.close();

          // getResponseCode waits for the server's reply. Only HTTP 200 counts as success, so any
          // other status or any exception reports failure.
          int responseCode = urlConnection.getResponseCode();
          urlConnection.disconnect();
          if (responseCode == HttpURLConnection.HTTP_OK) {
            lResult = true;
          }
        } catch (Exception ex) {
          // lResult = false, so it will retry
        }
        // The result is copied into a final local because the anonymous Runnable below can only
        // capture effectively final variables.
        final boolean lSuccess = lResult;
        // Posting to the main looper means transferData's callback, which changes the delay and
        // deletes rows, always runs on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          public void run() {
            // notify on main thread
            if (pCallback != null)
              pCallback.callback(lSuccess);
          }
        });
      }
    };
    Thread thread = new Thread(transmit);
    thread.start();
  }

  // ---------------------------------------------------------------------------------------------
  public void logData(@NonNull final JSONObject pData) {
    ContentValues values = new ContentValues();
    values.put(kColumnData, pData.toString());
    // tm is stored in seconds so that deleteOldData can compare it with its cutoff, which is also
    // in seconds.
    values.put(kColumnTimeStamp, System.currentTimeMillis() / 1000);
    try {
      // A send is scheduled only after a successful insert. When the insert throws SQLException,
      // the record is not stored and no send is scheduled.
      if (mDB.insertOrThrow(kStatTable, null, values) != -1) {
        this.scheduleSendData();
      }
    } catch (SQLException e) {
    }
  }

  // ---------------------------------------------------------------------------------------------
  @Override
  public void onCreate(SQLiteDatabase db) {
    // New database instance
    db.execSQL(kStatTableCreate);
  }

  // ---------------------------------------------------------------------------------------------
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Wipe data and start from scratch
    Log.w(TAG, "Version update from " + oldVersion + " to " + newVersion + ", old data will be deleted ");
    db.execSQL("DROP TABLE IF EXISTS " + kStatTable);
    // The table is recreated with kStatTableCreate after the drop.
    onCreate(db);
  }

  // ---------------------------------------------------------------------------------------------
  public void transferData(@NonNull final String pData, @NonNull final String pRowIDsToDelete) {
    // pRowIDsToDelete must be the ID list from the same readAndEncodeData call that produced
    // pData. Otherwise a successful send would delete rows that do not match the data sent.
    this.sendData(pData, new Callback() {
      @Override
      public void callback(boolean pSuccess) {
        if (pSuccess) {
          // All posts have been succesful, delete the corresponding data in the db
          deleteRows(pRowIDsToDelete);
          // Data has been transmitted, reset timer
          mSendDelayMillis = kShortDelayMillis;
        } else {
          // The fifteen-minute delay applies to this retry and stays in force until a later
          // success resets it.
          mSendDelayMillis = kLongDelayMillis;
          // Process failed schedule a retry, youngest data will be retained.
          scheduleSendData();

          // Delete old data to prevent DB overflow
          deleteOldData();
        }
      }
    });
  }

  // ---------------------------------------------------------------------------------------------
  interface Callback {
    // Called on main thread
    void callback(boolean success);
  }
}
