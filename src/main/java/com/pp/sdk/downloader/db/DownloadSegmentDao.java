/*
 * Persists the byte-range segments of download tasks in one SQLite table and reads them back as
 * DownloadSegment objects. Segments inserted together form a chain: each row's state column holds
 * the row id of the segment after it, and the last one holds 0. Every multi-statement write (chain
 * insert, split, relink-and-delete, end updates) runs in one transaction, so a failure leaves
 * stored rows unchanged. Write methods return 0 on success, -1 when the database affected no row
 * and -2 when an exception was thrown.
 */
package com.pp.sdk.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.SQLiteInstrumentation;
import com.pp.sdk.downloader.model.DownloadSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载分区数据访问接口
 */
@Instrumented
public class DownloadSegmentDao {
    /**
     * Comes from the shared DownloadDbHelper at construction; every query and write in this class
     * goes through it.
     */
    private SQLiteDatabase database;

    public DownloadSegmentDao(Context context) {
        database = DownloadDbHelper.getInstance(context).getDatabase();
    }

    private static volatile DownloadSegmentDao instance;

    /**
     * Double-checked locking on the volatile field builds at most one DAO through this accessor;
     * the context matters only on the first call.
     */
    public static DownloadSegmentDao getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadSegmentDao.class) {
                if (instance == null) {
                    instance = new DownloadSegmentDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * The column order here fixes the indexes readFromCursor reads after "select *": _id 0, u_id
     * 1, s_o 2, s_s 3, d_s 4, state 5.
     */
    public static void createTable(SQLiteDatabase database) {
        SQLiteInstrumentation.execSQL(database, "Create TABLE IF NOT EXISTS downloader_seg(" +
                "[_id] integer PRIMARY KEY AUTOINCREMENT, " +
                "[u_id] long, " +
                "[s_o] long, " +
                "[s_s] long," +
                "[d_s] long, " +
                "[state] integer)");
    }

    public static final String Table_name = "downloader_seg";
    private static final String Col_id = "_id";
    public static final String Col_taskId = "u_id";
    private static final String Col_segmentOffset = "s_o";
    private static final String Col_segmentStart = "s_s";
    private static final String Col_segmentEnds = "d_s";
    private static final String Col_segmentState = "state";

    public int insertSegment(DownloadSegment segment) {
        try {
            ContentValues values = toContentValues(segment);
            // The row id is cast to int and copied to segment.id only when positive; insert
            // reports failure as -1, which leads to the -1 result.
            int id = (int) SQLiteInstrumentation.insert(database, Table_name, null, values);
            if (id > 0) {
                segment.id = id;
                return 0;
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
    }

    public int insertSegments(List<DownloadSegment> segments) {
        try {
            database.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        try {
            DownloadSegment segment;
            int id = 0;
            // Inserting from the end gives each segment its successor's id before it is written.
            // For segments A, B, C: C is inserted with state 0 and gets id 7, B with state 7 gets
            // id 8, and A with state 8 gets id 9.
            for (int i = segments.size() - 1; i >= 0; i--) {
                segment = segments.get(i);
                // 从最后一个分区开始插入，每个分区的state记录其后一个分区的id
                segment.state = id;
                ContentValues values = toContentValues(segment);
                id = (int) SQLiteInstrumentation.insert(database, Table_name, null, values);
                if (id > 0) {
                    segment.id = id;
                } else {
                    // Leaving before setTransactionSuccessful makes endTransaction in finally roll
                    // back every row inserted so far.
                    return -1;
                }
            }
            database.setTransactionSuccessful();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * _id is left out, so SQLite assigns it through AUTOINCREMENT.
     */
    public static ContentValues toContentValues(DownloadSegment segment) {
        ContentValues values = new ContentValues();
        values.put(Col_taskId, segment.taskId);
        values.put(Col_segmentOffset, segment.offset);
        values.put(Col_segmentStart, segment.start);
        values.put(Col_segmentEnds, segment.end);
        values.put(Col_segmentState, segment.state);

        return values;
    }

    public List<DownloadSegment> queryAll() {
        List<DownloadSegment> list;
        try {
            Cursor cursor = SQLiteInstrumentation.rawQuery(database, "select * from " + Table_name, null);
            list = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<DownloadSegment>();
        }
        return list;
    }

    public List<DownloadSegment> queryByTaskId(long taskId) {
        List<DownloadSegment> list;
        try {
            Cursor cursor = SQLiteInstrumentation.rawQuery(database, "select * from " + Table_name + " where " + Col_taskId + "=" + taskId, null);
            list = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<DownloadSegment>();
        }
        return list;
    }

    /**
     * Reads by position, so it depends on createTable's column order and on queries selecting all
     * columns.
     */
    private DownloadSegment readFromCursor(Cursor cursor) {
        DownloadSegment segment = new DownloadSegment();
        segment.id = cursor.getInt(0);
        segment.taskId = cursor.getLong(1);
        segment.offset = cursor.getLong(2);
        segment.start = cursor.getLong(3);
        segment.end = cursor.getLong(4);
        segment.state = cursor.getInt(5);
        return segment;
    }

    private List<DownloadSegment> cursorToList(Cursor cursor) {
        List<DownloadSegment> list = new ArrayList<DownloadSegment>();
        while (cursor.moveToNext()) {
            DownloadSegment segment = readFromCursor(cursor);
            list.add(segment);
        }
        // The cursor is closed here, so callers get only the detached list.
        cursor.close();
        return list;
    }

    public int deleteByTaskId(long taskId) {
        try {
            int deleted = SQLiteInstrumentation.delete(database, Table_name, Col_taskId + "=" + taskId, null);
            // A task with no stored segments also returns -1, because no row matched.
            if (deleted > 0) {
                return 0;
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
    }

    /**
     * Sets the start and state of row segmentId and deletes row needDeleteId in one transaction;
     * the change commits only if both statements touch a row. Under the chain convention, passing
     * the deleted row's own state as state keeps the chain linked past it.
     */
    public int updateStateAndDelete(int segmentId, long st, int state, int needDeleteId) {
        try {
            database.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put(Col_segmentStart, st);
            updateValues.put(Col_segmentState, state);
            int updated = SQLiteInstrumentation.update(database, Table_name, updateValues, Col_id + "=" + segmentId, null);
            if (updated > 0) {
                int deleted = SQLiteInstrumentation.delete(database, Table_name, Col_id + "=" + needDeleteId, null);
                if (deleted > 0) {
                    database.setTransactionSuccessful();
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when either statement affected no row; the transaction ended without being
        // marked successful, so the update is rolled back.
        return -1;
    }

    /**
     * Inserts downloadSegment as a new row, then moves the current segment's start to st and
     * points its state at the new id, so the new segment follows it in the chain. The new row's
     * own state is stored as the caller set it.
     */
    public int splitSegment(int curDownID, long st, DownloadSegment downloadSegment) {
        try {
            database.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        try {
            ContentValues values = toContentValues(downloadSegment);
            int id = (int) SQLiteInstrumentation.insert(database, Table_name, null, values);
            if (id > 0) {
                downloadSegment.id = id;
            } else {
                return -1;
            }
            // 新分区的id写入当前分区的state
            ContentValues updateValues = new ContentValues();
            updateValues.put(Col_segmentStart, st);
            updateValues.put(Col_segmentState, id);
            // If row curDownID does not exist, nothing is updated and the insert is rolled back
            // along with it.
            int updated = SQLiteInstrumentation.update(database, Table_name, updateValues, Col_id + "=" + curDownID, null);
            if (updated > 0) {
                database.setTransactionSuccessful();
                return 0;
            } else {
                return -1;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int updateSegmentEnds(List<DownloadSegment> list) {
        // An empty list returns 0 without opening a transaction.
        if (list.isEmpty()) return 0;
        try {
            database.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        try {
            // One ContentValues is reused; each put replaces the previous end, so every update
            // writes only the current segment's d_s.
            ContentValues updateValues = new ContentValues();
            for (int i = 0; i < list.size(); i++) {
                DownloadSegment segment = list.get(i);
                updateValues.put(Col_segmentEnds, segment.end);
                int updated = SQLiteInstrumentation.update(database, Table_name, updateValues, Col_id + "=" + segment.id, null);
                // One missing id aborts the batch and rolls back the ends already written.
                if (updated <= 0) {
                    return -1;
                }
            }
            database.setTransactionSuccessful();
            return 0;

        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
